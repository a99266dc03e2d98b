package com.welrilio.wfx.launch;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Uploads one file to a server as a multipart form ("file" part plus text fields).
 */
public class FileUploader {
    private static final String TAG = "FileUploader";
    private static final MediaType OCTET_STREAM = MediaType.parse("application/octet-stream");

    private static OkHttpClient client;

    private FileUploader() {
    }

    private static synchronized OkHttpClient client() {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .writeTimeout(120, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();
        }
        return client;
    }

    /**
     * POSTs the file at filePath to url, named fileName in the "file" part, with params (may be
     * null) as further form fields. Blocks; returns the response body on a 2xx answer, null on
     * any other answer or when the file is missing.
     */
    public static String uploadFileToServer(String fileName, String filePath, Map<String, String> params,
                                            URL url) throws IOException {
        File file = new File(filePath);
        if (!file.isFile()) {
            Log.e(TAG, "uploadFileToServer: no file " + filePath);
            return null;
        }
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (entry.getKey() != null && entry.getValue() != null) {
                    body.addFormDataPart(entry.getKey(), entry.getValue());
                }
            }
        }
        body.addFormDataPart("file", fileName, RequestBody.create(OCTET_STREAM, file));
        Request request = new Request.Builder().url(url).post(body.build()).build();
        try (Response response = client().newCall(request).execute()) {
            ResponseBody responseBody = response.body();
            String text = responseBody != null ? responseBody.string() : "";
            Log.d(TAG, "uploadFileToServer: " + url + " -> " + response.code());
            return response.isSuccessful() ? text : null;
        }
    }
}
