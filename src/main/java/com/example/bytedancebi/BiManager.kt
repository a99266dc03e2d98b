/*
 * Wraps the AppLog analytics SDK in a process-wide singleton. initWithActivity builds an
 * InitConfig and starts AppLog. In the main process only, it also seeds common fields and
 * registers an id observer. Every report goes through setEventCommonField, which sends one key as
 * an event header field, or setUserCommonField, which sets one profile property, and many
 * reporters call both with the same key. The ssid, did and iid are cached from the observer
 * callbacks or the delayed loadBiIds, and once non-empty they are not replaced. The status setters
 * remember the last Boolean they sent and report only on the first call or a change, and three of
 * them feed updateAllVipStatus.
 */
package com.example.bytedancebi

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import com.bytedance.applog.AppLog
import com.bytedance.applog.IDataObserver
import com.bytedance.applog.InitConfig
import com.bytedance.applog.UriConfig
import com.example.bytedancebi.crypto.Encryptor
import com.galtenor.kxqp.network.NetworkUtil
import com.galtenor.kxqp.util.LogUtil
import com.welrilio.wfx.app.ProcessInfo
import org.json.JSONObject
import kotlin.jvm.JvmStatic

object BiManager {

    /**
     * Cached ids, written only by updateBiId and loadBiIds. Each fills a field only while it is
     * null or empty, so the first non-empty value stays for the life of the process.
     */
    private var ssid: String?=null
    private var did: String?=null
    private var iid: String?=null

    /**
     * Last value each status setter reported, where null means never reported, so a first call
     * always sends, even for false. allVipStatus holds the combined flag kept by
     * updateAllVipStatus.
     */
    private var vipStatus: Boolean?=null
    private var allVipStatus: Boolean?=null
    private var svipStatus: Boolean?=null
    private var adNewUserStatus: Boolean?=null
    private var freeVipStatus: Boolean?=null
    private var launchAppStatus: Boolean?=null

    /**
     * Used only to delay loadBiIds after init, so that call runs on the main thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Same as initWithActivity with a null activity, so the two-argument AppLog.init is used.
     */
    @JvmStatic
    fun init(application: Application, biConfig: BiConfig?) {
        initWithActivity(application, biConfig, null)
    }

    /**
     * Needs a config with non-zero channelId and subChannelId; otherwise it logs and returns
     * without starting AppLog. Call it before the report methods, since they only forward to
     * AppLog and hold nothing back for later.
     */
    @JvmStatic
    fun initWithActivity(application: Application, biConfig: BiConfig?, activity: Activity?) {
        Log.d("BiManager-bi", "init: $application, $biConfig, ${ProcessInfo.getProcessName()}")
        if (biConfig == null || biConfig.channelId == 0 || biConfig.subChannelId == 0){
            Log.e("BiManager-bi", "init: bad params")
            return
        }
        // Kept in a local so the same value is both logged and put into the config.
        val initConfigLog = false
        Log.d("BiManager-bi", "init: 3 = $activity, log = $initConfigLog")
        val context = application
        val appId = getAppId(context, biConfig.channelId, biConfig.subChannelId)
        // An empty app id throws rather than returning like the bad-params check above, so the
        // caller gets an exception from init.
        if (TextUtils.isEmpty(appId)) {
            throw Exception("BI appId is empty, please check pkg: com.welrilio.wfx")
        }
        // The channel joins the two ids with an underscore, e.g. channelId 3 and subChannelId 7
        // give "3_7".
        val config = InitConfig(appId,
            "${biConfig.channelId}_${biConfig.subChannelId}")
        config.setAutoTrackEnabled(false)
        // Reports are routed by a UriConfig built from one fixed domain, with the second argument
        // left null.
        val uriConfig = UriConfig.createByDomain("https://drsdk.example",
            null)
        config.uriConfig = uriConfig
        config.isLogEnable = initConfigLog
        // Routes AppLog's log messages and throwables to logInitMessage, which writes the message
        // and any stack trace to logcat.
        config.setLogger { message, throwable ->
            logInitMessage(config, message, throwable)
        }
        // AppLog hands each payload and its length to encrypt, which delegates to Encryptor;
        // together with setEncryptAndCompress(true) below, uploads are encrypted and compressed.
        config.setEncryptor { byteArray: ByteArray, length: Int ->
            encrypt(byteArray, length)
        }
        AppLog.setEncryptAndCompress(true)
        // Every config setting is made before AppLog.init, which receives the finished config.
        config.isAutoStart = true
        config.setHarmonyEnable(true)

        if (activity != null){
            AppLog.init(context, config, activity)
        } else {
            AppLog.init(context, config)
        }

        // Only the main process reports the device fields, registers the observer and schedules
        // loadBiIds, so other processes that also run init do not repeat them.
        if (ProcessInfo.isMainProcess(context)) {
            biConfig.androidId?.let { reportAndroidId(it) }
            reportClientPkgCfg("com.welrilio.wfx")
            reportClientPkg(application.packageName)
            // API level and OS version go both to the profile and to the event header;
            // is_user_uninstall is set on the profile only, with a fixed value.
            setUserCommonField("da_os_apilevel", NetworkUtil.getApiLevel())
            setEventCommonField("da_os_apilevel", NetworkUtil.getApiLevel())
            setUserCommonField("da_os_version", NetworkUtil.getOsVersion())
            setEventCommonField("da_os_version", NetworkUtil.getOsVersion())
            setUserCommonField("is_user_uninstall", "正常")
            AppLog.addDataObserver(object : IDataObserver {
                // Both id callbacks go through updateBiId, which keeps any id already cached, so a
                // later onRemoteIdGet with a changed did does not replace the did stored from
                // onIdLoaded.
                override fun onIdLoaded(localDid: String, localIid: String, localSsid: String) {
                    Log.d("BiManager-bi", "addDataObserver onIdLoaded: did=$localDid, iid=$localIid, ssid=$localSsid")
                    updateBiId(localSsid, localDid, localIid)
                }

                override fun onRemoteIdGet(changed: Boolean, oldDid: String?, newDid: String, oldIid: String, newIid: String, oldSsid: String, newSsid: String) {
                    Log.d("BiManager-bi", "addDataObserver onRemoteIdGet: changed=$changed, oldDid=$oldDid, newDid=$newDid, oldIid=$oldIid, newIid=$newIid, oldSsid=$oldSsid, newSsid=$newSsid")
                    updateBiId(newSsid, newDid, newIid)
                }

                // The config, A/B config and vid callbacks are only logged; nothing from them is
                // stored.
                override fun onRemoteConfigGet(changed: Boolean, config: JSONObject?) {
                    Log.d("BiManager-bi", "addDataObserver onRemoteConfigGet: changed=$changed, config=$config")
                }

                override fun onRemoteAbConfigGet(changed: Boolean, abConfig: JSONObject) {
                    Log.d("BiManager-bi", "addDataObserver onRemoteAbConfigGet: changed=$changed, abConfig=$abConfig")
                }

                override fun onAbVidsChange(vids: String, extVids: String) {
                    Log.d("BiManager-bi", "addDataObserveronAbVidsChange: vids=$vids, extVids=$extVids")
                }
            })
            // Fallback after 3000 ms: loadBiIds reads from AppLog any id the observer has not yet
            // filled.
            mainHandler.postDelayed({
                loadBiIds()
            }, 3000)

        }

    }


    /**
     * Writes two logcat lines, the message with the throwable's message and then its stack trace;
     * for a null throwable both parts print as "null".
     */
    private fun logInitMessage(config: InitConfig, s: String, e: Throwable?) {
        val msg = "init: $s, ${e?.message}, config.isLogEnable = ${config.isLogEnable}"
        Log.d("BiManager-biinit logger", msg)
        val stackTrace = "init: ${e?.stackTraceToString()}"
        Log.d("BiManager-biinit logger", stackTrace)
    }


    private fun encrypt(byteArray: ByteArray, length: Int): ByteArray {
        return Encryptor.encrypt(byteArray, length)
    }

    /**
     * Fills each cached id only if it is still empty and the new value is non-empty. For example,
     * with did already "A", a call with did "B" leaves "A", and an empty ssid leaves a null ssid
     * unchanged.
     */
    private fun updateBiId(ssid: String?, did: String?, iid: String?) {
        Log.d("BiManager-bi", "updateBiId: ssid=$ssid, did=$did, iid=$iid")
        if (TextUtils.isEmpty(this@BiManager.ssid) && !TextUtils.isEmpty(ssid)) {
            this@BiManager.ssid = ssid
        }
        if (TextUtils.isEmpty(this@BiManager.did) && !TextUtils.isEmpty(did)) {
            this@BiManager.did = did
        }
        if (TextUtils.isEmpty(this@BiManager.iid) && !TextUtils.isEmpty(iid)) {
            this@BiManager.iid = iid
        }
    }

    /**
     * Pushes a BiConfig's values into AppLog after init. Optional fields are reported only when
     * non-null, and the CPU core count is always sent. The VIP, SVIP and new-user flags go through
     * their status setters, so they are sent only on a first call or a change.
     */
    @JvmStatic
    fun postInfoToBi(biConfig: BiConfig) {
        Log.d("BiManager-bi", "postInfo2BI: ")
        biConfig.abTestGroup?.let { setAbTestGroup(it) }
        biConfig.oaid?.let { reportOaid(it) }
        biConfig.androidId?.let { reportAndroidId(it) }
        val firstVersionCode = biConfig.firstVersionCode
        setEventCommonField("da_app_first_version_code", firstVersionCode)
        setUserCommonField("da_app_first_version_code", firstVersionCode)
        val appVersionCode = biConfig.versionCode
        setEventCommonField("da_app_version_code", appVersionCode)
        setUserCommonField("da_app_version_code", appVersionCode)
        val appVmVersionCode = biConfig.vmVersionCode
        setEventCommonField("da_app_vm_version_code", appVmVersionCode)
        setUserCommonField("da_app_vm_version_code", appVmVersionCode)

        biConfig.userAbi?.let {
            setUserCommonField("da_user_abi", it)
        }
        setServerNewDiscountGroup(biConfig.serverNewDiscountGroup)
        setVipStatus(biConfig.isVip)
        setSVipStatus(biConfig.isSvip)
        setAdNewUserStatus(biConfig.isAdNewUser)
        setUserCommonField("da_cpu_cores", Runtime.getRuntime().availableProcessors())

        biConfig.cqid?.let {
            setEventCommonField("da_cqid", it)
            setUserCommonField("da_cqid", it)
        }

        // A null uqid becomes "", which reportUqid drops, so nothing is sent for it.
        reportUqid(biConfig.uqid ?: "")

        biConfig.huaweiTrackId?.let {
            setEventCommonField("da_huaweiTrackId", it)
            setUserCommonField("da_huaweiTrackId", it)
        }

    }

    /**
     * The report helpers here share one pattern: log, skip empty input, then set the same key on
     * both the event header and the profile.
     */
    private fun reportAndroidId(it: String) {
        LogUtil.d("BiManager-bi", "reportAid: $it")
        if (TextUtils.isEmpty(it)) {
            return
        }
        setEventCommonField("da_app_android_id", it)
        setUserCommonField("da_app_android_id", it)
    }

    private fun reportClientPkg(it: String) {
        LogUtil.d("BiManager-bi", "reportClientPkg: $it")
        if (TextUtils.isEmpty(it)) {
            return
        }
        setEventCommonField("da_client_pkg", it)
        setUserCommonField("da_client_pkg", it)
    }

    private fun reportClientPkgCfg(it: String) {
        LogUtil.d("BiManager-bi", "reportClientPkgCfg: $it")
        if (TextUtils.isEmpty(it)) {
            return
        }
        setEventCommonField("da_client_pkg_cfg", it)
        setUserCommonField("da_client_pkg_cfg", it)
    }

    fun reportOaid(it: String) {
        LogUtil.d("BiManager-bi", "repoprtOaid: $it")
        if (TextUtils.isEmpty(it)) {
            return
        }
        setEventCommonField("da_app_oaid", it)
        setUserCommonField("da_app_oaid", it)
    }

    fun reportUqid(uqid: String) {
        LogUtil.d("BiManager-bi", "repoprtUqid: $uqid")
        if (TextUtils.isEmpty(uqid)) {
            return
        }
        setEventCommonField("da_uqid", uqid)
        setUserCommonField("da_uqid", uqid)
    }

    /**
     * Reads from AppLog only the fields still null or empty, so repeated calls are harmless. It
     * runs 3000 ms after init and through refreshIds.
     */
    @JvmStatic
    fun loadBiIds() {
        if (TextUtils.isEmpty(this.ssid)) {
            this.ssid = AppLog.getSsid()
        }
        if (TextUtils.isEmpty(this.did)) {
            this.did = AppLog.getDid()
        }
        if (TextUtils.isEmpty(this.iid)) {
            this.iid = AppLog.getIid()
        }
        Log.d("BiManager-bi", "ssid: ${this.ssid}, did: ${this.did}, iid:\t${iid}")
    }

    /** The cached ssid, or null while no id has been loaded. */
    @JvmStatic
    fun getSsid(): String? {
        return ssid
    }

    /** The cached did, or null while no id has been loaded. */
    @JvmStatic
    fun getDid(): String? {
        return did
    }

    /** The cached iid, or null while no id has been loaded. */
    @JvmStatic
    fun getIid(): String? {
        return iid
    }

    /** Fills the cached ids that are still empty from AppLog, as loadBiIds does. */
    @JvmStatic
    fun refreshIds() {
        loadBiIds()
    }

    /**
     * Sets the group on both the profile and the event header; postInfoToBi calls it only when
     * abTestGroup is non-null.
     */
    fun setAbTestGroup(abTest: String) {
        Log.d("BiManager-bi", "setABTestGroup: $abTest")
        setUserCommonField("da_user_ab_test_group", abTest)
        setEventCommonField("da_user_ab_test_group", abTest)
    }

    /**
     * Event header only, with no profile property; setServerAdAbGroup below does the same for its
     * own key.
     */
    @JvmStatic
    fun setServerNewDiscountGroup(abTest: String) {
        Log.d("BiManager-bi", "setServerAdABTestGroup: $abTest")
        setEventCommonField("da_server_new_discount_group", abTest)
    }

    @JvmStatic
    fun setServerAdAbGroup(abTest: String){
        Log.d("BiManager-bi", "setServerAdABTestGroup: $abTest")
        setEventCommonField("da_server_ad_ab_group", abTest)
    }

    /**
     * Each call sends a new single-entry map holding only this key to AppLog.setHeaderInfo. This
     * class keeps no copy of header values.
     */
    @JvmStatic
    fun setEventCommonField(key: String, value: Any) {
        Log.d("BiManager-bi", "setEventCommonField: $key : $value")
        // Created as a HashMap, so the cast on the setHeaderInfo call succeeds.
        val map: MutableMap<String, Any> = HashMap()
        map[key] = value
        AppLog.setHeaderInfo(map as HashMap<String, Any>)
    }

    /**
     * Puts the pair into a fresh JSONObject and passes it to AppLog.profileSet, one property per
     * call. JSONObject.put throws JSONException for a non-finite Double such as NaN.
     */
    @JvmStatic
    fun setUserCommonField(key: String, value: Any) {
        val jsonObject = JSONObject()
        jsonObject.put(key, value)
        Log.d("BiManager-bi", "setUserCommonField: $key : $value , $jsonObject")
        AppLog.profileSet(jsonObject)
    }

    /**
     * Clears AppLog's user unique id first, then records rid on both the header and the profile.
     */
    @JvmStatic
    fun setRid(rid: String) {
        Log.d("BiManager-bi", "setRid: $rid")
        AppLog.setUserUniqueID(null);
        setEventCommonField("da_user_rid", rid)
        setUserCommonField("da_user_rid", rid)

    }

    @JvmStatic
    fun setUserId(userId: String?) {
        Log.d("BiManager-bi", "setUserId: $userId")
        // An empty id is dropped, as in reportUqid, so it never replaces one already reported.
        if (userId == null || TextUtils.isEmpty(userId)) {
            return
        }
        setEventCommonField("da_user_id", userId)
        setUserCommonField("da_user_id", userId)
    }

    /**
     * The simple setters from here to setVipValue send on every call, with no cached value or
     * change check, unlike the status setters below.
     */
    @JvmStatic
    fun setVipType(type: Int) {
        Log.d("BiManager-bi", "setVipType: $type")
        setEventCommonField("da_user_vip_type", type)
        setUserCommonField("da_user_vip_type", type)
    }

    @JvmStatic
    fun setVipUser(value: Boolean) {
        Log.d("BiManager-bi", "setVipUser: $value")
        setEventCommonField("da_user_is_vip_user", value)
        setUserCommonField("da_user_is_vip_user", value)
    }

    @JvmStatic
    fun setUserV002(value: Int) {
        Log.d("BiManager-bi", "setUserV002: $value")
        setEventCommonField("da_user_v002", value)
        setUserCommonField("da_user_v002", value)
    }

    @JvmStatic
    fun setUserV002Active(value: Boolean) {
        Log.d("BiManager-bi", "setUserV002Active: $value")
        setEventCommonField("da_user_v002_active", value)
        setUserCommonField("da_user_v002_active", value)
    }

    @JvmStatic
    fun setVipValue(value: Int) {
        Log.d("BiManager-bi", "setVipValue: $value")
        setEventCommonField("da_user_vip_value", value)
        setUserCommonField("da_user_vip_value", value)
    }

    /**
     * The first call always reports, even for false; later calls report only when the value
     * differs. For example, false then false sends once, and false then true sends twice. Each
     * report also refreshes da_is_vip through updateAllVipStatus.
     */
    @JvmStatic
    fun setVipStatus(value: Boolean) {

        if (vipStatus == null){
            vipStatus = value
            Log.d("BiManager-bi", "setVipStatus: $value")
            setEventCommonField("da_user_is_vip", value)
            setUserCommonField("da_user_is_vip", value)
            updateAllVipStatus()
            return
        }
        if (vipStatus == value){
            return
        } else {
            vipStatus = value
        }

        Log.d("BiManager-bi", "setVipStatus: $value")
        setEventCommonField("da_user_is_vip", value)
        setUserCommonField("da_user_is_vip", value)
        updateAllVipStatus()
    }

    /**
     * Sends da_is_vip on its first call, then only when the combined value changes. With svip
     * true, a VIP change from true to false leaves the combined value true, so nothing is sent
     * here.
     */
    @JvmStatic
    fun updateAllVipStatus() {

        // True if any of VIP, SVIP or free VIP is true, with an unset (null) flag counting as
        // false. For example, vip false, svip null and freeVip true give true.
        val status = vipStatus == true || svipStatus == true || freeVipStatus == true
        if (allVipStatus == null){
            allVipStatus = status
            Log.d("BiManager-bi", "updateAllVipStatus: $status")
            setEventCommonField("da_is_vip", status)
            setUserCommonField("da_is_vip", status)
            return
        }
        if (allVipStatus==status){
            return
        } else {
            allVipStatus=status
        }

        Log.d("BiManager-bi", "updateAllVipStatus: $status")
        setEventCommonField("da_is_vip", status)
        setUserCommonField("da_is_vip", status)

    }

    @JvmStatic
    fun setSVipValue(value: Int) {
        Log.d("BiManager-bi", "setSVipValue: $value")
        setEventCommonField("da_user_svip_value", value)
        setUserCommonField("da_user_svip_value", value)
    }

    @JvmStatic
    fun setSVipStatus(value: Boolean) {

        if (svipStatus == null){
            svipStatus = value
            Log.d("BiManager-bi", "setSVipStatus: $value")
            setEventCommonField("da_user_is_svip", value)
            setUserCommonField("da_user_is_svip", value)
            updateAllVipStatus()
            return
        }
        if (svipStatus == value){
            return
        } else {
            svipStatus = value
        }

        Log.d("BiManager-bi", "setSVipStatus: $value")
        setEventCommonField("da_user_is_svip", value)
        setUserCommonField("da_user_is_svip", value)
        updateAllVipStatus()
    }

    /**
     * Same first-call-or-change rule as setVipStatus, but this flag does not feed the combined VIP
     * flag.
     */
    @JvmStatic
    fun setAdNewUserStatus(value: Boolean) {


        if (adNewUserStatus == null){
            adNewUserStatus = value
            Log.d("BiManager-bi", "setAdNewUserStatus: $value")
            setEventCommonField("da_is_new_user", value)
            setUserCommonField("da_is_new_user", value)
            return
        }
        if (adNewUserStatus == value){
            return
        } else {
            adNewUserStatus = value
        }

        Log.d("BiManager-bi", "setAdNewUserStatus: $value")
        setEventCommonField("da_is_new_user", value)
        setUserCommonField("da_is_new_user", value)
    }

    /**
     * Same first-call-or-change rule; unlike the new-user and launch flags, it feeds
     * updateAllVipStatus.
     */
    @JvmStatic
    fun setFreeVipStatus(value: Boolean) {

        if (freeVipStatus == null){
            freeVipStatus = value
            Log.d("BiManager-bi", "setFreeVipValue: $value")
            setEventCommonField("da_user_is_free_vip", value)
            setUserCommonField("da_user_is_free_vip", value)
            updateAllVipStatus()
            return
        }
        if (freeVipStatus == value){
            return
        } else {
            freeVipStatus = value
        }

        Log.d("BiManager-bi", "setFreeVipValue: $value")
        setEventCommonField("da_user_is_free_vip", value)
        setUserCommonField("da_user_is_free_vip", value)
        updateAllVipStatus()
    }

    /**
     * Same first-call-or-change rule, with no effect on any other flag.
     */
    @JvmStatic
    fun setLaunchAppStatus(value: Boolean) {
        if (launchAppStatus == null){
            launchAppStatus = value
            Log.d("BiManager-bi", "setLaunchAppValue: $value")
            setEventCommonField("da_launched_app", value)
            setUserCommonField("da_launched_app", value)
            return
        }
        if (launchAppStatus == value){
            return
        } else {
            launchAppStatus = value
        }

        Log.d("BiManager-bi", "setLaunchAppValue: $value")
        setEventCommonField("da_launched_app", value)
        setUserCommonField("da_launched_app", value)
    }

    // The app id is chosen by the build's package name, not by the context
    @JvmStatic
    fun getAppId(context: Context, id: Int, detailId: Int): String {
        // The subject is a constant, so only the "com.welrilio.wfx" branch can match and this always
        // returns "10000008"; the context, id and detailId parameters do not affect the result.
        val appId: String = when ("com.welrilio.wfx") {
            "com.galtenor.dualaid" -> {
                "10000011"
            }
            "com.galtenor.dualaid.huawei" -> {
                "10000012"
            }
            "com.excean.dualaid", "com.comn.muter" -> {
                "10000013"
            }
            "com.excean.multiaid", "com.excean.multiopen", "com.fanpu.wxdk" -> {
                "10000015"
            }
            "com.excean.masaid", "com.excean.masteraid", "com.gna.weif" -> {
                "10000019"
            }
            "com.excean.maid", "com.yunz.fsds", "com.excean.aid.wolf" -> {
                "10000022";
            }
            "com.bfire.da.nui", "com.cw.super" -> {
                "10000025"
            }
            "com.yl.wxfs", "com.liang.dzang", "com.zwang.clouds" -> {
                "10000027";
            }
            "com.xyn.wskai" -> {
                "10000030";
            }
            "com.welrilio.wfx" -> {
                "10000008"
            }
            else -> {
                ""
            }
        }
        Log.d("BiManager-bi", "getAppId: $appId")
        return appId
    }

    /**
     * Profile property only; no event header field is set.
     */
    @JvmStatic
    fun setAssistantAbi(abi: Int) {
        Log.d("BiManager-bi", "setAssistantAbi: $abi")
        setUserCommonField("da_user_assistant_abi", abi)
    }

    /**
     * Forwards the event straight to AppLog.onEventV3 and adds no fields here.
     */
    @JvmStatic
    fun reportEventV3(key: String, jsonObject: JSONObject) {
        AppLog.onEventV3(key, jsonObject)
    }

    /**
     * fetchDid and fetchSsid ask AppLog on every call and bypass the cache, so they can differ
     * from getDid and getSsid, whose values never change once set.
     */
    @JvmStatic
    fun fetchDid(): String {
        return AppLog.getDid()
    }

    @JvmStatic
    fun fetchSsid(): String {
        return AppLog.getSsid()
    }

    /**
     * Returns whatever AppLog.getHeader gives, null included.
     */
    @JvmStatic
    fun fetchHeader(): JSONObject? {
        return AppLog.getHeader()
    }

}
