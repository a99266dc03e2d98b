/*
 * Acts on a list of account names. A single name is checked right away, while several names open a
 * single-choice dialog and the name picked there is checked. In both cases the name goes to
 * MainActivity.requestUserCheck.
 */
package com.welrilio.wfx.ui

import android.content.Context
import android.util.Log
import com.galtenor.kxqp.ui.MainActivity
import com.welrilio.wfx.nativehelper.NativeSpHelper
import com.welrilio.wfx.infocenter.ResultListenerBase

class ResultCallbackImpl(private val context: Context,
                         private val activity: MainActivity
) : ResultListenerBase.ResultCallback() {

    override fun onStart() {}

    override fun onResult(result: MutableList<String>?) {
        result.let {
            // Every entry is logged with its index before any choice is made.
            it?.forEachIndexed { index, s ->
                Log.d("MainActivity", "onResult $index-> $s")
            }
            kotlin.run {
                // A null list skips this branch.
                if (result != null && result.size > 1) {
                    Log.w("MainActivity", "onResult multi result.")
                    val context = activity.mContext
                    val userName = NativeSpHelper.getInstance().getUserName(context)
                    val builder = androidx.appcompat.app.AlertDialog.Builder(context)
                    result.toTypedArray().let {
                        // The stored user name is preselected; if it is not in the list, indexOf
                        // gives -1 and no item is checked.
                        builder.setSingleChoiceItems(it, it.indexOf(userName)) { dialog, which ->
                            activity.requestUserCheck(it[which])
                            dialog.dismiss()
                        }.show()
                    }
                } else {
                    // An empty list takes this branch and requests no check.
                    result?.firstOrNull()?.let {
                        activity.requestUserCheck(it)
                    }
                }
            }
        }
    }
}
