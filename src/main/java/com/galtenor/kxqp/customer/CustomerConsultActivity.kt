/*
 * Customer-contact hub screen. onCreate records a page-open event, inflates the layout, wires five
 * card arrows and a back button to one click handler, and calls ServiceNavigator.prepare. onClick
 * sends each card either straight to another screen or through one of two dialogs, whose buttons
 * start a further screen and then dismiss the dialog. The reception-hours text comes from
 * preferences, with a string resource as fallback.
 */
package com.galtenor.kxqp.customer

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.example.bytedancebi.BiReport
import com.galtenor.kxqp.util.CommonData
import com.galtenor.kxqp.util.DialogUtil
import com.welrilio.wfx.R
import com.welrilio.wfx.app.BaseActivity2
import com.welrilio.wfx.customer.FeedbackActivity2
import com.welrilio.wfx.customer.FeedbackRecordActivity
import com.welrilio.wfx.customer.GetCustomerPhoneActivity
import com.welrilio.wfx.infocenter.CommonDialog
import com.welrilio.wfx.infocenter.ServiceNavigator
import com.welrilio.wfx.infocenter.WebViewActivity2
import prefs.PrefUtil

/**
 * 联系客服页面
 */
class CustomerConsultActivity : BaseActivity2(), View.OnClickListener {

    override fun getPageName() = "联系客服"

    /**
     * Set to this activity at the start of onCreate; initViews, the dialogs and every intent read
     * it, so it must be assigned before initViews runs.
     */
    lateinit var mContext: Context

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mContext = this
        BiReport.getInstance().putKey("da_activity", getPageName()).putKey("da_ui_event_name", "onCreate").apply("da_ui_activity_event")
        setContentView(R.layout.activity_customer_center)
        initViews()
        // Runs after the views are wired and before any click can reach ServiceNavigator.navigate
        // from card 2 or the payment dialog.
        ServiceNavigator.prepare(mContext)
    }

    private fun initViews() {
        findViewById<View>(R.id.back).setOnClickListener(this)
        findViewById<View>(R.id.card1_arrow).setOnClickListener(this)
        findViewById<View>(R.id.card2_arrow).setOnClickListener(this)
        findViewById<View>(R.id.card3_arrow).setOnClickListener(this)
        findViewById<View>(R.id.card4_arrow).setOnClickListener(this)
        findViewById<View>(R.id.card5_arrow).setOnClickListener(this)
        val tvReceptionTime = findViewById<TextView>(R.id.tv_reception_time)
        // Uses the stored customer_reception value when present, else the workday-time string
        // resource.
        val text = PrefUtil.getValue(mContext, "customer_reception", getString(R.string.customer_workday_time))!!
        // The regex matches the two characters backslash and n, so text stored with that escape is
        // shown with real line breaks.
        tvReceptionTime.text = text.replace(Regex("\\\\n"), "\n")
    }

    override fun onClick(v: View?) {
        // A null view ends the handler before any branch runs.
        when (v?.id ?: return) {
            R.id.back -> finish()
            R.id.card1_arrow -> showPaymentComplaintDialog()
            R.id.card2_arrow -> ServiceNavigator.navigate(mContext)
            R.id.card3_arrow -> showServicePromiseDialog()
            R.id.card4_arrow -> startActivity(Intent(mContext, FeedbackRecordActivity::class.java))
            // Card 5 opens the web view with the app-comment URL and a from marker naming that
            // source.
            R.id.card5_arrow -> startActivity(Intent(mContext, WebViewActivity2::class.java).apply {
                putExtra("click_url", CommonData.APP_COMMENT_URL)
                putExtra("from", "app_comment")
            })
        }
    }

    /**
     * The left button goes to the service navigator and the right button opens the customer-phone
     * page; each dismisses the dialog after starting its action, and the close icon only
     * dismisses.
     */
    private fun showPaymentComplaintDialog() {
        val dialog = CommonDialog.create(mContext, R.layout.dialog_payment_complaint)
        dialog.findViewById<View>(R.id.tv_left_btn).setOnClickListener {
            ServiceNavigator.navigate(mContext)
            DialogUtil.dismiss(dialog)
        }
        dialog.findViewById<View>(R.id.tv_right_btn).setOnClickListener {
            startActivity(Intent(mContext, GetCustomerPhoneActivity::class.java))
            DialogUtil.dismiss(dialog)
        }
        dialog.findViewById<View>(R.id.iv_close).setOnClickListener { DialogUtil.dismiss(dialog) }
        DialogUtil.show(dialog)
    }

    /**
     * Single-button variant: the button opens the feedback form, and the close icon only
     * dismisses.
     */
    private fun showServicePromiseDialog() {
        val dialog = CommonDialog.create(mContext, R.layout.dialog_service_promise)
        dialog.findViewById<View>(R.id.tv_btn).setOnClickListener {
            startActivity(Intent(mContext, FeedbackActivity2::class.java))
            DialogUtil.dismiss(dialog)
        }
        dialog.findViewById<View>(R.id.iv_close).setOnClickListener { DialogUtil.dismiss(dialog) }
        DialogUtil.show(dialog)
    }

    companion object
}
