/*
 * Shows a contact screen whose list rows are text built from resource strings and stored settings,
 * and turns a tapped row into an action. onCreate fills items and descriptions together: a QQ
 * group row is added only when no http chat URL is enabled, then an email row. onContactClick
 * picks the action by checking which stored name or value the tapped row's text contains, and then
 * dials, joins the QQ group, or opens a mailto intent. phoneName, telephone, qqGroup, email and
 * emailName are set in onCreate and read on every tap.
 */
package com.galtenor.kxqp.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.example.bytedancebi.BiEventBuilder;
import com.welrilio.wfx.app.GameUtil;
import com.galtenor.dualaid.common.SpM;
import com.galtenor.dualaid.uuu.AccountPrefsUtil;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.ImageViewUtil;
import com.galtenor.kxqp.util.ResourceLookupUtil;
import com.welrilio.wfx.R;

import java.util.ArrayList;
import java.util.List;

public class ContactActivity extends BaseActivity {

    private ListView contactList;
    private ContactAdapter adapter;
    private List<String> items;
    private Context context;
    private String phoneName;
    private String emailName;
    private String qqGroupName;
    private String qqGroup;
    private String telephone;
    private String email;
    private SharedPreferences prefs;
    /**
     * Kept parallel to items: each add to items is paired with an add here, because getView reads
     * descriptions.get(position) for every row and a shorter list would throw
     * IndexOutOfBoundsException.
     */
    private List<String> descriptions = new ArrayList<>();

    long[] clickTimes = new long[3];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before setContentView below; Android rejects window features requested after
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        BiEventBuilder.create().put("da_activity", getPageTitle()).put("da_ui_event_name", "onCreate").send("da_ui_activity_event");

        this.context = this;
        prefs = getSharedPreferences("USERINFO", MODE_PRIVATE);
        // The layout is resolved by name at runtime; when this returns null, none of the setup
        // below runs, so the list has no adapter and no tap handler.
        View rootView = ResourceLookupUtil.inflateLayout(context, "lyl_contact");
        if (rootView != null) {
            setContentView(rootView);

            initBackButton();

            TextView textView = findViewById(com.qq.e.R.id.title);
            textView.setOnClickListener(v -> onTitleClick(v));

            items = new ArrayList<>();
            SharedPreferences preferences = getSharedPreferences("appsConfig",
                    MODE_PRIVATE);
            // A non-empty stored tel overrides telephone; otherwise telephone keeps its starting
            // null, and the dial branch in onContactClick does nothing.
            String newTel = preferences.getString("tel", null);
            Log.d("ContactActivity", "telephone = " + newTel);
            descriptions.clear();
            phoneName = getResources().getString(R.string.phone_name);
            if (newTel != null && newTel.length() != 0) {
                telephone = newTel;
            }
            int status = AccountPrefsUtil.getInstance().getInt(prefs, CommonData.USER_STATUS);
            Log.d("ContactActivity", "status = " + status);
            String chatUrl = SpM.getString(context, "customer_service_info",
                    "to_chat_url", "");
            // The chat URL counts only when the switch is on, the stored value is non-empty and it
            // starts with http; the empty default therefore leaves hasChatUrl false and the QQ
            // group row is added.
            boolean hasChatUrl = FeatureSwitch.isChatUrlEnabled()
                    && !TextUtils.isEmpty(chatUrl) && chatUrl.startsWith("http");
            if (!hasChatUrl) {
                String newQQGroup = preferences.getString("qg", null);
                Log.d("ContactActivity", "qq_group = " + newQQGroup);
                // A non-empty stored qg replaces the built-in group number; either way the row is
                // the group name followed by the number.
                if (newQQGroup != null && newQQGroup.length() != 0) {
                    qqGroupName = getResources().getString(R.string.qq_group_name);
                    qqGroup = newQQGroup;
                    items.add(qqGroupName + qqGroup);
                    descriptions.add("");
                } else {
                    qqGroup = getResources().getString(R.string.qq_group);
                    qqGroupName = getResources().getString(R.string.qq_group_name);
                    items.add(qqGroupName + qqGroup);
                    descriptions.add("");
                }
            }
            // The email row is added in every case, so the list has one row when a chat URL is
            // enabled, otherwise two: position 0 is the QQ group and position 1 the email.
            email = getResources().getString(R.string.email);
            emailName = getResources().getString(R.string.email_name);
            items.add(emailName + email);
            descriptions.add("");

            contactList = findViewById(R.id.lv_contact);
            adapter = new ContactAdapter(this, items, descriptions);
            contactList.setAdapter(adapter);
            contactList.setOnItemClickListener((arg0, arg1, arg2, arg3) ->
                    onItemClick(arg0, arg1, arg2, arg3));
        }
    }

    private void onTitleClick(View v) {
        Log.d("ContactActivity", "onClick: BuildConfig.BUILD_LOG_SWITCH = false");
    }

    private void onItemClick(AdapterView arg0, View arg1, int arg2, long arg3) {
        onContactClick(items, arg2);
    }

    /**
     * Matches by substring on the tapped row's text in the order phone name, QQ group number,
     * email name, so a row containing more than one is handled by the first match. Position i must
     * lie inside the list; a null or empty list does nothing, and so does an empty phoneName,
     * before any branch is tried.
     */
    public void onContactClick(List<String> strings, int i) {
        if (strings != null && strings.size() > 0) {
            if (phoneName == null || phoneName.length() <= 0) {
                return;
            }
            if (strings.get(i).toString().contains(phoneName)) {
                if (telephone == null || telephone.length() <= 0) {
                } else {
                    try {
                        // ACTION_DIAL opens the dialer with the number filled in; a failure to
                        // start it is caught and logged.
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri
                                .parse("tel:" + telephone));
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e("ContactActivity", "e:" + e.getLocalizedMessage());
                    }
                }
            } else if ((qqGroup != null)
                    && items.get(i).toString().contains(qqGroup)) {
                // The join key comes from the stored qgk setting, falling back to the qq_group_key
                // resource when it is missing or empty.
                SharedPreferences preferences = getSharedPreferences("appsConfig", MODE_PRIVATE);
                String key = preferences.getString("qgk", null);
                if (key == null || key.length() == 0) {
                    key = getResources().getString(R.string.qq_group_key);
                }
                GameUtil.joinQQGroup(context, key);
            } else if (strings.get(i).toString().contains(emailName)) {
                Log.d("ContactActivity", "email");
                if (TextUtils.isEmpty(email)) {
                    return;
                }
                // ACTION_SENDTO with a mailto URI resolves to mail apps; when none is installed
                // startActivity throws, and the Throwable is logged.
                Intent data = new Intent(Intent.ACTION_SENDTO);
                data.setData(Uri.parse("mailto:" + email));
                try {
                    startActivity(data);
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                    Log.d("ContactActivity", "exception = " + throwable.getMessage());
                }
            }
        }
    }

    // 初始化后退按钮
    private void initBackButton() {
        // Sets the back icon and click handler, then gives the button's parent the
        // add_title_bg_blue drawable looked up by name, but only when that parent is a View.
        ImageButton imageButton = findViewById(R.id.ib_conact_back);
        imageButton.setImageDrawable(getResources().getDrawable(R.drawable.iv7));
        imageButton.setOnClickListener(v -> onBackClick(v));

        //set background
        String backgroudName = "add_title_bg" + "_blue";
        ViewParent viewParent = imageButton.getParent();
        if (viewParent != null && viewParent instanceof View) {
            ImageViewUtil.setBackground(((View) viewParent), ResourceLookupUtil.getDrawable(
                    context, backgroudName), "viewParent");
        }
    }

    // 后退按钮点击响应函数
    private void onBackClick(View v) {
        // The activity is finished first, then the soft keyboard is hidden using the back button's
        // window token.
        ContactActivity.this.finish();
        InputMethodManager imm = (InputMethodManager) getSystemService(
                ContactActivity.this.INPUT_METHOD_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.CUPCAKE) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }

    }

    @Override
    public String getPageTitle() {
        // Also sent as the da_activity value of the onCreate analytics event.
        return "联系我们";
    }


    /**
     * Binds the two parallel lists to rows: the title shows the item at a position and the second
     * line the matching description. Both lists are held by reference, not copied.
     */
    public class ContactAdapter extends BaseAdapter {
        private Context context;
        private List<String> items;
        private List<String> descriptions;

        public ContactAdapter(Context con, List<String> items, List<String> descriptions) {
            this.context = con;
            this.items = items;
            this.descriptions = descriptions;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int arg0) {
            return items.get(arg0);
        }

        @Override
        public View getView(int positon, View view, ViewGroup arg2) {
            ViewHolder holder;
            // A row is inflated only when no recycled view is passed in; its ViewHolder is stored
            // as the tag so recycled rows skip the findViewById lookups.
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.ja7, arg2,
                        false);
                holder = new ViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            holder.title.setText(items.get(positon));
            holder.description.setText(descriptions.get(positon));
            return view;
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        class ViewHolder {
            TextView title, description;

            public ViewHolder(View view) {
                title = view.findViewById(R.id.tv_contact_item);
                description = (TextView) view.findViewById(R.id.tv_contact_item2);
            }
        }
    }
}
