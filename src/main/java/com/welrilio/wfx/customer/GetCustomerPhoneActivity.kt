/*
 * Shows three payment channels (bank card, WeChat, Alipay) in a list. Tapping a row opens
 * WebViewActivity2 on a guide URL whose tab matches that row, and also sets a flag. When the
 * activity next resumes, it clears the flag and shows a follow-up dialog once. In that dialog,
 * only the right button calls ServiceNavigator before dismissing; the cancel and close buttons
 * just dismiss it.
 */
package com.welrilio.wfx.customer

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.bytedancebi.BiReport
import com.galtenor.kxqp.util.CommonData
import com.galtenor.kxqp.util.DialogUtil
import com.galtenor.kxqp.util.ThreadUtil
import com.welrilio.wfx.R
import com.welrilio.wfx.app.BaseActivity2
import com.welrilio.wfx.core.common.BaseRecyclerAdapter
import com.welrilio.wfx.infocenter.CommonDialog
import com.welrilio.wfx.core.common.BaseViewHolder
import com.welrilio.wfx.infocenter.ServiceNavigator
import com.welrilio.wfx.infocenter.WebViewActivity2

open class GetCustomerPhoneActivity : BaseActivity2() {

  private lateinit var mContext: Context
  private lateinit var mRecyclerView: RecyclerView

  companion object {
    private const val EXTRA_REFERER = "click_url"
    private const val EXTRA_FROM = "from"
  }

  /**
   * Set only by the adapter's click callback and cleared in onResume, so each tap produces at most
   * one dialog. It is a plain field, not saved in the instance state.
   */
  private var shouldRefresh = false
  override fun getPageName(): String = "获取客服电话"

  class ChannelItem(
    val textColor: Int,
    val channelName: String
  )

  /**
   * The order here must match the position mapping in ChannelAdapter.onCreateViewHolder (0 bank, 1
   * WeChat, 2 Alipay). Reordering the rows without changing that mapping would open the wrong tab.
   */
  fun createChannelItems(): MutableList<ChannelItem> {
    val list = mutableListOf<ChannelItem>()
    list.add(ChannelItem(Color.parseColor("#0A8C9E"), getString(R.string.customer_bank_card)))
    list.add(ChannelItem(Color.parseColor("#008C15"), getString(R.string.customer_wechat)))
    list.add(ChannelItem(Color.parseColor("#0B93FF"), getString(R.string.customer_alipay)))
    return list
  }

  fun initViews() {
    findViewById<View>(R.id.iv_back).setOnClickListener { onBackClicked() }
    mRecyclerView = findViewById(R.id.recycler_channel)
    val layoutManager = LinearLayoutManager(mContext)
    mRecyclerView.layoutManager = layoutManager
    val list = createChannelItems()
    val adapter = ChannelAdapter(mContext, list) {
      setRefresh()
    }
    mRecyclerView.adapter = adapter
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Must be assigned before initViews, which hands mContext to the layout manager and adapter;
    // reading the lateinit field earlier would throw.
    mContext = this
    // 上报页面进入事件
    BiReport.getInstance().putKey("da_activity", getPageName())
      .putKey("da_ui_event_name", "onCreate")
      .apply("da_ui_activity_event")
    // The layout has to be set before initViews looks up views by ID.
    setContentView(R.layout.activity_get_customer_phone)
    initViews()
  }

  override fun onResume() {
    super.onResume()
    if (shouldRefresh) {
      // The flag is cleared before the dialog is shown, so a later resume without a new tap shows
      // nothing.
      shouldRefresh = false
      ThreadUtil.runOnMainThread {
        showProblemDialog()
      }
    }
  }

  private fun setRefresh() {
    shouldRefresh = true
  }

  private fun onBackClicked() {
    finish()
  }

  private fun showProblemDialog() {
    val dialog = CommonDialog.createDialog(mContext, R.layout.dialog_check_problem_is_ok)
    dialog.findViewById<View>(R.id.tv_left_btn).setOnClickListener {
      onCancel(dialog, it)
    }
    dialog.findViewById<View>(R.id.iv_close).setOnClickListener {
      onClose(dialog, it)
    }
    dialog.findViewById<View>(R.id.tv_right_btn).setOnClickListener {
      onConfirm(dialog, it)
    }
    DialogUtil.show(dialog)
  }

  private fun onCancel(dialog: Dialog, v: View) {
    DialogUtil.dismiss(dialog)
  }

  private fun onClose(dialog: Dialog, v: View) {
    DialogUtil.dismiss(dialog)
  }

  private fun onConfirm(dialog: Dialog, v: View) {
    // Navigation starts before the dialog is dismissed.
    ServiceNavigator.navigate(mContext)
    DialogUtil.dismiss(dialog)
  }

  class ChannelAdapter(
    context: Context,
    data: List<ChannelItem>,
    val onItemClicked: () -> Unit
  ) : BaseRecyclerAdapter<ChannelItem>(
    context, R.layout.item_customer_channel, data
  ) {

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
      val item = mDatas[position]
      (holder.getView(R.id.tv_channel_title) as TextView).apply {
        setTextColor(item.textColor)
        text = item.channelName
      }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
      val holder = super.onCreateViewHolder(parent, viewType)
      // The listener is attached once per created holder, and the position is looked up at click
      // time, so a recycled holder resolves to the row it currently shows.
      holder.itemView.setOnClickListener {
        val adapterPosition = getAdapterPosition(holder)
        // RecyclerView returns NO_POSITION when the holder has no valid row, for example during a
        // removal; such taps are ignored.
        if (adapterPosition != RecyclerView.NO_POSITION) {
          val intent = Intent(mContext, WebViewActivity2::class.java).apply {
            putExtra(
              EXTRA_REFERER, when (adapterPosition) {
                0 -> {
                  "${CommonData.DEDUCTION_GUIDE_URL}?tab=bank"
                }
                1 -> {
                  "${CommonData.DEDUCTION_GUIDE_URL}?tab=wechat"
                }
                2 -> {
                  "${CommonData.DEDUCTION_GUIDE_URL}?tab=alipay"
                }
                else -> {
                  CommonData.DEDUCTION_GUIDE_URL
                }
              }
            )
            putExtra(EXTRA_FROM, "deduction_guide")
          }
          mContext.startActivity(intent)
          // The callback runs after the web page is launched, so returning from it triggers the
          // dialog in onResume.
          onItemClicked.invoke()
        }
      }
      return holder
    }
  }
}
