package com.welrilio.wfx.server;

import com.galtenor.kxqp.pay.share.ShareManager;
import com.galtenor.kxqp.util.CommonData;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stands in for the app's backend (config pulls, VM flags, version check and upgrade files, ad
 * config, package upload check, uploads and logs, uuid, accounts with their phone, email and
 * profile, VIP status, goods, free trials, feedback): an HTTP server on loopback that stores what
 * the app posts and answers from what it stored or from the config a test or run put in through
 * this class ({@link #putConfig}, {@link #putConfigFiles}, {@link #offerVersion}, {@link #putFile},
 * {@link #putGoods}, {@link #recordVip}).
 * Request bodies are decoded as the app encodes them: EncryptUtil's AES/ECB/PKCS5 + Base64 under
 * CommonData.AESKey, or for the VM-flag pull Base64, XOR with the key's bytes, Base64. Answers
 * are plain JSON, or XML for the version check. Sign-in is plain: user/identifyCode issues a
 * code per phone (answer XOR-coded), user/login takes it back once (answer AES-coded). Billing
 * is not served here: orders stay unpaid, and VIP comes only from what {@link #recordVip} holds.
 * <pre>
 * BackendServer server = BackendServer.start();   // free port; CommonData's base URL points here
 * server.putConfig("config/global", "{\"ab_new_style\":true}");
 * ...
 * server.stop();                                   // requests now fail: nothing listens
 * </pre>
 */
public class BackendServer {

    /** Endpoints whose body is EncryptUtil-coded and whose answer is {"code":1,"data":config}. */
    private static final List<String> DATA_ENDPOINTS = Arrays.asList("config/global",
            "config/startApp", "config/backupApp", "config/globalAbi64", "config/assistantPkg",
            "config/mainPkg", "upload/pkgBitCheck");
    public static final String CHECK_VERSION = "upgrade/checkVersion";
    public static final String VERSION_INFO = "upgrade/versionInfo";
    public static final String VM_FLAG = "config/vmFlag";
    public static final String API_REQ_CHECK = "config/apiReqCheck";
    /**
     * The free trials (FreeTrialUtil): EncryptUtil-coded {action, type, aid, uid, ...}; plain
     * {"code":1,"data":{"action":N,"time":now,"trial":{"free":{"flag":F,"endTime":E}}}} (seconds).
     * Action 1 type "free" asks for the VIP trial, 2 is the expiry check (F 1 in trial, 2 ended),
     * 3 the status query (F 1 may try, 3 trying, 2 ended).
     */
    public static final String FREE_TRIAL = "vip/freeTrial";
    public static final String UUID = "gw/user/uuid";
    public static final String AD_CONFIG = "ad/config";
    public static final String FEEDBACK_SUBMIT = "apiservice/feedback/submit";
    public static final String FEEDBACK_LIST = "apiservice/feedback/list";
    /** Multipart file upload: recorded as {field: value, ..., "file": name, "fileMd5": md5}. */
    public static final String UPLOAD_FILE = "upload/file";
    /**
     * The profile editor's save (UserInfoTaskActivity): EncryptUtil-coded JSON with userName, rid,
     * sex, birthday, pid/province, cid/city, jid/job; answer plain {"flag":1}, {"flag":0} refused.
     */
    public static final String USER_INFO = "user/info";
    /**
     * The profile editor's choice lists (WheelDialogUtil): EncryptUtil-coded common params; answer
     * the plain JSON put with putConfig ({"address":[{pid, area, city:[{cid, cname}]}],
     * "job":[{id, jname}]}), 404 when none is put.
     */
    public static final String USER_INFO_CONFIG = "user/infoConfig";
    /** The debug log upload (multipart, recorded as UPLOAD_FILE is). */
    public static final String DEBUG_LOG = "upload/debugLog";
    public static final String IDENTIFY_CODE = "user/identifyCode";
    public static final String LOGIN = "user/login";
    /**
     * Issues a code for an email: EncryptUtil-coded user params with "email" (and "check":"1" to
     * refuse an email that is another user's); AES-coded answer {"success":1,"code":...},
     * {"success":3,"msg":...} for another user's email, {"success":0} for no email.
     */
    public static final String EMAIL_IDENTIFY_CODE = "user/emailIdentifyCode";
    /**
     * Changes the user's phone ("bz":"phone", "data": new phone, "originPhone") or binds
     * ("data": email) or unbinds ("data": "") the user's email: EncryptUtil-coded user params with
     * "rid"; plain answer {"code":1}, or {"code":2,"msg":...} when refused.
     */
    public static final String BIND_EMAIL_PHONE = "user/bindEmailPhone";
    public static final String CANCELLATION = "user/cancellation";
    public static final String BOUND_PHONE = "user/boundPhone";
    /** A user's own invite code (ShareClientUtil): share-coded user params; plain {"code":...}, {} for an unknown user. */
    public static final String SHARE_INFO = "share/info";
    /**
     * Enters another user's invite code ("code") for the user rid (ShareForRegister), share-coded:
     * plain {"sharepay":"{\"code\":C,\"isin\":I}"}, C "1" accepted, "2" no such code, "3" the user
     * already entered one, "4" the user's own code, "0" an unknown user; I "1" once one is entered.
     */
    public static final String SHARE_REGISTER = "share/register";
    /** The user's VIP status (VipInfoOperation.loadVipInfo): EncryptUtil-coded user params, plain VipStatusBean JSON. */
    public static final String VIP_STATUS = "user/switchDevice";
    /**
     * Whether the signed-in user is still known (ShortCutActivity's check at a clone launch, GET
     * with the EncryptUtil-coded user params as "data"): plain {"flag":1,"vip":level,"svip":0,
     * "validityTime","expireTime"} for a known userName with its rid, {"flag":2} when the account
     * last signed in on another device (aid), {"flag":3} for an account the server doesn't have,
     * {"flag":0} without one.
     */
    public static final String LOGIN_STATUS = "apiservice/user/loginStatus";
    /**
     * The VIP goods list (ServerApi.requestVipPrice): EncryptUtil-coded user params plus "type";
     * answer XOR-coded (encodeXor) {"orderInfoList":[{orderId, orderName, orderCurrentPrice, orderType}, ...]}.
     */
    public static final String VIP_PRICE = "pay/vipPrice";
    /**
     * Creates an unpaid deduction (cycle-pay) order for a goods of type "110"/"111"
     * (PayManager.doPayRequest; the AB branch posts to "pay/cyclePayAb"): EncryptUtil-coded order
     * params with the goods id as "orderId"; AES-coded answer {"code":1,"data":{"param": the
     * deduction sign page, "out_trade_no", "external_agreement_no"}}, {"code":0,"msg"} without a
     * goods id. Both paths are recorded under CYCLE_PAY.
     */
    public static final String CYCLE_PAY = "pay/cyclePay";

    private final HttpServer http;
    private final ExecutorService executor;
    private final Map<String, String> configs = new HashMap<>();
    private final Map<String, Long> configTimes = new LinkedHashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, List<String>> received = new HashMap<>();
    private final Map<String, String> uuids = new HashMap<>();
    /** The end time (seconds) of each device's VIP free trial, by aid (or uid); one trial per device. */
    private final Map<String, Long> trialEnds = new HashMap<>();
    /** How long a VIP free trial granted from now on lasts, in seconds. */
    private long trialSeconds = TimeUnit.DAYS.toSeconds(3);
    /** Submitted feedback (FeedbackReporter's JSON plus "time", "replyStatus", "replyContent"), oldest first. */
    private final List<JsonObject> feedbacks = new ArrayList<>();
    /** Saved profiles by rid: {sex, birthday, pid, province, cid, city, jid, job}. */
    private final Map<Integer, JsonObject> profiles = new HashMap<>();
    /** Verification codes issued and not yet used, by phone or email; and the last one sent to each. */
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, String> sentCodes = new HashMap<>();
    /** Users by account (phone or email), their rid. */
    private final Map<String, Integer> users = new LinkedHashMap<>();
    /** The device (aid) of each user's last sign-in, by rid. */
    private final Map<Integer, String> loginDevices = new HashMap<>();
    /** The last user id handed out; ids are never reused, even after a cancellation. */
    private int lastRid = 1000;
    /** VIP state the server holds, by rid: {vipLevel, validityTime}. */
    private final Map<Integer, String[]> vips = new HashMap<>();
    /** Each user's own invite code, by rid, issued when first asked for; and the code each user entered. */
    private final Map<Integer, String> shareCodes = new HashMap<>();
    private final Map<Integer, String> enteredCodes = new HashMap<>();
    /** The goods VIP_PRICE lists, in the order they were put in. */
    private final JsonArray goods = new JsonArray();
    /** The deduction orders created, by out_trade_no: the goods id; none is ever paid here. */
    private final Map<String, String> orders = new LinkedHashMap<>();
    private final java.util.Random random = new java.util.Random();
    private CountDownLatch fileGate;
    private int gateAfter;

    private BackendServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::handle);
    }

    /**
     * Starts on a free loopback port and points the app's base URL at it (CommonData and the
     * "wfx.base.url" property that ServerConfig.refresh reads).
     */
    public static BackendServer start() throws IOException {
        BackendServer server = new BackendServer();
        server.http.start();
        System.setProperty(CommonData.BASE_URL_PROPERTY, server.baseUrl());
        CommonData.setBaseUrl(server.baseUrl());
        return server;
    }

    /**
     * Stops answering. The base URL keeps pointing at this closed port, so a later request fails
     * as in an outage instead of going to the code's own host.
     */
    public void stop() {
        releaseFiles();
        http.stop(0);
        executor.shutdownNow();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    // ---- what a test or run puts in ----

    /**
     * The config an endpoint hands out (JSON): the data of the config/upload endpoints, the whole
     * answer of ad/config, the fields beside "code" of config/vmFlag ({"data":[...],
     * "forceUsePkgSetting":[...], "360StubApp":{...}}), the offer of upgrade/checkVersion.
     */
    public synchronized void putConfig(String path, String json) {
        JsonParser.parseString(json);
        configs.put(path, json);
        configTimes.put(path, System.currentTimeMillis() / 1000);
    }

    /**
     * Puts each JSON file under dir as the config of the endpoint named by its path there less
     * ".json" (e.g. dir/config/global.json for "config/global").
     */
    public void putConfigFiles(File dir) throws IOException {
        Path root = dir.toPath();
        List<Path> found = new ArrayList<>();
        if (Files.isDirectory(root)) {
            try (Stream<Path> walk = Files.walk(root)) {
                walk.filter(p -> p.toString().endsWith(".json")).forEach(found::add);
            }
        }
        for (Path file : found) {
            String name = root.relativize(file).toString().replace(File.separatorChar, '/');
            putConfig(name.substring(0, name.length() - ".json".length()),
                    new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
        }
    }

    public synchronized void removeConfig(String path) {
        configs.remove(path);
        configTimes.remove(path);
    }

    /** Stores the server's reply to the stored feedback whose content is {@code content}. */
    public synchronized void replyFeedback(String content, String reply) {
        for (JsonObject feedback : feedbacks) {
            if (content.equals(feedback.get("content").getAsString())) {
                feedback.addProperty("replyStatus", 1);
                feedback.addProperty("replyContent", reply);
            }
        }
    }

    /** Serves content at path (GET, with Range); returns its URL. */
    public synchronized String putFile(String path, byte[] content) {
        files.put(path, content.clone());
        return baseUrl() + path;
    }

    /**
     * Offers a version to the version check: the apk is served as a file, and its md5 and size
     * as they are now go into the offer. showDialog "2" lets the user skip it, "3" forces it.
     */
    public synchronized String offerVersion(int versionCode, String versionName, String showDialog,
                                            String content, byte[] apk) {
        String url = putFile("files/app-" + versionCode + ".apk", apk);
        JsonObject offer = new JsonObject();
        offer.addProperty("versionCode", String.valueOf(versionCode));
        offer.addProperty("versionName", versionName);
        offer.addProperty("url", url);
        offer.addProperty("md5", md5(apk));
        offer.addProperty("size", String.valueOf(apk.length));
        offer.addProperty("showDialog", showDialog);
        offer.addProperty("content", content);
        putConfig(CHECK_VERSION, offer.toString());
        return url;
    }

    /**
     * From now on a file download stops after its first {@code bytes} bytes until
     * {@link #releaseFiles()} (at most 10 s), as on a slow link.
     */
    public synchronized void holdFilesAfter(int bytes) {
        gateAfter = bytes;
        fileGate = new CountDownLatch(1);
    }

    public synchronized void releaseFiles() {
        if (fileGate != null) {
            fileGate.countDown();
            fileGate = null;
        }
    }

    /** The decoded bodies the app sent to path, oldest first. */
    public synchronized List<String> received(String path) {
        List<String> list = received.get(path);
        return list == null ? Collections.<String>emptyList() : new ArrayList<>(list);
    }

    /** The last verification code sent to a phone or email (what its owner would read), or null. */
    public synchronized String codeSentTo(String account) {
        return sentCodes.get(account);
    }

    /**
     * Records the account's VIP state as a paid (or lapsed) order leaves it: level 1-3 paid,
     * 4 expired, 0 none; validityTime in seconds. Registers the account if new; returns its rid.
     */
    public synchronized int recordVip(String account, int vipLevel, String validityTime) {
        int rid = addUser(account);
        vips.put(rid, new String[]{String.valueOf(vipLevel), validityTime});
        return rid;
    }

    /** Adds a user as a first login would; returns its rid. */
    public synchronized int addUser(String account) {
        Integer rid = users.get(account);
        if (rid == null) {
            rid = ++lastRid;
            users.put(account, rid);
        }
        return rid;
    }

    /** Records a sign-in of the account on the device aid, as a login would; returns its rid. */
    public synchronized int recordLogin(String account, String aid) {
        int rid = addUser(account);
        loginDevices.put(rid, aid);
        return rid;
    }

    /** The rid of the user the account (phone or email, as signed up or bound) belongs to, or null. */
    public synchronized Integer ridOf(String account) {
        return users.get(account);
    }

    /** Whether the account is a user (signed up and not cancelled). */
    public synchronized boolean hasUser(String account) {
        return users.containsKey(account);
    }

    // ---- answering ----

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().replaceFirst("^/+", "");
            byte[] body = readAll(exchange.getRequestBody());
            String text = new String(body, StandardCharsets.UTF_8);
            if (files.containsKey(path) && "GET".equals(exchange.getRequestMethod())) {
                sendFile(exchange, path);
            } else if (DATA_ENDPOINTS.contains(path)) {
                String request = decodeAes(text);
                answerJson(exchange, request == null ? null : dataAnswer(path, request));
            } else if (API_REQ_CHECK.equals(path)) {
                String request = decodeAes(text);
                answerJson(exchange, request == null ? null : reqCheckAnswer(request));
            } else if (VM_FLAG.equals(path)) {
                String request = decodeXor(text);
                answerJson(exchange, request == null ? null : vmFlagAnswer(request));
            } else if (UUID.equals(path)) {
                String request = decodeAes(text);
                answerJson(exchange, request == null ? null : uuidAnswer(request));
            } else if (IDENTIFY_CODE.equals(path)) {
                String request = decodeAes(text);
                answerJson(exchange, request == null ? null : encodeXor(identifyCodeAnswer(request)));
            } else if (VIP_STATUS.equals(path)) {
                String request = decodeAes(text);
                answerJson(exchange, request == null ? null : vipStatusAnswer(request));
            } else if (LOGIN_STATUS.equals(path)) {
                String request = decodeAes(queryParam(exchange, "data"));
                answerJson(exchange, request == null ? null : loginStatusAnswer(request));
            } else if (VIP_PRICE.equals(path)) {
                String request = decodeAes(text);
                answerJson(exchange, request == null ? null : encodeXor(vipPriceAnswer(request)));
            } else if (CYCLE_PAY.equals(path) || (CYCLE_PAY + "Ab").equals(path)) {
                String request = decodeAes(text);
                answerJson(exchange, request == null ? null : encodeAes(cyclePayAnswer(request)));
            } else if (LOGIN.equals(path)) {
                String request = decodeAes(text);
                answerJson(exchange, request == null ? null : encodeAes(loginAnswer(request)));
            } else if (BOUND_PHONE.equals(path)) {
                String request = decodeAes(text);
                answerJson(exchange, request == null ? null : boundPhoneAnswer(request));
            } else if (CANCELLATION.equals(path)) {
                String request = decodeAes(text);
                answerJson(exchange, request == null ? null : encodeAes(cancellationAnswer(request)));
            } else if (FREE_TRIAL.equals(path)) {
                String request = decodeAes(text);
                answerJson(exchange, request == null ? null : freeTrialAnswer(request));
            } else if (AD_CONFIG.equals(path)) {
                String answer = adConfigAnswer(text);
                if (answer == null) {
                    send(exchange, 404, "text/plain", "no ad config");
                } else {
                    send(exchange, 200, "application/json", answer);
                }
            } else if (EMAIL_IDENTIFY_CODE.equals(path)) {
                String request = decodeAes(text);
                answerJson(exchange, request == null ? null : encodeAes(emailIdentifyCodeAnswer(request)));
            } else if (BIND_EMAIL_PHONE.equals(path)) {
                String request = decodeAes(text);
                answerJson(exchange, request == null ? null : bindEmailPhoneAnswer(request));
            } else if (SHARE_INFO.equals(path) || SHARE_REGISTER.equals(path)) {
                String request = decodeShare(text);
                answerJson(exchange, request == null ? null
                        : SHARE_INFO.equals(path) ? shareInfoAnswer(request) : shareRegisterAnswer(request));
            } else if (CHECK_VERSION.equals(path)) {
                String request = decodeAes(queryParam(exchange, "data"));
                if (request == null) {
                    send(exchange, 400, "text/plain", "bad request");
                } else {
                    send(exchange, 200, "text/xml", checkVersionAnswer(request));
                }
            } else if (UPLOAD_FILE.equals(path) || DEBUG_LOG.equals(path)) {
                store(path, multipart(exchange.getRequestHeaders().getFirst("Content-Type"), body));
                answerJson(exchange, "{\"code\":1}");
            } else if (VERSION_INFO.equals(path)) {
                answerJson(exchange, versionInfoAnswer());
            } else if (USER_INFO.equals(path)) {
                String request = decodeAes(text);
                answerJson(exchange, request == null ? null : userInfoAnswer(request));
            } else if (USER_INFO_CONFIG.equals(path)) {
                String request = decodeAes(text);
                String answer = request == null ? null : userInfoConfigAnswer(request);
                if (request != null && answer == null) {
                    send(exchange, 404, "text/plain", "no user info config");
                } else {
                    answerJson(exchange, answer);
                }
            } else if (FEEDBACK_SUBMIT.equals(path)) {
                answerJson(exchange, feedbackSubmitAnswer(text));
            } else if (FEEDBACK_LIST.equals(path)) {
                answerJson(exchange, feedbackListAnswer(queryParam(exchange, "aid")));
            } else {
                send(exchange, 404, "text/plain", "not found");
            }
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", String.valueOf(e));
        } finally {
            exchange.close();
        }
    }

    /** The form fields of a multipart body, the file part as its name and the md5 of its bytes. */
    private static String multipart(String contentType, byte[] body) {
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9);
        JsonObject form = new JsonObject();
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("name=\"([^\"]*)\"(; filename=\"([^\"]*)\")?").matcher(part);
            if (split < 0 || !name.find()) {
                continue;
            }
            String value = part.substring(split + 4, part.length() - 2);
            if (name.group(3) != null) {
                form.addProperty(name.group(1), name.group(3));
                form.addProperty(name.group(1) + "Md5", md5(value.getBytes(StandardCharsets.ISO_8859_1)));
            } else {
                form.addProperty(name.group(1), new String(value.getBytes(StandardCharsets.ISO_8859_1),
                        StandardCharsets.UTF_8));
            }
        }
        return form.toString();
    }

    private void answerJson(HttpExchange exchange, String json) throws IOException {
        if (json == null) {
            send(exchange, 400, "text/plain", "bad request");
        } else {
            send(exchange, 200, "application/json", json);
        }
    }

    private synchronized void store(String path, String request) {
        List<String> list = received.get(path);
        if (list == null) {
            list = new ArrayList<>();
            received.put(path, list);
        }
        list.add(request);
    }

    private synchronized String dataAnswer(String path, String request) {
        store(path, request);
        String config = configs.get(path);
        JsonObject answer = new JsonObject();
        if (config == null) {
            answer.addProperty("code", 0);
            answer.addProperty("msg", "no config for " + path);
        } else {
            answer.addProperty("code", 1);
            answer.add("data", JsonParser.parseString(config));
        }
        return answer.toString();
    }

    /** The server clock and, per endpoint that has config, when that config last changed. */
    private synchronized String reqCheckAnswer(String request) {
        store(API_REQ_CHECK, request);
        JsonArray reqData = new JsonArray();
        for (Map.Entry<String, Long> e : configTimes.entrySet()) {
            JsonObject entry = new JsonObject();
            entry.addProperty("pos", e.getKey().substring(e.getKey().lastIndexOf('/') + 1));
            entry.addProperty("switch", 1);
            entry.addProperty("utime", e.getValue());
            reqData.add(entry);
        }
        JsonObject data = new JsonObject();
        data.addProperty("currentTime", System.currentTimeMillis() / 1000);
        data.add("reqData", reqData);
        JsonObject answer = new JsonObject();
        answer.addProperty("code", 1);
        answer.add("data", data);
        return answer.toString();
    }

    private synchronized String vmFlagAnswer(String request) {
        store(VM_FLAG, request);
        String config = configs.get(VM_FLAG);
        JsonObject answer = new JsonObject();
        if (config == null) {
            answer.addProperty("code", 0);
            answer.addProperty("msg", "no flag config");
            return answer.toString();
        }
        answer.addProperty("code", 1);
        for (Map.Entry<String, JsonElement> e : JsonParser.parseString(config).getAsJsonObject().entrySet()) {
            answer.add(e.getKey(), e.getValue());
        }
        return answer.toString();
    }

    /** One uuid per device: the same deviceId (or aid) always gets the uuid issued first. */
    private synchronized String uuidAnswer(String request) {
        store(UUID, request);
        JsonObject fields = JsonParser.parseString(request).getAsJsonObject();
        String device = text(fields, "deviceId", "");
        if (device.isEmpty()) {
            device = text(fields, "aid", "");
        }
        String uuid = uuids.get(device);
        if (uuid == null) {
            uuid = java.util.UUID.randomUUID().toString().replace("-", "");
            uuids.put(device, uuid);
        }
        JsonObject data = new JsonObject();
        data.addProperty("uuid", uuid);
        JsonObject answer = new JsonObject();
        answer.addProperty("code", 1);
        answer.add("data", data);
        return answer.toString();
    }

    /** A new 6-digit code for the phone or email, usable once; also what its owner reads. */
    private String issueCode(String account) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(account, code);
        sentCodes.put(account, code);
        return code;
    }

    /** Issues a 6-digit code for the phone; the app reads it xor-coded: {"status":"1","flag":"0","code":...}. */
    private synchronized String identifyCodeAnswer(String request) {
        store(IDENTIFY_CODE, request);
        JsonObject fields = JsonParser.parseString(request).getAsJsonObject();
        JsonObject answer = new JsonObject();
        String phone = text(fields, "phoneNum", "");
        if (phone.isEmpty()) {
            answer.addProperty("status", "0");
            return answer.toString();
        }
        String code = issueCode(phone);
        answer.addProperty("status", "1");
        answer.addProperty("flag", "0");
        answer.addProperty("code", code);
        return answer.toString();
    }

    /**
     * Logs in with the code issued for the account (taken back once used): flag 1 with the rid
     * (a new user on first login) and the phone, flag 3 for a code that was not issued.
     */
    private synchronized String loginAnswer(String request) {
        store(LOGIN, request);
        JsonObject fields = JsonParser.parseString(request).getAsJsonObject();
        String account = text(fields, "userName", "");
        String pwd = text(fields, "pwd", "");
        JsonObject answer = new JsonObject();
        String code = codes.get(account);
        if (account.isEmpty() || code == null || !code.equals(pwd)) {
            answer.addProperty("flag", 3);
            return answer.toString();
        }
        codes.remove(account);
        int rid = recordLogin(account, text(fields, "aid", ""));
        answer.addProperty("flag", 1);
        answer.addProperty("rid", rid);
        if (account.indexOf('@') < 0) {
            answer.addProperty("phoneNumber", account);
        } else {
            answer.addProperty("email", account);
        }
        return answer.toString();
    }

    /** Binds account (a phone or email) to the user rid, as the user's earlier binding would have. */
    public synchronized void bindAccount(String account, int rid) {
        users.put(account, rid);
    }

    /**
     * Issues a 6-digit code for the email (taken back once by the binding it confirms or a login):
     * success 1 with the code; 3 when "check" is "1" and the email is another user's; 0 for none.
     */
    private synchronized String emailIdentifyCodeAnswer(String request) {
        store(EMAIL_IDENTIFY_CODE, request);
        JsonObject fields = JsonParser.parseString(request).getAsJsonObject();
        String email = text(fields, "email", "");
        int rid = number(fields, "rid");
        Integer owner = users.get(email);
        JsonObject answer = new JsonObject();
        if (email.isEmpty()) {
            answer.addProperty("success", 0);
        } else if ("1".equals(text(fields, "check", "")) && owner != null && owner != rid) {
            answer.addProperty("success", 3);
            answer.addProperty("msg", "该邮箱已绑定其他账号");
        } else {
            String code = issueCode(email);
            answer.addProperty("success", 1);
            answer.addProperty("code", code);
        }
        return answer.toString();
    }

    /**
     * Moves the user's phone binding from originPhone to data ("bz":"phone"), or else binds the
     * email data to the user (or unbinds the user's email when data is ""); BoundEmailActivity
     * names its kind under a blanked key, so a request without bz is the email's. Each needs a
     * code issued to the email it is confirmed through (the user's bound one for a phone change or
     * an unbinding) and takes it back. {"code":1}; {"code":2,"msg":...} for an unknown rid, no
     * such code, another user's phone or email, a wrong originPhone or the user's only account.
     */
    private synchronized String bindEmailPhoneAnswer(String request) {
        store(BIND_EMAIL_PHONE, request);
        JsonObject fields = JsonParser.parseString(request).getAsJsonObject();
        boolean phone = "phone".equals(text(fields, "bz", ""));
        String data = text(fields, "data", "");
        String origin = text(fields, "originPhone", "");
        int rid = number(fields, "rid");
        String email = null;
        for (Map.Entry<String, Integer> user : users.entrySet()) {
            if (user.getValue() == rid && user.getKey().indexOf('@') >= 0) {
                email = user.getKey();
            }
        }
        String confirmedBy = phone || data.isEmpty() ? email : data;
        Integer owner = users.get(data);
        String refusal = null;
        if (!users.containsValue(rid)) {
            refusal = "用户不存在";
        } else if (confirmedBy == null || !codes.containsKey(confirmedBy)) {
            refusal = "验证码已失效，请重新获取";
        } else if (owner != null && owner != rid) {
            refusal = phone ? "该手机号已绑定其他账号" : "该邮箱已绑定其他账号";
        } else if (phone && (data.isEmpty() || !Integer.valueOf(rid).equals(users.get(origin)))) {
            refusal = "原手机号不正确";
        } else if (!phone && data.isEmpty() && Collections.frequency(users.values(), rid) == 1) {
            refusal = "邮箱是账号唯一的登录方式，不能解绑";
        }
        JsonObject answer = new JsonObject();
        if (refusal != null) {
            answer.addProperty("code", 2);
            answer.addProperty("msg", refusal);
            return answer.toString();
        }
        codes.remove(confirmedBy);
        users.remove(phone ? origin : email == null ? "" : email);
        if (!data.isEmpty()) {
            users.put(data, rid);
        }
        answer.addProperty("code", 1);
        return answer.toString();
    }

    /** Status 1 with the rid's stored VIP level and validity time (level 0 if none); status 0 for an unknown or signed-out user. */
    private synchronized String vipStatusAnswer(String request) {
        store(VIP_STATUS, request);
        JsonObject fields = JsonParser.parseString(request).getAsJsonObject();
        int rid = number(fields, "rid");
        boolean login = number(fields, "login") == 1;
        JsonObject answer = new JsonObject();
        if (!login || !users.containsValue(rid)) {
            answer.addProperty("status", 0);
            return answer.toString();
        }
        String[] vip = vips.get(rid);
        answer.addProperty("status", 1);
        answer.addProperty("vipLevel", vip == null ? 0 : Integer.parseInt(vip[0]));
        answer.addProperty("validityTime", vip == null ? "" : vip[1]);
        return answer.toString();
    }

    private synchronized String loginStatusAnswer(String request) {
        store(LOGIN_STATUS, request);
        JsonObject fields = JsonParser.parseString(request).getAsJsonObject();
        String account = text(fields, "userName", "");
        int rid = number(fields, "rid");
        JsonObject answer = new JsonObject();
        if (account.isEmpty()) {
            answer.addProperty("flag", 0);
        } else if (!Integer.valueOf(rid).equals(users.get(account))) {
            answer.addProperty("flag", 3);
        } else if (loginDevices.containsKey(rid) && !loginDevices.get(rid).equals(text(fields, "aid", ""))) {
            answer.addProperty("flag", 2);
        } else {
            String[] vip = vips.get(rid);
            answer.addProperty("flag", 1);
            answer.addProperty("vip", vip == null ? 0 : Integer.parseInt(vip[0]));
            answer.addProperty("svip", 0);
            // The VIP end (seconds) and the server's time of the answer, from which the app counts the VIP time left.
            answer.addProperty("validityTime", vip == null ? "" : vip[1]);
            answer.addProperty("expireTime", String.valueOf(System.currentTimeMillis() / 1000));
        }
        return answer.toString();
    }

    /**
     * Lists a goods on VIP_PRICE as PayUtil.parseOrderInfo reads it: price in yuan ("9.00"),
     * orderType "102" VIP, "103" month card, "104", "105", "107" (100 and 101 the page hides).
     */
    public synchronized void putGoods(String orderId, String orderName, String price, String orderType) {
        JsonObject item = new JsonObject();
        item.addProperty("orderId", orderId);
        item.addProperty("orderName", orderName);
        item.addProperty("orderCurrentPrice", price);
        item.addProperty("orderType", orderType);
        goods.add(item);
    }

    /** The goods put in (an empty list if none), before the XOR coding. */
    private synchronized String vipPriceAnswer(String request) {
        store(VIP_PRICE, request);
        JsonObject answer = new JsonObject();
        answer.add("orderInfoList", goods.deepCopy());
        return answer.toString();
    }

    /** Creates the order: a new out_trade_no and agreement number, and the page that signs it. */
    private synchronized String cyclePayAnswer(String request) {
        store(CYCLE_PAY, request);
        JsonObject fields = JsonParser.parseString(request).getAsJsonObject();
        String goodsId = text(fields, "orderId", "");
        JsonObject answer = new JsonObject();
        if (goodsId.isEmpty()) {
            answer.addProperty("code", 0);
            answer.addProperty("msg", "no goods");
            return answer.toString();
        }
        String tradeNo = String.format("T%08d", orders.size() + 1);
        orders.put(tradeNo, goodsId);
        JsonObject data = new JsonObject();
        data.addProperty("param", baseUrl() + "h5/deduction_sign.html?out_trade_no=" + tradeNo);
        data.addProperty("out_trade_no", tradeNo);
        data.addProperty("external_agreement_no", "A" + tradeNo.substring(1));
        answer.addProperty("code", 1);
        answer.add("data", data);
        return answer.toString();
    }

    /** The goods id of each order created, by out_trade_no, oldest first; all unpaid. */
    public synchronized Map<String, String> unpaidOrders() {
        return new LinkedHashMap<>(orders);
    }

    /**
     * Binds phoneNum to the user rid (the phone then signs in to that user):
     * {"status":"1","flag":"1"}; flag "2" when the phone is another user's, "3" for an unknown rid.
     */
    private synchronized String boundPhoneAnswer(String request) {
        store(BOUND_PHONE, request);
        JsonObject fields = JsonParser.parseString(request).getAsJsonObject();
        String phone = text(fields, "phoneNum", "");
        int rid = number(fields, "rid");
        Integer owner = users.get(phone);
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "1");
        if (phone.isEmpty() || !users.containsValue(rid)) {
            answer.addProperty("flag", "3");
        } else if (owner != null && owner != rid) {
            answer.addProperty("flag", "2");
        } else {
            users.put(phone, rid);
            answer.addProperty("flag", "1");
        }
        return answer.toString();
    }

    /** The invite code of the user rid, issued (6 digits, each user's own) when first asked for. */
    public synchronized String shareCodeOf(int rid) {
        String code = shareCodes.get(rid);
        while (code == null) {
            String issued = String.format("%06d", random.nextInt(1000000));
            code = shareCodes.containsValue(issued) ? null : issued;
        }
        shareCodes.put(rid, code);
        return code;
    }

    private synchronized String shareInfoAnswer(String request) {
        store(SHARE_INFO, request);
        int rid = number(JsonParser.parseString(request).getAsJsonObject(), "rid");
        JsonObject answer = new JsonObject();
        if (users.containsValue(rid)) {
            answer.addProperty("code", shareCodeOf(rid));
        }
        return answer.toString();
    }

    /** Accepts another user's code once per user, as {@link #SHARE_REGISTER} says. */
    private synchronized String shareRegisterAnswer(String request) {
        store(SHARE_REGISTER, request);
        JsonObject fields = JsonParser.parseString(request).getAsJsonObject();
        int rid = number(fields, "rid");
        String code = text(fields, "code", "");
        Integer owner = null;
        for (Map.Entry<Integer, String> e : shareCodes.entrySet()) {
            if (e.getValue().equals(code) && users.containsValue(e.getKey())) {
                owner = e.getKey();
            }
        }
        int result = !users.containsValue(rid) ? 0 : enteredCodes.containsKey(rid) ? 3
                : owner == null ? 2 : owner == rid ? 4 : 1;
        if (result == 1) {
            enteredCodes.put(rid, code);
        }
        JsonObject sharePay = new JsonObject();
        sharePay.addProperty("code", String.valueOf(result));
        sharePay.addProperty("isin", enteredCodes.containsKey(rid) ? "1" : "0");
        JsonObject answer = new JsonObject();
        answer.addProperty("sharepay", sharePay.toString());
        return answer.toString();
    }

    /**
     * Removes the user named by userName whose rid matches (with its bound phone): {"code":1,"data":{"flag":1}};
     * flag 2 when there is no such user.
     */
    private synchronized String cancellationAnswer(String request) {
        store(CANCELLATION, request);
        JsonObject fields = JsonParser.parseString(request).getAsJsonObject();
        String account = text(fields, "userName", "");
        int rid = number(fields, "rid");
        Integer known = users.get(account);
        JsonObject data = new JsonObject();
        if (known != null && known == rid) {
            users.values().removeIf(r -> r == rid);
            data.addProperty("flag", 1);
        } else {
            data.addProperty("flag", 2);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("code", 1);
        answer.add("data", data);
        return answer.toString();
    }

    /** Sets how long a VIP free trial granted from now on lasts, in seconds. */
    public synchronized void setTrialSeconds(long seconds) {
        trialSeconds = seconds;
    }

    /**
     * Answers a free-trial request of the device named by aid (else uid) as {@link #FREE_TRIAL}
     * says. Action 1 type "free" starts the device's one trial (now + the trial length) if it has
     * none, and otherwise answers that trial as it stands (flag 2 once ended): nothing is granted
     * twice. Action 2 answers the device's trial, if any; action 3 its status. Another action or
     * trial type: {"code":0,"msg":...}.
     */
    private synchronized String freeTrialAnswer(String request) {
        store(FREE_TRIAL, request);
        JsonObject fields = JsonParser.parseString(request).getAsJsonObject();
        String device = text(fields, "aid", "");
        if (device.isEmpty()) {
            device = text(fields, "uid", "");
        }
        int action = Integer.parseInt(text(fields, "action", "2"));
        String type = text(fields, "type", "all");
        long now = System.currentTimeMillis() / 1000;
        JsonObject answer = new JsonObject();
        if (device.isEmpty() || action < 1 || action > 3 || (action == 1 && !"free".equals(type))) {
            answer.addProperty("code", 0);
            answer.addProperty("msg", "no such trial");
            return answer.toString();
        }
        if (action == 1 && !trialEnds.containsKey(device)) {
            trialEnds.put(device, now + trialSeconds);
        }
        Long end = trialEnds.get(device);
        JsonObject trial = new JsonObject();
        if (end != null || action == 3) {
            JsonObject free = new JsonObject();
            boolean running = end != null && now < end;
            free.addProperty("flag", action == 3 ? (end == null ? 1 : running ? 3 : 2) : running ? 1 : 2);
            free.addProperty("endTime", end == null ? 0 : end);
            trial.add("free", free);
        }
        JsonObject data = new JsonObject();
        data.addProperty("action", action);
        data.addProperty("time", now);
        data.add("trial", trial);
        answer.addProperty("code", 1);
        answer.add("data", data);
        return answer.toString();
    }

    /** The field as text; fallback when it is missing or JSON null. */
    private static String text(JsonObject fields, String name, String fallback) {
        JsonElement value = fields.get(name);
        return value == null || value.isJsonNull() ? fallback : value.getAsString();
    }

    /** A request's number field, 0 when absent. */
    private static int number(JsonObject fields, String name) {
        JsonElement value = fields.get(name);
        return value == null || value.isJsonNull() ? 0 : value.getAsInt();
    }

    private synchronized String adConfigAnswer(String request) {
        store(AD_CONFIG, request);
        return configs.get(AD_CONFIG);
    }

    /** Stores a feedback (plain JSON with content and aid) and answers {"code":0}; null if malformed. */
    private synchronized String feedbackSubmitAnswer(String request) {
        store(FEEDBACK_SUBMIT, request);
        JsonObject feedback;
        try {
            feedback = JsonParser.parseString(request).getAsJsonObject();
        } catch (RuntimeException e) {
            return null;
        }
        if (!feedback.has("content") || !feedback.has("aid")) {
            return null;
        }
        feedback.addProperty("time", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                java.util.Locale.US).format(new java.util.Date()));
        feedback.addProperty("replyStatus", 0);
        feedback.addProperty("replyContent", "");
        feedbacks.add(feedback);
        return "{\"code\":0}";
    }

    /** The feedback of device aid, newest first, each with any reply: {"code":0,"data":[...]}. */
    private synchronized String feedbackListAnswer(String aid) {
        store(FEEDBACK_LIST, aid == null ? "" : aid);
        JsonArray data = new JsonArray();
        for (int i = feedbacks.size() - 1; i >= 0; i--) {
            JsonObject feedback = feedbacks.get(i);
            if (feedback.get("aid").getAsString().equals(aid)) {
                JsonObject item = new JsonObject();
                for (String field : new String[]{"type", "content", "contact", "replyStatus", "replyContent", "time"}) {
                    if (feedback.has(field)) {
                        item.add(field, feedback.get(field));
                    }
                }
                data.add(item);
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("code", 0);
        answer.add("data", data);
        return answer.toString();
    }

    /** The profile the user rid last saved (JSON: sex, birthday, pid, province, cid, city, jid, job), or null. */
    public synchronized String profileOf(int rid) {
        JsonObject profile = profiles.get(rid);
        return profile == null ? null : profile.toString();
    }

    /**
     * Stores the profile fields for rid when userName is a user with that rid (a signed-in user):
     * {"flag":1}; otherwise {"flag":0} and nothing is stored.
     */
    private synchronized String userInfoAnswer(String request) {
        store(USER_INFO, request);
        JsonObject fields = JsonParser.parseString(request).getAsJsonObject();
        String account = text(fields, "userName", "");
        int rid = number(fields, "rid");
        Integer known = users.get(account);
        JsonObject answer = new JsonObject();
        if (known == null || known != rid) {
            answer.addProperty("flag", 0);
            return answer.toString();
        }
        JsonObject profile = new JsonObject();
        for (String field : new String[]{"sex", "birthday", "pid", "province", "cid", "city", "jid", "job"}) {
            if (fields.has(field)) {
                profile.add(field, fields.get(field));
            }
        }
        profiles.put(rid, profile);
        answer.addProperty("flag", 1);
        return answer.toString();
    }

    /** The choice lists put for USER_INFO_CONFIG, or null when none is put. */
    private synchronized String userInfoConfigAnswer(String request) {
        store(USER_INFO_CONFIG, request);
        return configs.get(USER_INFO_CONFIG);
    }

    /** The offer as the XML UpdateInfoParser reads; an empty document when nothing is offered. */
    private synchronized String checkVersionAnswer(String request) {
        store(CHECK_VERSION, request);
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><update>");
        String offer = configs.get(CHECK_VERSION);
        if (offer != null) {
            for (Map.Entry<String, JsonElement> e : JsonParser.parseString(offer).getAsJsonObject().entrySet()) {
                xml.append('<').append(e.getKey()).append('>')
                        .append(escape(e.getValue().getAsString()))
                        .append("</").append(e.getKey()).append('>');
            }
        }
        return xml.append("</update>").toString();
    }

    /** The offer in the JSON the mirror's VersionApi reads; data null when nothing is offered. */
    private synchronized String versionInfoAnswer() {
        store(VERSION_INFO, "");
        JsonObject answer = new JsonObject();
        answer.addProperty("code", 1);
        String offer = configs.get(CHECK_VERSION);
        if (offer != null) {
            JsonObject o = JsonParser.parseString(offer).getAsJsonObject();
            JsonObject info = new JsonObject();
            info.addProperty("md5", o.get("md5").getAsString());
            info.addProperty("content", o.has("content") ? o.get("content").getAsString() : "");
            info.addProperty("download", o.get("url").getAsString());
            info.addProperty("size", Long.parseLong(o.get("size").getAsString()));
            info.addProperty("force", o.has("showDialog") && "3".equals(o.get("showDialog").getAsString()));
            answer.add("data", info);
        }
        return answer.toString();
    }

    private void sendFile(HttpExchange exchange, String path) throws IOException {
        byte[] content;
        CountDownLatch gate;
        int held;
        synchronized (this) {
            content = files.get(path);
            gate = fileGate;
            held = gateAfter;
        }
        String range = exchange.getRequestHeaders().getFirst("Range");
        int from = 0;
        if (range != null && range.startsWith("bytes=")) {
            String start = range.substring(6, range.indexOf('-'));
            from = start.isEmpty() ? 0 : Integer.parseInt(start);
        }
        if (from > content.length) {
            exchange.sendResponseHeaders(416, -1);
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        if (range != null) {
            exchange.getResponseHeaders().set("Content-Range",
                    "bytes " + from + "-" + (content.length - 1) + "/" + content.length);
        }
        int length = content.length - from;
        exchange.sendResponseHeaders(range != null ? 206 : 200, length == 0 ? -1 : length);
        if (length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                int first = gate == null ? length : Math.max(0, Math.min(length, held - from));
                out.write(content, from, first);
                out.flush();
                if (first < length) {
                    try {
                        gate.await(10, TimeUnit.SECONDS);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                    out.write(content, from + first, length - first);
                }
            }
        }
    }

    private static void send(HttpExchange exchange, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    // ---- the protocol's encoding ----

    private static SecretKeySpec key() {
        return new SecretKeySpec(Arrays.copyOf(CommonData.AESKey.getBytes(StandardCharsets.UTF_8), 16), "AES");
    }

    /** EncryptUtil's coding reversed: Base64, then AES/ECB/PKCS5 under CommonData.AESKey. */
    static String decodeAes(String text) {
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, key());
            byte[] plain = cipher.doFinal(Base64.getMimeDecoder().decode(text.trim()));
            return new String(plain, StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    /** The VM-flag coding reversed: Base64, XOR with each byte of CommonData.AESKey, Base64. */
    static String decodeXor(String text) {
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        try {
            byte[] data = Base64.getMimeDecoder().decode(text.trim());
            xor(data, CommonData.AESKey);
            String inner = new String(data, StandardCharsets.US_ASCII).trim();
            String json = new String(Base64.getDecoder().decode(inner), StandardCharsets.UTF_8);
            JsonParser.parseString(json);
            return json;
        } catch (Exception e) {
            return null;
        }
    }

    /** The share requests' coding reversed: Base64, XOR with each byte of ShareManager's key. */
    static String decodeShare(String text) {
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        try {
            byte[] data = Base64.getMimeDecoder().decode(text.trim());
            xor(data, ShareManager.getInstance().getKey());
            String json = new String(data, StandardCharsets.UTF_8);
            JsonParser.parseString(json).getAsJsonObject();
            return json;
        } catch (Exception e) {
            return null;
        }
    }

    /** EncryptUtil's coding: AES/ECB/PKCS5 under CommonData.AESKey, then Base64. */
    static String encodeAes(String text) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key());
            return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The coding PayUtil.xorDecodeWithKey reverses: XOR with each byte of CommonData.AESKey, then Base64. */
    static String encodeXor(String text) {
        return Base64.getEncoder().encodeToString(xor(text.getBytes(StandardCharsets.UTF_8), CommonData.AESKey));
    }

    /** XORs data, in place, with each byte of key in turn; returns data. */
    private static byte[] xor(byte[] data, String key) {
        for (byte k : key.getBytes(StandardCharsets.UTF_8)) {
            for (int i = 0; i < data.length; i++) {
                data[i] = (byte) (data[i] ^ k);
            }
        }
        return data;
    }

    private static String queryParam(HttpExchange exchange, String name) {
        String query = exchange.getRequestURI().getRawQuery();
        if (query == null) {
            return null;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(name)) {
                try {
                    return URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                } catch (IOException e) {
                    return null;
                }
            }
        }
        return null;
    }

    static String md5(byte[] content) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(content)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
