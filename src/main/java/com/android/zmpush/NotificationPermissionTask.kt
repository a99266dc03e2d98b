package com.android.zmpush

import android.app.Application
import android.os.Looper
import android.util.Log
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.GenericLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ProcessLifecycleOwner
import com.example.bytedancebi.BiManager
import com.excean.permissions.core.PermissionUtils
import com.galtenor.kxqp.util.ThreadUtil

/**
 * 监听通知权限的授权状态变化，使用 [PermissionUtils].
 *
 *
 * 应用启动时初始化 [init]，注册生命周期监听器，在应用恢复时自动检查通知权限。
 * 权限状态变化时，通过 [permissionGranted] 通知调用方。
 *
 */
object NotificationPermissionTask : GenericLifecycleObserver {

    private const val TAG = "NotificationPermissionTask"

    /**
     * -1 matches neither 1 nor 0, so the first check after init always publishes a value and sets
     * the BI fields.
     */
    private var lastPermissionState: Int = -1

    /**
     * 权限状态 LiveData.
     * true = 已授权, false = 未授权
     */
    @JvmField
    val permissionGranted: MutableLiveData<Boolean> = MutableLiveData()

    private var initialized = false
    private var app: Application? = null

    /**
     * 初始化通知权限监听。
     *
     *
     * 该方法会注册 [NotificationPermissionTask] 为 [ProcessLifecycleOwner] 的生命周期观察者，
     * 在应用回到前台时自动检查通知权限状态。
     * 权限状态通过 [permissionGranted] LiveData 通知给观察者。
     *
     *
     * 注意：
     *
     *  * 无需手动调用 [GenericLifecycleObserver.onStateChanged]，
     * 该方法会由 [ProcessLifecycleOwner] 自动触发
     *  * 非主线程调用时，注册会切换到主线程执行
     *  * 观察者只注册一次，重复调用只会更新 Application 实例
     *
     *
     * @param app Application 实例，用于检查通知权限
     */
    fun init(app: Application) {
        this.app = app
        // Off the main thread, the observer is registered through postToMain, since adding a
        // lifecycle observer must happen on the main thread.
        if (Thread.currentThread() != Looper.getMainLooper().thread) {
            ThreadUtil.postToMain { initOnMain() }
        } else {
            initOnMain()
        }
    }

    /**
     * 在主线程执行初始化逻辑。
     */
    private fun initOnMain() {
        // The flag is read and written only inside initOnMain, so a repeated init just replaces
        // the stored Application.
        if (initialized) {
            Log.e(TAG, "SocketKeepAliveTask: initialized")
            return
        }
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
        initialized = true
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_RESUME -> {
                ThreadUtil.postToMain {
                    checkPermission()
                }
            }

            else -> {}
        }
    }

    /**
     * 检查当前通知权限状态，如果发生变化则更新 LiveData。
     */
    private fun checkPermission() {
        // Without init, no app is stored and the check does nothing, leaving lastPermissionState
        // at -1.
        val app = app ?: return

        val hasPermission = PermissionUtils.isGranted(
            app,
            "android.permission.NOTIFICATION_SERVICE"
        )

        val currentState = if (hasPermission) 1 else 0
        // Only a change between resumes is reported, so returning to the foreground with the same
        // state sends nothing to BI or LiveData.
        if (lastPermissionState != currentState) {
            lastPermissionState = currentState

            val permissionValue = if (hasPermission) "是" else "否"
            BiManager.setEventCommonField("da_is_notice_permissions", permissionValue)
            BiManager.setUserCommonField("da_is_notice_permissions", permissionValue)

            BiManager.setUserCommonField("is_user_open_notice", if (hasPermission) "打开" else "关闭")

            // Uses setValue rather than postValue, so this must run on the main thread; the
            // ON_RESUME branch posts the check to main for that reason.
            permissionGranted.value = hasPermission
        }
    }

}
