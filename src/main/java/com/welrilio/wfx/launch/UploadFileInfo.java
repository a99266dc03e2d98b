package com.welrilio.wfx.launch;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One apk upload the server asked for: where to send it (action on host), the file name, the
 * package, the upload token, and the apk's signature md5, ABI and version code.
 */
public class UploadFileInfo {

    private final String action;
    private final String fileName;
    private final String pkg;
    private final String token;
    private final String host;
    private String sign;
    private int abi;
    private int verCode;

    public UploadFileInfo(String action, String fileName, String pkg, String token, String host) {
        this.action = action;
        this.fileName = fileName;
        this.pkg = pkg;
        this.token = token;
        this.host = host;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setAbi(int abi) {
        this.abi = abi;
    }

    public void setVerCode(int verCode) {
        this.verCode = verCode;
    }

    public String getAction() {
        return action;
    }

    public String getFileName() {
        return fileName;
    }

    public String getPkg() {
        return pkg;
    }

    public String getToken() {
        return token;
    }

    public String getHost() {
        return host;
    }

    public String getSign() {
        return sign;
    }

    public int getAbi() {
        return abi;
    }

    public int getVerCode() {
        return verCode;
    }

    /** The fields as JSON, under the names the server's upload config uses. */
    public String toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("action", action).put("filename", fileName).put("pkg", pkg).put("token", token)
                    .put("host", host).put("sign", sign).put("abi", abi).put("verCode", verCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /** Reads what {@link #toJson()} wrote; null when the text is not JSON. */
    public static UploadFileInfo fromJson(String text) {
        try {
            JSONObject json = new JSONObject(text);
            UploadFileInfo info = new UploadFileInfo(json.optString("action"), json.optString("filename"),
                    json.optString("pkg"), json.optString("token"), json.optString("host"));
            info.setSign(json.optString("sign"));
            info.setAbi(json.optInt("abi"));
            info.setVerCode(json.optInt("verCode"));
            return info;
        } catch (JSONException e) {
            return null;
        }
    }

    /** Usable when action, file name, package, token and host are all given. */
    public boolean isUsable() {
        return !TextUtils.isEmpty(action) && !TextUtils.isEmpty(fileName)
                && !TextUtils.isEmpty(pkg) && !TextUtils.isEmpty(token)
                && !TextUtils.isEmpty(host);
    }

    @Override
    public String toString() {
        return "UploadFileInfo{action='" + action + "', fileName='" + fileName + "', pkg='" + pkg
                + "', host='" + host + "', sign='" + sign + "', abi=" + abi + ", verCode=" + verCode
                + "}";
    }
}
