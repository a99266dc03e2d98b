/*
 * Feedback-history screen. initViews fills the RecyclerView at once from the list FeedbackUtil
 * returns, and picks the empty or content layout from that list. onCreate then schedules
 * loadFeedbackList, which builds the Retrofit call in the background and hands the result to
 * FeedbackListCallback. That callback writes directly into this activity's public fields, so
 * initViews must run before it arrives; the order in onCreate ensures this. FeedbackAdapter binds
 * each FeedbackInfo card, and a tap opens FeedbackRecordDetailActivity with the item as JSON.
 */
package com.welrilio.wfx.customer

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.StyleSpan
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.bytedancebi.BiReport
import com.galtenor.kxqp.model.FeedbackInfo
import com.galtenor.kxqp.util.CommonData
import com.galtenor.kxqp.util.FeedbackUtil
import com.galtenor.kxqp.util.ThreadUtil
import com.google.gson.Gson
import com.welrilio.wfx.R
import com.welrilio.wfx.app.BaseActivity2
import com.welrilio.wfx.core.common.BaseRecyclerAdapter
import com.welrilio.wfx.core.common.BaseViewHolder
import com.welrilio.wfx.app.launch.DensityUtil
import com.welrilio.wfx.infocenter.FeedbackApi
import com.welrilio.wfx.core.common.RetrofitManager
import org.jetbrains.annotations.NotNull

/**
 * 反馈记录页面
 */
open class FeedbackRecordActivity : BaseActivity2() {

    override fun getPageName() = "反馈记录"

    lateinit var mContext: Context
    lateinit var mRecyclerView: RecyclerView
    lateinit var flContent: View
    /**
     * flContent and contentEmpty are toggled as a pair, by initViews and again by
     * FeedbackListCallback, so exactly one of them is visible.
     */
    lateinit var contentEmpty: View
    /**
     * Log tag that FeedbackListCallback also reads.
     */
    val tag = "FeedbackRecordActivity"
    /**
     * Created in initViews; the callback replaces its data through upDateData.
     */
    lateinit var mAdapter: BaseRecyclerAdapter<FeedbackInfo>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mContext = this
        BiReport.getInstance().putKey("da_activity", getPageName()).putKey("da_ui_event_name", "onCreate").apply("da_ui_activity_event")
        setContentView(R.layout.activity_feedback_record)
        initViews()
        //来自反馈页时延迟加载
        val from = intent.getStringExtra("from")
        // TextUtils.equals accepts a null extra, so any launch without from set to feedback loads
        // at once. A launch from the feedback page waits 1500 ms first.
        val delayed = if (TextUtils.equals(from, "feedback")) 1500L else 0L
        ThreadUtil.runDelayed({
            loadFeedbackList()
        }, delayed)
    }

    private fun initViews() {
        findViewById<View>(R.id.iv_back).setOnClickListener { finish() }
        mRecyclerView = findViewById(R.id.rv_feedback_record)
        flContent = findViewById(R.id.fl_content)
        contentEmpty = findViewById(R.id.layout_content_empty)
        val layoutManager = LinearLayoutManager(mContext)
        mRecyclerView.layoutManager = layoutManager
        val typeMap = FeedbackUtil.getTypeMap(mContext)
        val feedbackList = FeedbackUtil.getFeedbackList(mContext)
        //没有反馈记录时，显示空布局
        if (feedbackList.isEmpty()) {
            contentEmpty.visibility = View.VISIBLE
            flContent.visibility = View.GONE
        } else {
            contentEmpty.visibility = View.GONE
            flContent.visibility = View.VISIBLE
        }
        mAdapter = FeedbackAdapter(mContext, feedbackList, typeMap)
        mRecyclerView.adapter = mAdapter
        //添加分割线
        mRecyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {
            // Gives every item except position 0 a top offset of 10 dp, converted to pixels by
            // DensityUtil, so space appears between cards but not above the first card.
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                //不是第一个的格子都设一个top
                if (parent.getChildAdapterPosition(view) != 0) outRect.top = DensityUtil.dp2px(mContext, 10f)
            }
        })
    }

    private fun loadFeedbackList() {
        ThreadUtil.runInBackground {
            // Only the request is built on the background thread. enqueue runs it asynchronously,
            // and a null call skips loading.
            val call = RetrofitManager.getRetrofit(mContext, CommonData.API_SERVICE_DOMAIN_URL).create(FeedbackApi::class.java).feedbackList
            call?.enqueue(FeedbackListCallback(this))
        }
    }

    class FeedbackAdapter(context: Context, dataList: MutableList<FeedbackInfo>, @NotNull private val feedbackTypeMap: HashMap<Int, String>) : BaseRecyclerAdapter<FeedbackInfo>(context, R.layout.item_feedback_record, dataList) {

        override fun onCreateViewHolder(@NotNull parent: ViewGroup, viewType: Int): BaseViewHolder {
            val viewHolder = super.onCreateViewHolder(parent, viewType)
            // The listener is set once per created holder and looks up the position at click time.
            // It therefore still points to the right item after the holder is rebound to a
            // different one.
            viewHolder.itemView.setOnClickListener { onItemClick(viewHolder) }
            return viewHolder
        }

        private fun onItemClick(viewHolder: BaseViewHolder) {
            val position = getAdapterPosition(viewHolder)
            // A position of -1 is ignored. Otherwise the item is serialized with Gson under
            // key_feedback_info for the detail screen.
            if (position != -1) {
                val intent = Intent(mContext, FeedbackRecordDetailActivity::class.java)
                val feedback = mDatas[position]
                intent.putExtra("key_feedback_info", Gson().toJson(feedback))
                mContext.startActivity(intent)
            }
        }

        @SuppressLint("SetTextI18n")
        override fun onBindViewHolder(@NotNull holder: BaseViewHolder, position: Int) {
            val feedbackInfo = mDatas[position] ?: return
            val titleTextView = holder.getView(R.id.tv_title) as TextView
            val contentTextView = holder.getView(R.id.tv_content) as TextView
            val replyContentTextView = holder.getView(R.id.tv_reply_content) as TextView
            val replyStatusTextView = holder.getView(R.id.tv_reply_status) as TextView
            val timeTextView = holder.getView(R.id.tv_time) as TextView
            // A type missing from the map yields null, which shows as an empty title.
            titleTextView.text = feedbackTypeMap[feedbackInfo.type]
            contentTextView.text = "反馈内容：${feedbackInfo.content}"
            //已回复
            if (feedbackInfo.replyStatus == 1) {
                replyStatusTextView.setTextColor(Color.parseColor("#666666"))
                contentTextView.setTextColor(Color.parseColor("#999999"))
                replyContentTextView.setTextColor(Color.parseColor("#666666"))
                val replyContentSp = SpannableString("回复内容：${feedbackInfo.replyContent}")
                // Indices 0 to 5 cover the five-character prefix 回复内容：, so only that label is bold
                // and the reply text itself is not.
                replyContentSp.setSpan(StyleSpan(Typeface.BOLD), 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                replyContentTextView.text = replyContentSp
                replyContentTextView.visibility = View.VISIBLE
            }
            //处理中
            else {
                replyStatusTextView.setTextColor(Color.parseColor("#3D6CFC"))
                contentTextView.setTextColor(Color.parseColor("#333333"))
                replyContentTextView.visibility = View.GONE
            }
            replyStatusTextView.text = if (feedbackInfo.replyStatus == 1) "已回复 >" else "处理中 >"
            if (!TextUtils.isEmpty(feedbackInfo.time)) timeTextView.text = feedbackInfo.time
        }

    }

}
