/*
 * Lets the user view and edit a profile of sex, birthday, province and city, and job, then uploads
 * it and saves it locally. onCreate loads the saved values from the USERINFO preferences into an
 * initial snapshot and a working copy. Each row's click opens a dialog whose callback changes only
 * the working copy and its text view. Commit requires every field to be set, then compares working
 * and initial values; only when something differs does it build a JSON body, encrypt it with AES
 * and post it. The network callback passes the outcome to the handler as message 14 or 15: 14
 * persists the working copy, and both show a toast and finish.
 */
package com.galtenor.kxqp.user;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtenor.dualaid.util.enc.AES;
import com.galtenor.dualaid.uuu.AccountPrefsUtil;
import com.galtenor.kxqp.ui.BaseActivity;
import com.galtenor.kxqp.ui.view.WheelView;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.OkNetUtil;
import com.galtenor.kxqp.util.WheelDialogUtil;
import com.galtenor.kxqp.util.ColorUtil;
import com.galtenor.kxqp.util.ToastUtil;
import com.welrilio.wfx.R;
import com.welrilio.wfx.app.AppMessageUtils;
import com.welrilio.wfx.tae78mti.apkinfo.DualaidApkInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every click listener in the layout is this activity itself; onClick tells the views apart by the
 * integer tag set in initViews, not by view id.
 */
public class UserInfoTaskActivity extends BaseActivity implements View.OnClickListener {

    private Context context;

    private ImageView backButton;
    private RelativeLayout sexLayout;
    private RelativeLayout birthdayLayout;
    private RelativeLayout cityLayout;
    private RelativeLayout jobLayout;

    private TextView sexText;
    private TextView birthdayText;
    private TextView cityText;
    private TextView jobText;
    private TextView commitText;

    /**
     * One preferences file serves both the load in initData and the save in the handler, so a
     * successful save is read back the next time this screen opens.
     */
    private SharedPreferences userPrefs;

    //在生日选择器中，使用的年份、月份、天数值
    private int birthYear = 1995;
    /**
     * Kept 1-based, as the user sees it; it is converted to the 0-based month DatePickerDialog
     * expects only when the picker is opened.
     */
    private int birthMonth = 1;
    private int birthDay = 1;

    //以下为需要使用的用户信息数据
    private int sex; //性别
    private String birthday; //生日 格式为 年份年月份月日期日
    private WheelView.Item selectedProvince;
    private WheelView.Item selectedCity;
    private WheelView.Item selectedJob;

    /**
     * Snapshot of the values loaded at start; isInfoChanged compares the working fields against
     * these to decide whether an upload is needed at all.
     */
    private int initialSex;
    private String initialBirthday;
    private WheelView.Item initialProvince;
    private WheelView.Item initialCity;
    private WheelView.Item initialJob;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.zm4);
        initViews();
        // From API 11 the file is opened with MODE_MULTI_PROCESS, which makes the platform reload
        // it if another process has written it; older versions fall back to MODE_PRIVATE.
        userPrefs = getSharedPreferences("USERINFO", Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
        // Must follow initViews, because initData writes straight into the text views found there.
        initData();
    }

    //初始化控件
    private void initViews() {
        backButton = findViewById(R.id.iv_back);
        sexLayout = findViewById(R.id.rl_user_sex);
        birthdayLayout = findViewById(R.id.rl_user_birthday);
        cityLayout = findViewById(R.id.rl_user_city);
        jobLayout = findViewById(R.id.rl_user_job);
        sexText = findViewById(R.id.tv_user_sex);
        birthdayText = findViewById(R.id.tv_user_birthday);
        cityText = findViewById(R.id.tv_user_city);
        jobText = findViewById(R.id.tv_user_job);
        commitText = findViewById(R.id.tv_commit);

        backButton.setOnClickListener(this);
        sexLayout.setOnClickListener(this);
        birthdayLayout.setOnClickListener(this);
        cityLayout.setOnClickListener(this);
        jobLayout.setOnClickListener(this);
        commitText.setOnClickListener(this);

        // These tags 0 to 5 are the case values of the switch in onClick; a new clickable row
        // needs both a tag here and a matching case there.
        backButton.setTag(0);
        sexLayout.setTag(1);
        birthdayLayout.setTag(2);
        cityLayout.setTag(3);
        jobLayout.setTag(4);
        commitText.setTag(5);
    }

    //初始化数据
    private void initData() {
        // A field never saved comes back through AccountPrefsUtil. The result only passes through TextUtils
        // and string concatenation here, so no null check is made.
        initialSex = AccountPrefsUtil.getInstance().getInt(userPrefs, CommonData.USER_SEX);
        initialBirthday = AccountPrefsUtil.getInstance().getString(userPrefs, CommonData.USER_BIRTHDAY);
        String province = AccountPrefsUtil.getInstance().getString(userPrefs, CommonData.USER_PROVINCE);
        String city = AccountPrefsUtil.getInstance().getString(userPrefs, CommonData.USER_CITY);
        String job = AccountPrefsUtil.getInstance().getString(userPrefs, CommonData.USER_JOB);

        // Only names are stored in preferences, so each snapshot item is rebuilt from a stored
        // string with a fixed type tag.
        initialProvince = new WheelView.Item("province", "", province);
        initialCity = new WheelView.Item("city", "", city);
        initialJob = new WheelView.Item("job", "", job);

        // The working copy starts equal to the snapshot, so isInfoChanged stays false until a
        // dialog callback replaces one of these fields.
        sex = initialSex;
        birthday = initialBirthday;
        selectedProvince = new WheelView.Item(initialProvince);
        selectedCity = new WheelView.Item(initialCity);
        selectedJob = new WheelView.Item(initialJob);

        updateSexText(sex);
        birthdayText.setText(birthday);
        // Province and city names are joined with no separator, so "A" and "B" display as "AB".
        cityText.setText(selectedProvince.name + selectedCity.name);
        jobText.setText(selectedJob.name);

        //年份为第一个“年”之前的字符、月份为"年"与"月"之间的字符，日期为"月"和"日"之间的字符
        if (!TextUtils.isEmpty(birthday)) {
            int year = birthday.indexOf("年");
            int month = birthday.indexOf("月");
            int day = birthday.indexOf("日");
            // Worked example for "1995年3月7日": the markers sit at indexes 4, 6 and 8, so 6 > 5 and
            // 8 > 7 pass and the fields become 1995, 3 and 7. A missing marker gives -1 and keeps
            // the defaults 1995/1/1; non-digit text between markers makes Integer.valueOf throw.
            if (year > 0 && month > year + 1 && day > month + 1) {
                birthYear = Integer.valueOf(birthday.substring(0, year));
                birthMonth = Integer.valueOf(birthday.substring(year + 1, month));
                birthDay = Integer.valueOf(birthday.substring(month + 1, day));
            }
        }
    }

    //根据性别值，设置性别的文本
    private void updateSexText(int sex) {
        String text = "";
        // Value 0 means nothing chosen yet, and it and any value other than 1 or 2 leave the text
        // empty.
        switch (sex) {
            case 0: //默认未选择
                break;
            case 1: //男
                text = ColorUtil.getString(context, R.string.person_man);
                break;
            case 2: //女
                text = ColorUtil.getString(context, R.string.person_woman);
                break;
            default: //其他
                break;
        }
        sexText.setText(text);
    }
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View view) {
        int tag = (int)view.getTag();
        switch (tag) {
            case 0: //返回
                finish();
                break;
            case 1: //性别
                showSexDialog();
                break;
            case 2: //生日
                showBirthdayDialog();
                break;
            case 3: //地市
                showCityDialog();
                break;
            case 4: //职业
                showJobDialog();
                break;
            case 5: //提交
                commitUserInfo();
                break;
        }
    }

    private void showSexDialog() {
        // The custom layout is set on the window only after show(), because AlertDialog installs
        // its own content when first shown and would replace anything set earlier.
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.setView(LayoutInflater.from(context).inflate(R.layout.ag3,null));
        dialog.show();
        dialog.getWindow().setContentView(R.layout.ag3);
        // 设置软键盘的显示状态
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        //男
        TextView manView = dialog.findViewById(R.id.tv_man);
        manView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = ColorUtil.getString(context, R.string.person_man);
                // sex is updated only when the string resource resolves to non-empty text, so the
                // stored value and the displayed text change together.
                if (!TextUtils.isEmpty(text)) {
                    sexText.setText(text);
                    sex = 1;
                }
                dialog.dismiss();
            }
        });
        //女
        TextView woManView = dialog.findViewById(R.id.tv_woman);
        woManView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = ColorUtil.getString(context, R.string.person_woman);
                if (!TextUtils.isEmpty(text)) {
                    sexText.setText(text);
                    sex = 2;
                }
                dialog.dismiss();
            }
        });
        //字体颜色
        if (sex != 2) {
            woManView.setTextColor(ColorUtil.getColor(context, R.color.sex_default));
        }
        if (sex != 1) {
            manView.setTextColor(ColorUtil.getColor(context, R.color.sex_default));
        }
    }

    private void showBirthdayDialog() {
        // DatePickerDialog months are 0-based, so it is seeded with birthMonth - 1 and the
        // callback adds 1 back. Picking 7 March 2001 gives month 2, text "2001年3月7日", and
        // birthMonth 3, the same format initData parses.
        new DatePickerDialog(context, DatePickerDialog.THEME_HOLO_LIGHT, new DatePickerDialog.OnDateSetListener() {
            // 绑定监听器
            @Override
            public void onDateSet(DatePicker view, int year, int month,
                                  int dayOfMonth) {
                String time = String.valueOf(year) + "年" + String.valueOf(month + 1) + "月" + String.valueOf(dayOfMonth) + "日";
                birthdayText.setText(time);
                Calendar.getInstance().get(Calendar.YEAR);

                //记录服务器参数
                birthday = time;
                birthYear = year;
                birthMonth = month + 1;
                birthDay = dayOfMonth;
            }
        }, birthYear, birthMonth - 1, birthDay).show();
    }

    /**
     * Shared by the city and job dialogs and loaded lazily; an empty result is not kept, so the
     * next click tries to load it again.
     */
    private String configJson;
    private void showCityDialog() {
        if (TextUtils.isEmpty(configJson)) {
            configJson = WheelDialogUtil.getUserInfoConfig(context);
        }
        if (TextUtils.isEmpty(configJson)) {
            return;
        }
        // Expects an "address" array of objects holding pid, area and a "city" array of cid/cname
        // objects; each province maps to its own list of cities.
        final Map<WheelView.Item, List<WheelView.Item>> provinceCity = new HashMap<>();
        try {
            JSONObject json = new JSONObject(configJson);
            JSONArray addersArray = json.optJSONArray("address");
            // optJSONArray returns null when "address" is absent, and getJSONArray throws when a
            // province has no "city"; either way the catch below swallows it and no dialog
            // appears.
            for (int i = 0;i < addersArray.length();i++) {
                JSONObject adderObject = addersArray.optJSONObject(i);
                WheelView.Item province = new WheelView.Item();
                province.type = "province";
                province.id = adderObject.optString("pid");
                province.name = adderObject.optString("area");
                List<WheelView.Item> cityList = new ArrayList<>();
                JSONArray cityArray = adderObject.getJSONArray("city");
                for (int j = 0; j < cityArray.length(); j++) {
                    JSONObject cityObject = cityArray.getJSONObject(j);
                    WheelView.Item city = new WheelView.Item();
                    city.type = "city";
                    city.id = cityObject.optString("cid");
                    city.name = cityObject.optString("cname");
                    cityList.add(city);
                }
                //将省份对象和所属城市数据放入provinceCity
                provinceCity.put(province, cityList);
            }

            // With no provinces parsed, the dialog is not shown and the selection stays unchanged.
            if (provinceCity.size() == 0) {
                return;
            }

            WheelDialogUtil.showProvinceCityDialog(context, provinceCity, new WheelDialogUtil.OnWheelClickListener() {
                @Override
                public void onClickRight(Dialog dialog, WheelView.Item... data) {
                    dialog.dismiss();
                    Log.d("UserInfoTaskActivity", "clickRight: ");
                    String province = "";
                    String city = "";
                    // Items returned by the wheel are sorted by their type field; only a type that
                    // is present overwrites its selection, so a result without a city keeps the
                    // previous city.
                    for (int i = 0;i < data.length;i++) {
                        if ("province".equals(data[i].type)) {
                            province = data[i].name;
                            selectedProvince = data[i];
                        } else if ("city".equals(data[i].type)) {
                            city = data[i].name;
                            selectedCity = data[i];
                        }
                    }
                    // The label is replaced only when at least one name is non-empty, so an empty
                    // result leaves the old text.
                    if (!TextUtils.isEmpty(province + city)) {
                        cityText.setText(province + city);
                    }
                }

                @Override
                public void onClickLeft(Dialog dialog) {
                    dialog.dismiss();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showJobDialog() {
        if (TextUtils.isEmpty(configJson)) {
            configJson = WheelDialogUtil.getUserInfoConfig(context);
        }
        if (TextUtils.isEmpty(configJson)) {
            return;
        }
        try {
            JSONObject json = new JSONObject(configJson);
            // Expects a "job" array of objects with id and jname; a missing array or a non-object
            // entry throws into the catch and no dialog is shown.
            JSONArray jobArray = json.optJSONArray("job");
            List<WheelView.Item> jobList = new ArrayList<>();
            for (int i = 0;i < jobArray.length();i++) {
                JSONObject jobObject = jobArray.getJSONObject(i);
                WheelView.Item job = new WheelView.Item();
                job.type = "job";
                job.id = jobObject.optString("id");
                job.name = jobObject.optString("jname");
                jobList.add(job);
            }
            // An empty job list shows no dialog and leaves the current job untouched.
            if (jobList.size() == 0) {
                return;
            }
            WheelDialogUtil.showSingleWheelDialog(context, jobList, new WheelDialogUtil.OnWheelClickListener() {
                @Override
                public void onClickRight(Dialog dialog, WheelView.Item... data) {
                    dialog.dismiss();
                    for (int i = 0;i < data.length;i++) {
                        if ("job".equals(data[i].type)) {
                            jobText.setText(data[i].name);
                            selectedJob = data[i];
                        }
                    }
                }

                @Override
                public void onClickLeft(Dialog dialog) {
                    dialog.dismiss();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Created during construction on the main thread, so its messages are handled there whatever
     * thread the network callback runs on; the prefs writes, toast and finish therefore run on the
     * UI thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 14 marks a save the server accepted, 15 any failure; other codes are ignored.
            switch (msg.what) {
                case 14: //提交成功
                    AccountPrefsUtil prefsUtil = AccountPrefsUtil.getInstance();
                    // Only the working copy is saved, and only item names, not ids, matching what
                    // initData reads back.
                    prefsUtil.putInt(userPrefs, CommonData.USER_SEX, sex);
                    prefsUtil.putString(userPrefs, CommonData.USER_BIRTHDAY, birthday);
                    if (selectedProvince != null) {
                        Log.d("UserInfoTaskActivity", "handleMessage: province:" + selectedProvince.name);
                        prefsUtil.putString(userPrefs, CommonData.USER_PROVINCE, selectedProvince.name);
                    }
                    if (selectedCity != null) {
                        Log.d("UserInfoTaskActivity", "handleMessage: city:" + selectedCity.name);
                        prefsUtil.putString(userPrefs, CommonData.USER_CITY, selectedCity.name);
                    }
                    if (selectedJob != null) {
                        Log.d("UserInfoTaskActivity", "handleMessage: job:" + selectedJob.name);
                        prefsUtil.putString(userPrefs, CommonData.USER_JOB, selectedJob.name);
                    }
                    // The progress dialog is closed before the toast and finish so it is not left
                    // attached to a finishing activity.
                    dismissProgress();
                    String succeedText = ColorUtil.getString(context, R.string.save_changed);
                    ToastUtil.showToast(context, succeedText);
                    finish();
                    break;
                case 15: //提交失败
                    dismissProgress();
                    String failText = ColorUtil.getString(context, R.string.server_exception);
                    ToastUtil.showToast(context, failText);
                    finish();
                    break;
            }
        }
    };

    //判断用户信息是否发生变化
    private boolean isInfoChanged() {
        // Any one of the five fields differing from its snapshot makes the whole result true.
        boolean changed = false;
        if (sex != initialSex) {
            changed = true;
        }
        if (!TextUtils.equals(birthday, initialBirthday)) {
            changed = true;
        }
        if (!WheelView.Item.isSame(selectedProvince, initialProvince)) {
            changed = true;
        }
        if (!WheelView.Item.isSame(selectedCity, initialCity)) {
            changed = true;
        }
        if (!WheelView.Item.isSame(selectedJob, initialJob)) {
            changed = true;
        }
        return changed;
    }

    /**
     * Returns the request body as a JSON string, or "" if building it throws; uploadUserInfo
     * treats "" as a failed save.
     */
    private String buildUserInfoJson() {
        String param = "";
        try {
            AppMessageUtils gameUtil = AppMessageUtils.getInstance();
            JSONObject json = new JSONObject();
            json.put("chid", gameUtil.getChannelId());
            json.put("subchid", gameUtil.getSubChannelId());
            json.put("userName", AccountPrefsUtil.getInstance().getString(userPrefs, "USER_NAME"));
            json.put("nickname", AccountPrefsUtil.getInstance().getString(userPrefs, CommonData.USER_NICKNAME));
            json.put("nickname", AccountPrefsUtil.getInstance().getString(userPrefs, CommonData.USER_NICKNAME));
            json.put("sex", sex);
            json.put("birthday", birthday);
            json.put("headIconUrl", "");
            json.put("phoneNumber", "");
            // The account id is read as an int under the key "USER_ID"; the name comes from
            // "USER_NAME" above.
            json.put("rid", AccountPrefsUtil.getInstance().getInt(userPrefs, "USER_ID"));
            json.put("pid", selectedProvince != null ? selectedProvince.id : "");
            json.put("province", selectedProvince != null ? selectedProvince.name : "");
            json.put("cid", selectedCity != null ? selectedCity.id : "");
            json.put("city", selectedCity != null ? selectedCity.name : "");
            json.put("jid", selectedJob != null ? selectedJob.id : "");
            json.put("job", selectedJob != null ? selectedJob.name : "");
            json.put("vercode", DualaidApkInfo.getCurrentApkVersion(context));
            json.put("vername", DualaidApkInfo.getApkVersionName(context));
            param = json.toString();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("UserInfoTaskActivity", "json exception");
        }
        return param;
    }

    /*进度条弹框*/
    private Dialog progressDialog = null;
    /**
     * Builds the dialog only on first use and reuses it while it exists; the msgId text is set
     * only at creation, so a later call with another message keeps the first text.
     */
    public void showProgress(int msgId) {
        if (progressDialog == null) {
            View view = LayoutInflater.from(this).inflate(R.layout.mn3, null, false);
            ImageView imgView = view.findViewById(R.id.custom_progress_dialog_img);
            imgView.setImageDrawable(getResources().getDrawable(R.drawable.mu1));
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.progress_animator);
            imgView.startAnimation(animation);
            TextView tipView = view.findViewById(R.id.progress_note);
            tipView.setText(msgId);
            progressDialog = new Dialog(this, R.style.custom_dialog_theme);
            progressDialog.getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.ho1));
            progressDialog.setContentView(view);
            // Together with the key listener this keeps the dialog up until dismissProgress is
            // called.
            progressDialog.setCanceledOnTouchOutside(false);
            //拦截返回键，弹框不随返回键关闭
            progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Returning true consumes the back key, so only the handler or commit paths
                    // can close the dialog.
                    return keyCode == KeyEvent.KEYCODE_BACK ? true : false;
                }
            });

            LinearLayout moreInfoLinear = view.findViewById(R.id.ll_more_info);
            ImageView moreInfoImage = view.findViewById(R.id.iv_more_info);
        }
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /*取消进度条弹框*/
    private void dismissProgress() {
        // Clearing the reference makes the next showProgress build a fresh dialog instead of
        // reshowing a cancelled one.
        if (progressDialog != null) {
            progressDialog.cancel();
            progressDialog = null;
        }
    }

    private void commitUserInfo() {
        // All five fields must be filled before anything is sent; this relies on the selected
        // items being non-null, which initData ensures and dialog callbacks keep by assigning only
        // returned items.
        if (sex == 0 || TextUtils.isEmpty(birthday) || TextUtils.isEmpty(selectedProvince.name) || TextUtils.isEmpty(selectedCity.name) || TextUtils.isEmpty(selectedJob.name)) {
            String nullTip = ColorUtil.getString(context, R.string.perfect_all);
            ToastUtil.showToast(context, nullTip);
            return;
        }
        // The progress dialog is shown before the change check, so the unchanged path must dismiss
        // it again before finishing.
        showProgress(R.string.user_info_saving);
        if (isInfoChanged()) {
            uploadUserInfo();
        } else { //用户信息未发生变化
            dismissProgress();
            finish();
        }
    }

    /**
     * 提交用户信息至服务器
     */
    private void uploadUserInfo() {
        final String TAG = "UserInfoTaskActivity";
        String paramJson = buildUserInfoJson();
        // An empty body goes through the same message 15 path as a server failure, so the user
        // sees one failure toast and the screen closes.
        if (TextUtils.isEmpty(paramJson)) {
            Log.d("UserInfoTaskActivity", "param is empty");
            // Removing pending copies first keeps at most one message of each kind queued even if
            // several callbacks report.
            handler.removeMessages(15);
            handler.sendEmptyMessage(15); //交给handler进行toast弹框
            return;
        }

        // The JSON body is AES-encrypted with the shared helper and posted to the configured
        // user-info URL.
        String aesParam = AES.encrypt(paramJson);
        OkNetUtil.getInstance().post(CommonData.userInfoUrl, aesParam, new OkNetUtil.Callback() {
            @Override
            public void onSuccess(String response) {
                if (TextUtils.isEmpty(response)) {
                    Log.d("UserInfoTaskActivity", "server reture is empty");
                    handler.removeMessages(15);
                    handler.sendEmptyMessage(15); //交给handler进行toast弹框
                    return;
                }

                try {
                    JSONObject resJson = new JSONObject(response);
                    // optInt yields 0 when "flag" is missing or not a number, so only an explicit
                    // 1 counts as success.
                    int flag = resJson.optInt("flag");
                    Log.d(TAG, "flag = " + flag);
                    if (flag == 1) { //服务器成功接收，更新本地存储的信息
                        handler.removeMessages(14);
                        handler.sendEmptyMessage(14);
                    } else {
                        handler.removeMessages(15);
                        handler.sendEmptyMessage(15);
                    }
                } catch (JSONException e) {
                    Log.d("UserInfoTaskActivity", "okNet json exception");
                    e.printStackTrace();
                    handler.removeMessages(15);
                    handler.sendEmptyMessage(15);
                }
            }

            @Override
            public void onFailed(String info) {
                Log.d(TAG, "onFailed info = " + info);
                handler.removeMessages(15);
                handler.sendEmptyMessage(15);
            }
        });
    }
}
