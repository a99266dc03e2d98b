/*
 * Drives a notice-center screen: it inflates the layout, loads stored push messages into a list
 * and lets the user mark notices as read or delete them in an edit mode. attach runs first; it
 * stores the push carried by the launch intent, then binds views and calls loadData, which turns
 * each loaded RawMessage into a NoticeItem through buildNoticeItem. In edit mode, the status and
 * stage fields record what the bottom-bar read and delete buttons can do. refreshSelection and
 * animateSlideY recompute both fields, and toggleSelectAll and deleteIfReady act on them. Edit
 * mode is entered and left only through toggleEditMode, which slides the list and bottom bar and
 * swaps the edit and cancel controls.
 */
package com.welrilio.wfx.infocenter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.galtenor.kxqp.util.resource.ResourceUtil;

import adapter.NoticeAdapter;

import entity.NoticeItem;

import viewutil.ViewHelper;

import push.MessageLoader;
import push.MessageManager;
import push.PushMessage;

import record.RawMessage;

import listener.ItemSelectListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses supply the target activity class, list setup, the load-finished hook and toast
 * display; attach must be called with the hosting Activity before any other method, since nearly
 * every method reads activity or the bound views.
 */
public abstract class InformationCenterActivityHelper implements View.OnClickListener, AdapterView.OnItemClickListener {
    // tag
    private static final String TAG = "InformationCenter";

    /**
     * These three values are shared by status (which read action applies) and stage (whether
     * delete is enabled); updateReadButton handles all three, while updateDeleteColor and
     * deleteIfReady handle only 0 and 1.
     */
    private static final int STATUS_LEFT_TOP = 0;
    private static final int STATUS_LEFT_RIGHT = 1;
    private static final int STATUS_RIGHT_TOP = 2;

    // ui
    public View layoutView;
    public View backButton;
    public View editButton;
    public View cancelButton;
    public View noInfoView;
    public View listView;
    public View readButton;
    public View deleteButton;
    public NoticeAdapter adapter;
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * builds this helper; removeSelectedItems uses it to delay list changes until the row
     * animations end.
     */
    public Handler handler = new Handler();
    public View bottomBar;

    public ObjectAnimator slideYAnimator;
    public ObjectAnimator slideXAnimator;
    public View slideView;
    public Activity activity;
    public View switchView;
    /**
     * True from the moment toggleEditMode starts entering edit mode; onItemClick uses it to choose
     * between checking a row and opening a notice.
     */
    public boolean editMode;
    /**
     * Blocks toggleEditMode while the bottom bar is sliding; only the Y animator sets and clears
     * it, which works because both slides last 300 ms.
     */
    public boolean animating;

    /**
     * Replaced with a new list on every loadData call and filled in the load callback; onClick
     * treats an empty list as nothing to edit.
     */
    public List<NoticeItem> noticeItems;
    /**
     * Which read action the read button offers: 0 marks every notice read, 1 marks the checked
     * ones read, 2 does nothing because none of the relevant notices is unread.
     */
    public int status = 0;
    /**
     * 0 leaves the delete button gray and inert, 1 colors it red and lets deleteIfReady remove the
     * checked rows.
     */
    public int stage = 0;
    public ItemSelectListener selectListener;
    public OnUpdateListener updateListener;

    /**
     * Edit mode is inferred from the edit button: while it is visible the call enters edit mode,
     * otherwise it leaves. The targets are computed from the current translations, so entering and
     * then leaving returns both views to where they began.
     */
    public void toggleEditMode() {
        if (animating) {
            return;
        }
        float y = bottomBar.getTranslationY();
        float x = listView.getTranslationX();
        if (editButton.getVisibility() == View.VISIBLE) {
            editMode = true;
            // Entering moves the bottom bar up by the dip2px value of 45 and the list right by
            // that of 40. From translations of 0 the targets become minus and plus those pixel
            // values.
            y = y - ResourceUtil.dip2px(activity, 45);
            x = x + ResourceUtil.dip2px(activity, 40);
            switchViews(editButton, cancelButton);
        } else {
            // Leaving edit mode clears every checkbox, so the next edit session starts with no
            // selection.
            editMode = false;
            if (adapter != null) {
                adapter.resetChecked();
            }
            y = y + ResourceUtil.dip2px(activity, 45);
            x = x - ResourceUtil.dip2px(activity, 40);

            switchViews(cancelButton, editButton);
        }

        // The X and Y slides start together; the edit and cancel swap started above runs over its
        // own 300 ms (150 ms each way).
        animateSlideX(listView.getTranslationX(), x);
        animateSlideY(bottomBar.getTranslationY(), y);
    }

    /**
     * 调整底部bar的状态到读完毕删除
     *
     * @param start
     * @param end
     */
    public void animateSlideY(float start, float end) {
        // The read button's state is taken from all items, not from the checked ones. If any item
        // is unread, status 0 offers "mark all read"; if every item is read, status 2 grays the
        // button.
        if (adapter != null) {
            int unReadCount = 0;
            for (int i = 0; i < adapter.getItems().size(); i++) {
                NoticeItem item = adapter.getItems().get(i);
                if (!item.isRead()) {
                    unReadCount++;
                }
            }
            if (unReadCount > 0) {
                status = STATUS_LEFT_TOP;
            } else {
                status = STATUS_RIGHT_TOP;
            }
        }

        // No row is checked when the bar moves, so delete always starts gray.
        stage = STATUS_LEFT_TOP;
        updateReadButton(status);
        updateDeleteColor(stage);

        // The animator is built once and reused; later calls only change its start and end values.
        if (slideYAnimator == null) {
            slideYAnimator = ObjectAnimator.ofFloat(bottomBar, "translationY", start, end);
        } else {
            slideYAnimator.setFloatValues(start, end);
        }

        slideYAnimator.setDuration(300);
        // animating is set before start so that a second toggle arriving before onAnimationStart
        // is still refused.
        animating = true;
        slideYAnimator.start();

        slideYAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                animating = false;
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                animating = true;
            }
        });
    }

    /**
     * Only intents whose "from" extra is "pushJar" are handled. Their title and content are stored
     * as a plain message shaped like [{"msg":{"title","content"}}], which is the shape
     * buildNoticeItem reads for TYPE_PLAIN.
     */
    public void handlePushIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        String from = intent.getStringExtra("from");
        if ("pushJar".equals(from)) {
            String title = intent.getStringExtra("title");
            String content = intent.getStringExtra("content");
            try {
                JSONArray array = new JSONArray();
                JSONObject msg = new JSONObject();
                msg.put("title", title);
                msg.put("content", content);

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("msg", msg);
                array.put(0, jsonObject);

                // The time is kept in whole seconds in an int. The update calls find the new row
                // by type and this same time value, and they set it read and shown at once.
                long currentTime = System.currentTimeMillis();
                int time = (int) (currentTime / 1000);
                PushMessage message = new PushMessage(time, array, PushMessage.TYPE_PLAIN);

                MessageManager manager = MessageManager.getInstance(activity);
                manager.insert(message);
                manager.update(PushMessage.TYPE_PLAIN, time, "read", 1);
                manager.update(PushMessage.TYPE_PLAIN, time, "show", 1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Recomputes both bottom-bar states from the checked items after each checkbox tap. It exits
     * early only when the adapter is null, so nothing changes before the first load.
     */
    public void refreshSelection() {
        if (adapter != null) {
            status = STATUS_LEFT_TOP;
            stage = STATUS_LEFT_TOP;

            List<NoticeItem> items = getCheckedItems();
            if (items == null) {
                return;
            }
            // With nothing checked, both states fall back to 0: the "mark all read" label and a
            // gray delete button.
            if (items.size() == 0) {
                updateReadButton(status);
                updateDeleteColor(stage);
                return;
            }

            // Any checked row makes delete available.
            stage = STATUS_LEFT_RIGHT;

            int count = 0;
            for (int i = 0; i < items.size(); i++) {
                Log.d(TAG, "i = " + i + ", status = " + items.get(i).isRead());
                if (!items.get(i).isRead()) {
                    count++;
                }
            }

            // Example: three rows checked, one of them unread, gives count 1, so status 1 offers
            // "mark checked read". If all three are already read, count is 0 and status 2 grays
            // the button.
            if (count == 0) {
                status = STATUS_RIGHT_TOP;
            } else if (count > 0) {
                status = STATUS_LEFT_RIGHT;
            }

            updateReadButton(status);
            updateDeleteColor(stage);

        }
    }

    /**
     * Animates one row out over 400 ms by sliding it left by its own width, flattening it
     * vertically and fading it. Invisible or null views are ignored.
     */
    public void dismissItem(final View view) {
        if (view == null) {
            return;
        }

        if (view.getVisibility() != View.VISIBLE) {
            return;
        }

        ObjectAnimator translateAnim = ObjectAnimator.ofFloat(view, "translationX", view.getTranslationX(), view.getTranslationX() - view.getWidth());
        ObjectAnimator scaleAnim = ObjectAnimator.ofFloat(view, "scaleY", 1.0f, 0f);
        ObjectAnimator fadeAnim = ObjectAnimator.ofFloat(view, "alpha", 1.0f, 0f);

        AnimatorSet set = new AnimatorSet();
        set.play(translateAnim).with(scaleAnim).with(fadeAnim);
        set.setDuration(400).start();

        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                // When the exit ends, a zero-duration set puts translation, scale and alpha back,
                // so the same row View looks normal again when the list later rebinds it.
                AnimatorSet set = new AnimatorSet();
                ObjectAnimator translateAnim = ObjectAnimator.ofFloat(view, "translationX", view.getTranslationX(), view.getTranslationX() + view.getWidth());
                ObjectAnimator scaleAnim = ObjectAnimator.ofFloat(view, "scaleY", 0f, 1f);
                ObjectAnimator fadeAnim = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);

                set.play(translateAnim).with(scaleAnim).with(fadeAnim);
                set.setDuration(0).start();
            }
        });
    }

    /**
     * Only stages 0 (gray) and 1 (red) change the color; any other value leaves the current color
     * in place.
     */
    public void updateDeleteColor(int stage) {
        switch (stage) {
            case STATUS_LEFT_TOP:
                if (deleteButton != null) {
                    ((TextView) deleteButton).setTextColor(ResourceUtil.getcolor(activity, "notice_center_bottom_delete_gray"));
                }
                break;
            case STATUS_LEFT_RIGHT:
                if (deleteButton != null) {
                    ((TextView) deleteButton).setTextColor(ResourceUtil.getcolor(activity, "notice_center_bottom_delete_red"));
                }
                break;
        }
    }

    /**
     * Delete acts only in stage 1, set by refreshSelection once at least one row is checked; in
     * stage 0 the tap is ignored.
     */
    public void deleteIfReady() {
        switch (stage) {
            case STATUS_LEFT_TOP:
                break;
            case STATUS_LEFT_RIGHT:
                removeSelectedItems();
                break;
        }
    }

    /**
     * Animates the checked rows that are on screen, then removes every checked item from the
     * adapter after 400 ms, the length of dismissItem. Checked rows that are scrolled off screen
     * are removed without animation.
     */
    public void removeSelectedItems() {
        if (adapter == null || listView == null) {
            return;
        }
        // ListView children cover only the visible range, so the child for adapter position j sits
        // at index j - first. For example, with first = 5, item 7 is child 2.
        int first = ((ListView) listView).getFirstVisiblePosition();
        int last = ((ListView) listView).getLastVisiblePosition();

        Log.d(TAG, "first = " + first + ", last = " + last);

        List<NoticeItem> items = adapter.getItems();

        for (int j = 0; j < items.size(); j++) {
            Log.d(TAG, "list = " + j + ", __" + items.get(j).isChecked());
            if (j >= first && j <= last && items.get(j).isChecked()) {
                Log.d(TAG, "first = " + first + ", last = " + last + ", i = " + j);
                View view = ((ListView) listView).getChildAt(j - first);
                if (view != null && view.getVisibility() == View.VISIBLE) {
                    dismissItem(view);
                }
            }
        }

        if (adapter != null) {
            // The delay gives dismissItem time to finish before the data changes under the
            // animated rows.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    adapter.removeChecked();
                    // Leaving edit mode here also recomputes the read state and resets delete to
                    // gray through animateSlideY.
                    toggleEditMode();
                    if (updateListener != null) {
                        updateListener.onUpdate();
                    }

                    // If nothing is left, the empty-state view replaces the list.
                    if (adapter.getItems().size() == 0) {
                        if (noInfoView != null && slideView != null) {
                            noInfoView.setVisibility(View.VISIBLE);
                            slideView.setVisibility(View.GONE);
                        }
                    }
                }
            }, 400);
        }
    }

    /**
     * Shrinks switchView to 20 percent over 150 ms, swaps which of the two views is visible while
     * it is small, and then grows it back over another 150 ms.
     */
    public void switchViews(final View hideView, final View showView) {
        ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(switchView, "scaleX", 1.0f, 0.2f);
        ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(switchView, "scaleY", 1.0f, 0.2f);

        AnimatorSet set = new AnimatorSet();
        set.play(scaleXAnim).with(scaleYAnim);
        set.setDuration(150).start();

        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The swap runs in the end callback, so editButton is still visible for the first
                // 150 ms. toggleEditMode's visibility test depends on that timing, and the
                // animating flag blocks a second toggle in that window.
                hideView.setVisibility(View.GONE);
                showView.setVisibility(View.VISIBLE);

                ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(switchView, "scaleX", 0.2f, 1.0f);
                ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(switchView, "scaleY", 0.2f, 1.0f);
                AnimatorSet set = new AnimatorSet();
                set.play(scaleXAnim).with(scaleYAnim);

                set.setDuration(150).start();

                set.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                    }
                });
            }
        });
    }

    /**
     * A gone edit button means edit mode is on, so back leaves edit mode; otherwise back closes
     * the activity.
     */
    public void exitOrCollapse() {
        if (editButton != null && editButton.getVisibility() == View.GONE) {
            toggleEditMode();
        } else {
            activity.finish();
        }
    }

    /**
     * Returns null only when no adapter exists yet. Otherwise it returns a new list, empty if
     * nothing is checked, in adapter order.
     */
    public List<NoticeItem> getCheckedItems() {
        if (adapter == null) {
            return null;
        }

        List<NoticeItem> items = adapter.getItems();
        List<NoticeItem> checkedItems = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isChecked()) {
                checkedItems.add(items.get(i));
            }
        }
        return checkedItems;
    }

    /**
     * Each message's data is a JSON array, and only its first object is read. The "msg" object
     * supplies title and content for every known type, and the per-type branches add the url,
     * size, md5, version, tail and target activity fields. Any exception inside is caught, such as
     * a missing "msg" that leaves msg null. The item then keeps only the read flag, type and the
     * fields set after the try block.
     */
    public NoticeItem buildNoticeItem(RawMessage message) {
        NoticeItem noticeItem = new NoticeItem();

        // Only a stored read value of exactly 1 counts as read.
        noticeItem.setRead((message.getRead() == 1));
        noticeItem.setType(message.getType());

        int id = message.getId();
        String data = message.getData();

        Log.d(TAG, "data = " + data + "," + "type = " + message.getType());

        // An empty or null data string skips parsing, leaving title and content unset.
        if (!TextUtils.isEmpty(data)) {
            try {
                if (TextUtils.equals(message.getType(), PushMessage.TYPE_MEMBERSHIP)) {
                    JSONArray array = new JSONArray(data);
                    JSONObject json = array.getJSONObject(0);
                    Log.d(TAG, "jsonObject = " + json.toString());

                    String memberShipDue = json.optString("memberShipDue");
                    JSONObject msg = json.optJSONObject("msg");
                    String title = msg.optString("title");
                    String content = msg.optString("content");

                    noticeItem.setJson(json);
                    noticeItem.setTitle(title);
                    // The remaining-time string resource is used as a format pattern with
                    // memberShipDue as its argument, and the result is appended straight after the
                    // content.
                    noticeItem.setContent(content + String.format(ResourceUtil.getString(activity, "remain_time"), memberShipDue));

                } else if (TextUtils.equals(message.getType(), PushMessage.TYPE_ACTIVITY)) {

                    JSONArray array = new JSONArray(data);
                    JSONObject json = array.getJSONObject(0);
                    String url = json.optString("url");

                    JSONObject msg = json.optJSONObject("msg");
                    String title = msg.optString("title");
                    String content = msg.optString("content");

                    noticeItem.setJson(json);
                    noticeItem.setTitle(title);
                    noticeItem.setContent(content);
                    noticeItem.setUrl(url);

                    String targetActivity = json.optString("targetActivity");
                    Log.d(TAG, "targetActivity = " + targetActivity);

                    noticeItem.setTargetActivity(targetActivity);

                } else if (TextUtils.equals(message.getType(), PushMessage.TYPE_UPDATE)) {
                    JSONArray array = new JSONArray(data);
                    JSONObject json = array.getJSONObject(0);
                    String url = json.optString("url");

                    String size = json.optString("size");
                    String md5 = json.optString("md5");
                    String verCode = json.optString("verCode");
                    String verName = json.optString("verName");

                    noticeItem.setJson(json);
                    noticeItem.setUrl(url);
                    noticeItem.setSize(size);
                    noticeItem.setMd5(md5);

                    noticeItem.setVerCode(verCode);
                    noticeItem.setVerName(verName);

                    JSONObject msg = json.optJSONObject("msg");
                    String title = msg.optString("title");
                    String content = msg.optString("content");

                    noticeItem.setTitle(title);
                    noticeItem.setContent(content);

                } else if (TextUtils.equals(message.getType(), PushMessage.TYPE_LINK)) {
                    JSONArray array = new JSONArray(data);
                    JSONObject json = array.getJSONObject(0);
                    String url = json.optString("url");

                    JSONObject msg = json.optJSONObject("msg");
                    String title = msg.optString("title");
                    String content = msg.optString("content");

                    noticeItem.setJson(json);
                    noticeItem.setTitle(title);
                    noticeItem.setContent(content);
                    noticeItem.setUrl(url);

                } else if (TextUtils.equals(message.getType(), PushMessage.TYPE_TAIL)
                        || TextUtils.equals(message.getType(), PushMessage.TYPE_TAIL_ALT)) {
                    JSONArray array = new JSONArray(data);
                    JSONObject json = array.getJSONObject(0);

                    JSONObject msg = json.optJSONObject("msg");
                    String title = msg.optString("title");
                    String content = msg.optString("content");
                    String tail = msg.optString("tail");

                    noticeItem.setJson(json);
                    noticeItem.setTitle(title);
                    noticeItem.setContent(content);
                    noticeItem.setTail(tail);
                } else if (TextUtils.equals(message.getType(), PushMessage.TYPE_TARGET)) {
                    JSONArray array = new JSONArray(data);
                    JSONObject json = array.getJSONObject(0);

                    JSONObject msg = json.optJSONObject("msg");
                    String title = msg.optString("title");
                    String content = msg.optString("content");
                    String targetActivity = json.optString("targetActivity");

                    Log.d(TAG, "targetActivity = " + targetActivity);

                    noticeItem.setJson(json);
                    noticeItem.setTargetActivity(targetActivity);

                    noticeItem.setTitle(title);
                    noticeItem.setContent(content);

                } else if (TextUtils.equals(message.getType(), PushMessage.TYPE_PLAIN)) {
                    JSONArray array = new JSONArray(data);
                    JSONObject json = array.getJSONObject(0);
                    JSONObject msg = json.optJSONObject("msg");

                    String title = msg.optString("title");
                    String content = msg.optString("content");

                    noticeItem.setJson(json);
                    noticeItem.setTitle(title);
                    noticeItem.setContent(content);
                    // Plain messages always show as read, whatever flag is stored, which matches
                    // handlePushIntent marking them read as it inserts them.
                    noticeItem.setRead(true);
                } else if (TextUtils.equals(message.getType(), PushMessage.TYPE_JUMP)) {
                    JSONArray array = new JSONArray(data);
                    JSONObject json = array.getJSONObject(0);

                    JSONObject msg = json.optJSONObject("msg");
                    String title = msg.optString("title");
                    String content = msg.optString("content");
                    String targetActivity = json.optString("targetActivity");

                    noticeItem.setJson(json);
                    noticeItem.setTargetActivity(targetActivity);

                    noticeItem.setTitle(title);
                    noticeItem.setContent(content);
                } else {
                    // Unknown types are only logged and still become an item with the common
                    // fields below.
                    Log.d(TAG, "type = " + message.getType());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // These fields are set outside the try block, so even an item whose data failed to parse
        // gets its id, date, show flag and time.
        noticeItem.setId(id);
        noticeItem.setDate(formatDate(message.getTime()));
        noticeItem.setShow(message.getShow());
        noticeItem.setTime(message.getTime());

        return noticeItem;
    }

    /**
     * The stored time is in seconds, and appending "000" turns it into milliseconds without
     * arithmetic; "12" becomes 12000 ms, for example. A null or non-numeric value leaves s at 0,
     * so the epoch instant is formatted instead.
     */
    public String formatDate(String time) {
        long s = 0;
        try {
            s = Long.parseLong(time + "000");
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        // The pattern uses the default locale and time zone, so the same seconds value can show a
        // different day on devices in different zones.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
        Date d = new Date(s);
        return sdf.format(d);
    }

    /**
     * 通知刚点击的item
     *
     * @param item
     */
    public void notifyItemSelected(NoticeItem item) {
        if (selectListener != null) {
            selectListener.onItemSelected(item);
        }
    }

    /**
     * Each clickable view carries its case number as a tag under ViewHelper's key, set in
     * bindViews. Tag 7, on the bottom bar, has no case, so taps on the bar's background do
     * nothing.
     */
    @Override
    public void onClick(View v) {
        int key = Integer.parseInt(v.getTag(ViewHelper.getKeyOnClick()).toString());
        switch (key) {
            case 1:// 返回
                activity.getIntent();
                handleBackAction();
                break;
            case 4:// 全标记为已读
                toggleSelectAll();
                break;
            case 5:// 删除
                deleteIfReady();
                break;
            case 6: //编辑状态
                // Items only block editing after a load produced an empty list; if noticeItems is
                // still null, editing is allowed.
                if (noticeItems != null && noticeItems.size() == 0) {
                    showToast(activity, ResourceUtil.getString(activity, "current_no_informations_for_edit"));
                    return;
                }
                toggleEditMode();
                break;
        }
    }

    /**
     * Runs the read action chosen by status. Both active cases also leave edit mode, while status
     * 2 ignores the tap and stays in edit mode.
     */
    public void toggleSelectAll() {
        switch (status) {
            case STATUS_LEFT_TOP:
                if (adapter != null) {
                    adapter.markAllRead();
                }
                toggleEditMode();
                break;
            case STATUS_RIGHT_TOP:
                break;
            case STATUS_LEFT_RIGHT:
                if (adapter != null) {
                    adapter.markCheckedRead();
                }
                toggleEditMode();
                break;
        }
    }

    public void setSelectListener(ItemSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    /**
     * In edit mode, a tap flips the row's CheckBox to the opposite of the item's stored checked
     * state, and refreshSelection then reads the checked state from the adapter's items. Outside
     * edit mode the tapped item is reported to the listener and then marked read.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (editMode) {
            if (adapter == null) {
                return;
            }
            CheckBox cb = view.findViewById(ResourceUtil.getId(activity, "cb_box"));
            cb.setChecked(!adapter.getItems().get(position).isChecked());
            refreshSelection();

        } else {
            if (adapter != null) {
                List<NoticeItem> items = adapter.getItems();
                // The bounds check skips taps whose position is past the end of the adapter's
                // items, such as a header or footer row.
                if (position < items.size()) {
                    NoticeItem item = items.get(position);
                    notifyItemSelected(item);
                    adapter.markRead(item);
                }
            }
        }
    }

    /**
     * Each call starts a fresh load, and the adapter is rebuilt only when at least one message
     * comes back. If no messages arrive, the old adapter stays, but noticeItems is already a new
     * empty list.
     */
    public void loadData() {
        if (listView == null) {
            return;
        }

        // initListView runs before the click listener and adapter are set, so subclasses can
        // prepare the ListView first.
        initListView();

        ((ListView) listView).setOnItemClickListener(this);
        noticeItems = new ArrayList<>();

        MessageLoader loader = MessageLoader.getInstance();
        loader.load(activity, new MessageLoader.LoadCallback() {
            @Override
            public void onLoaded(List<RawMessage> messages) {
                // Hidden messages are skipped, so if every message is hidden the adapter is built
                // over an empty list and the empty-state view is left as it was.
                if (messages != null && messages.size() > 0) {
                    for (int i = 0; i < messages.size(); i++) {
                        RawMessage message = messages.get(i);
                        // 跳过显示
                        if (TextUtils.equals(message.getType(), PushMessage.TYPE_HIDDEN)) {
                            continue;
                        }
                        NoticeItem item = buildNoticeItem(message);
                        noticeItems.add(item);
                    }

                    adapter = new NoticeAdapter(activity, noticeItems);
                    ((ListView) listView).setAdapter(adapter);
                    // The list is revealed only when there are items; the reverse switch to the
                    // empty view happens only in removeSelectedItems.
                    if (noticeItems.size() > 0) {
                        // 展示view
                        if (noInfoView != null && slideView != null) {
                            noInfoView.setVisibility(View.GONE);
                            slideView.setVisibility(View.VISIBLE);
                        }
                    }
                    // onLoadFinished is called on both branches, so subclasses are told about
                    // every load, empty or not.
                    onLoadFinished();
                } else {
                    onLoadFinished();
                }
            }
        });
    }

    /**
     * The tag strings passed to setOnclick are the keys that onClick parses. Views looked up by
     * name may be null, and most users of these fields check for that.
     */
    public void bindViews() {
        backButton = ViewHelper.findViewById("iv_back", layoutView);
        ViewHelper.setOnclick(backButton, this, "1");
        editButton = ViewHelper.findViewById("iv_edit", layoutView);
        cancelButton = ViewHelper.findViewById("tv_cancel", layoutView);
        noInfoView = ViewHelper.findViewById("ll_no_info", layoutView);
        listView = ViewHelper.findViewById("lv_info", layoutView);
        readButton = ViewHelper.findViewById("tv_has_read", layoutView);
        ViewHelper.setOnclick(readButton, this, "4");
        deleteButton = ViewHelper.findViewById("tv_delete", layoutView);
        ViewHelper.setOnclick(deleteButton, this, "5");
        switchView = ViewHelper.findViewById("fl_switch", layoutView);
        ViewHelper.setOnclick(switchView, this, "6");
        bottomBar = ViewHelper.findViewById("rl_bottom_bar", layoutView);
        ViewHelper.setOnclick(bottomBar, this, "7");
        slideView = ViewHelper.findViewById("sl_view", layoutView);
    }

    /**
     * Built once on listView and reused like the Y slider. It does not touch the animating flag,
     * which the Y slide alone controls.
     */
    public void animateSlideX(float start, float end) {
        if (slideXAnimator == null) {
            slideXAnimator = ObjectAnimator.ofFloat(listView, "translationX", start, end);
        } else {
            slideXAnimator.setFloatValues(start, end);
        }
        slideXAnimator.setDuration(300);
        slideXAnimator.start();
    }

    /**
     * When the screen was opened from a push while the app was not in the foreground, the
     * subclass's target activity is started before this screen exits or collapses. Otherwise back
     * only exits or collapses.
     */
    public void handleBackAction() {
        Intent intent = activity.getIntent();
        if (intent != null && "pushJar".equals(intent.getStringExtra("from"))) {
            if (!intent.getBooleanExtra("foreground", false)) {
                Intent target = new Intent(activity, getTargetClass());
                activity.startActivity(target);
                exitOrCollapse();
            } else {
                exitOrCollapse();
            }
        } else {
            exitOrCollapse();
        }
    }

    /**
     * The order matters: the layout must be set before bindViews looks up views. handlePushIntent
     * runs before loadData so that any message it inserts is already stored when loading starts.
     */
    public void attach(Activity activity) {
        this.activity = activity;
        // 布局文件假定为activity_information_center.xml文件
        layoutView = ResourceUtil.getLayout(activity, "activity_information_center");
        activity.setContentView(layoutView);

        handlePushIntent(activity.getIntent());

        // If the layout resource cannot be resolved, no views are bound and nothing is loaded.
        if (layoutView != null) {
            bindViews();
            loadData();
        }
    }

    /**
     * Handles a push delivered to an already-running screen the same way as at start, then reloads
     * the list so the new message appears.
     */
    public void onNewIntent(Intent intent) {
        handlePushIntent(intent);
        loadData();
    }

    /**
     * Statuses 0 and 1 differ only in label ("mark all read" versus "mark read"). Status 2 keeps
     * the "mark read" label but uses the gray color also used for the inactive delete button.
     */
    public void updateReadButton(int status) {
        switch (status) {
            case STATUS_LEFT_TOP:
                if (readButton != null) {
                    ((TextView) readButton).setText(ResourceUtil.getString(activity, "all_has_read"));
                    ((TextView) readButton).setTextColor(ResourceUtil.getcolor(activity, "notice_center_bottom_read"));
                }
                break;
            case STATUS_LEFT_RIGHT:
                if (readButton != null) {
                    ((TextView) readButton).setText(ResourceUtil.getString(activity, "has_read"));
                    ((TextView) readButton).setTextColor(ResourceUtil.getcolor(activity, "notice_center_bottom_read"));
                }
                break;
            case STATUS_RIGHT_TOP:
                if (readButton != null) {
                    ((TextView) readButton).setText(ResourceUtil.getString(activity, "has_read"));
                    ((TextView) readButton).setTextColor(ResourceUtil.getcolor(activity, "notice_center_bottom_delete_gray"));
                }
                break;
        }
    }

    public void setUpdateListener(OnUpdateListener updateListener) {
        this.updateListener = updateListener;
    }

    /**
     * Called after checked items are removed, so the host can react to the changed message list.
     */
    public interface OnUpdateListener {
        void onUpdate();
    }

    /**
     * Activity started from handleBackAction when a push opened this screen while the app was not
     * in the foreground.
     */
    public abstract Class getTargetClass();

    /**
     * Called at the start of each loadData, before the item click listener and adapter are
     * attached.
     */
    public abstract void initListView();

    /**
     * Called when each load completes, whether or not any messages were returned.
     */
    public abstract void onLoadFinished();

    /**
     * Used to tell the user there is nothing to edit when the loaded list is empty.
     */
    public abstract void showToast(Context context, String text);
}
