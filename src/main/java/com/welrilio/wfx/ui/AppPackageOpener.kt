/*
 * Opens the app package screen with a slide-left transition when the launch utility's open
 * listener fires, and does nothing on cancel.
 */
package com.welrilio.wfx.ui

import android.content.Intent
import com.galtenor.kxqp.ui.MainActivity
import com.welrilio.wfx.launch.ActivityUtil
import com.welrilio.wfx.R
import com.quadatix.mirror.apps.AppPackageActivity

/**
 * 打开应用分身
 */
class AppPackageOpener(
        private val activity: MainActivity
) : ActivityUtil.OpenListener {

    override fun onCancel() {}

    override fun openAppPackages() {
        Intent(activity.mContext, AppPackageActivity::class.java).let {
            activity.startActivity(it)
        }
        // Runs after startActivity so the slide-left animation applies to this transition.
        activity.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out)
    }
}
