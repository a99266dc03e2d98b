/*
 * Runs a feedback form: the user picks one category from radio buttons built from a string-array
 * resource, enters a contact number and a message, and may attach up to four images. Both text
 * inputs report to this activity's afterTextChanged, which refreshes the submit button state, the
 * contact hint and the character counter. Picked images go into the parallel bitmaps and
 * imagePaths lists, which rebuildPicViews redraws as thumbnails plus an add slot. On submit the
 * fields are checked, a FeedbackInfo is built and handed to FeedbackReporter inside a
 * ThreadUtil.runInBackground task, then the form is cleared and FeedbackRecordActivity opens.
 */
package com.welrilio.wfx.customer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;

import com.example.bytedancebi.BiReport;
import com.galtenor.kxqp.model.FeedbackInfo;
import com.galtenor.kxqp.ui.BaseActivity;
import com.galtenor.kxqp.util.FeedbackUtil;
import com.galtenor.kxqp.util.ThreadUtil;
import com.welrilio.wfx.R;
import com.welrilio.wfx.info.PhoneInfoUser;
import com.welrilio.wfx.core.SdkManager;
import com.galtenor.kxqp.util.LoadingDialog;
import com.welrilio.wfx.core.util.FeedbackReporter;
import com.welrilio.wfx.core.util.ImagePicker;
import com.galtenor.kxqp.util.ToastUtil;
import com.welrilio.wfx.app.launch.DensityUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import font.FontUtil;

public class FeedbackActivity2 extends BaseActivity implements TextWatcher {
    public final String logTag = "FeedbackActivity";
    /**
     * Categories parsed in resource order by initTypeOptions; the first one starts checked.
     */
    public final List<FeedbackTypeItem> typeItems = new ArrayList<>();
    /**
     * The category buttons are added straight to a RelativeLayout, not a RadioGroup, so
     * onTypeChecked keeps only one checked by walking this list.
     */
    public final List<RadioButton> typeButtons = new ArrayList<>();
    public final int maxPics = 4;
    public final int maxSizeBytes = 204800; // 200KB
    public RelativeLayout typeLayout;
    public LinearLayout picListLayout;
    public TextView picNumView, telHintView, wordCountView, submitButton;
    /**
     * Numeric tag of the checked category; -1 means none, which onSubmitClick rejects, and
     * initTypeOptions replaces it with the first entry's tag.
     */
    public int selectedType = -1;
    /**
     * Set to this at the start of onCreate; the view builders below read it, so they must run
     * after that assignment.
     */
    public Context context;
    public EditText addressInput, contentInput;
    public SdkManager sdkManager;
    /**
     * Parallel to imagePaths: index i of both lists is the same picture, so every add and remove
     * touches both at the same index.
     */
    public ArrayList<Bitmap> bitmaps = new ArrayList<>();
    public ArrayList<String> imagePaths = new ArrayList<>();

    private void closeActivity(View view) {
        finish();
        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Text colors come from initTypeOptions. Unchecking the other buttons fires this listener for
     * each of them with isChecked false, which resets their color, so only the new choice stays
     * highlighted.
     */
    private void onTypeChecked(int selectedColor, int unselectedColor, CompoundButton button, boolean isChecked) {
        if (isChecked) {
            button.setTextColor(selectedColor);
            // The tag holds the item's tag string from the resource; a non-numeric tag would throw
            // NumberFormatException here.
            selectedType = Integer.parseInt(button.getTag().toString());
            for (int i = 0; i < typeButtons.size(); i++) {
                RadioButton btn = typeButtons.get(i);
                if (button != btn) {
                    btn.setChecked(false);
                }
            }
        } else {
            button.setTextColor(unselectedColor);
        }
    }

    private void onNoInputClick(View view) {
        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Lets a long message scroll inside contentInput instead of the surrounding NestedScrollView.
     */
    private boolean onFeedbackTouch(NestedScrollView scrollView, View view, MotionEvent event) {
        // -1 tests upward and 1 downward; if the text fits in the box neither is true and the
        // parent scrolls as usual.
        boolean canScroll = contentInput.canScrollVertically(-1) || contentInput.canScrollVertically(1);
        Log.d(logTag, "onCreate: canScroll=" + canScroll);
        if (canScroll) {
            // Blocks the parent from taking the drag for the rest of this gesture; ACTION_UP lifts
            // the block so later gestures reach the parent again.
            scrollView.requestDisallowInterceptTouchEvent(true);
            if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                scrollView.requestDisallowInterceptTouchEvent(false);
            }
        }
        // Returning false leaves the event to the EditText itself, so cursor placement and its own
        // scrolling still work.
        return false;
    }

    /**
     * Clearing both inputs fires afterTextChanged, which disables submit and hides the counter
     * before the screen closes.
     */
    private void openRecordAfterSubmit(View view) {
        addressInput.setText("");
        contentInput.setText("");
        ((LinearLayout) findViewById(R.id.noInput)).setVisibility(View.GONE);
        InputMethodManager inputMethodManager = (InputMethodManager) context
                .getSystemService(INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        Intent intent = new Intent(context, FeedbackRecordActivity.class);
        intent.putExtra("from", "feedback");
        startActivity(intent);
        finish();
    }

    /**
     * Runs as the task given to ThreadUtil.runInBackground; the dialog is dismissed after send
     * returns, and the view changes are posted through ThreadUtil.runOnUiThread.
     */
    private void onSubmitResult(FeedbackInfo info, View view) {
        FeedbackReporter.getInstance().send(context, info);
        LoadingDialog.getInstance().dismiss();
        ThreadUtil.runOnUiThread(() -> openRecordAfterSubmit(view));
    }

    /**
     * Checks run in a fixed order and each failure shows one toast and returns: network, contact
     * length, empty content, content over 200 characters, then no category.
     */
    private void onSubmitClick(View view) {
        // 拿到number
        String number = addressInput.getText().toString();
        // An invalid contact is not rejected here but sent as an empty string; for example 0123
        // matches neither pattern and becomes empty.
        if (!isPhoneValid(number) && !isQqValid(number)) {
            number = "";
        }
        // 拿到内容
        String content = contentInput.getText().toString();
        Log.d(logTag, "onClick:  " + number);
        if (!PhoneInfoUser.isAvailable(context)) {
            Toast.makeText(getApplicationContext(), R.string.network_error_retry, Toast.LENGTH_SHORT).show();
            return;
        }
        if (number.length() > 32) {
            Toast.makeText(getApplicationContext(), R.string.error_ceelphone_long, Toast.LENGTH_SHORT).show();
            return;
        }
        if (content.length() <= 0) {
            Toast.makeText(getApplicationContext(), R.string.error_feedback_content, Toast.LENGTH_SHORT).show();
            return;
        }
        if (content.length() > 200) {
            Toast.makeText(getApplicationContext(), R.string.error_feedback_content_long, Toast.LENGTH_SHORT).show();
            return;
        }
        if (selectedType < 0) {
            Toast.makeText(getApplicationContext(), R.string.type_notice, Toast.LENGTH_SHORT).show();
            return;
        }
        // 获取feedback
        FeedbackInfo info;
        info = new FeedbackInfo();
        info.setContent(content);
        info.setType(selectedType);
        info.setContact(number);
        info.setImagePaths(imagePaths);
        info.setSource(1);
        // 显示加载框后在后台提交反馈
        LoadingDialog.getInstance().show(context);
        LoadingDialog.getInstance().setMessage(R.string.dialog_loading);
        ThreadUtil.runInBackground(() -> onSubmitResult(info, view));
    }

    /**
     * Hides the keyboard, then opens the picker only while fewer than maxPics images are held; at
     * four the add slot is not drawn anyway.
     */
    private void onAddPicClick(ImageView view, View ignored) {
        hideKeyboardFrom(context, view);
        if (bitmaps.size() < maxPics) {
            pickImage(view);
        }
    }

    /**
     * index was captured when rebuildPicViews drew the slot, and matches imagePaths because the
     * views are rebuilt after every change.
     */
    private void onPreviewPic(int index, View ignored) {
        FeedbackUtil.INSTANCE.openImagePreview(context, imagePaths.get(index));
    }

    /**
     * Removes the same index from both lists and redraws, so later pictures shift down one slot
     * and get fresh indices, and the counter drops.
     */
    private void onRemovePic(int index, View ignored) {
        bitmaps.remove(index);
        imagePaths.remove(index);
        rebuildPicViews();
        updateSubmitEnabled();
    }

    /**
     * Enabled only when the contact is non-empty and matches isPhoneValid or isQqValid, and the
     * message has at least two characters; for example 13800000000 with ok enables it, while a
     * one-letter message keeps it off. The 200-character cap is checked only in onSubmitClick.
     */
    public final void updateSubmitEnabled() {
        submitButton.setEnabled(!addressInput.getText().toString().isEmpty() &&
                contentInput.getText().toString().length() >= 2 &&
                (isPhoneValid(addressInput.getText().toString()) ||
                        isQqValid(addressInput.getText().toString())));
    }

    /**
     * One category entry: label is the text before the || separator and tag the numeric id after
     * it.
     */
    public class FeedbackTypeItem {
        public String label;
        public String tag;
        public boolean checked;

        public FeedbackTypeItem(String type, String tag) {
            this.label = type;
            this.tag = tag;
        }

        @Override
        public String toString() {
            return "TypeBean{type='" + label + "', tag='" + tag + "', isCheck=" + checked + "}";
        }
    }

    /**
     * The picked file is decoded with the add slot's width and height as target, rotated by its
     * EXIF orientation, then appended to both lists and redrawn; a failed pick or a null decode
     * shows an error toast.
     */
    public final void pickImage(ImageView imageView) {
        Log.d(logTag, "getBitmap: ");
        ImagePicker.getInstance().pick(this, new ImagePicker.ImageLoadListener() {
            @Override
            public void onLoadFailed(String path) {
                Log.d(logTag, "imageLoadFailed: ");
                ToastUtil.show(context, getResources().getString(R.string.custom_more_error));
            }

            @Override
            public void onLoadComplete(String path) {
                Log.d(logTag, "imageLoadComplete: path = " + path);
                Bitmap imageBitmap = ImagePicker.decodeSampledBitmap(path, imageView.getWidth(), imageView.getHeight());
                if (imageBitmap != null) {
                    imageBitmap = ImagePicker.correctOrientation(ImagePicker.getExifOrientation(path), imageBitmap);
                    Log.d(logTag, "imageLoadComplete: bitmap=" + imageBitmap);
                    bitmaps.add(imageBitmap);
                    imagePaths.add(path);
                    rebuildPicViews();
                    updateSubmitEnabled();
                } else {
                    ToastUtil.show(context, context.getResources().getString(R.string.custom_more_error));
                }
            }
        }, false, true);
    }

    /**
     * Returns quietly if either argument is null; the window token of view picks which window's
     * keyboard is hidden.
     */
    public final void hideKeyboardFrom(Context context, View view) {
        if (view == null || context == null) {
            return;
        }
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public final void bindBackButton() {
        findViewById(R.id.ib_back).setOnClickListener(v -> closeActivity(v));
    }

    /**
     * Parses the category resource, then lays the buttons out by hand as wrapping rows in the
     * RelativeLayout, placing each by its left and top margins.
     */
    public final void initTypeOptions() {
        typeLayout = findViewById(R.id.rl_type);
        String[] array = getResources().getStringArray(R.array.feedback_tag_list_2);
        for (int i = 0; i < array.length; i++) {
            // The separator is the literal ||, escaped for the regex; each entry needs text on
            // both sides, since an entry like Text|| splits to one element and split[1] throws.
            String[] split = array[i].split("\\|\\|");
            FeedbackTypeItem item = new FeedbackTypeItem(split[0], split[1]);
            // The first entry is preselected, so a category is set even if the user never taps
            // one.
            if (i == 0) {
                item.checked = true;
                selectedType = Integer.parseInt(split[1]);
            }
            typeItems.add(item);
        }
        if (typeItems.isEmpty()) {
            typeLayout.setVisibility(View.GONE);
            return;
        }
        typeLayout.setVisibility(View.VISIBLE);
        typeLayout.measure(0, 0);
        // Usable row width is the display width less 24 dp; padding is both the button's inner
        // padding and the left start of wrapped rows.
        int screenWidth = getWindowManager().getDefaultDisplay().getWidth()
                - DensityUtil.dp2px(context, 24);
        int padding = DensityUtil.dp2px(context, 12);
        int left = 0;
        int top = 0;
        for (int i = 0; i < typeItems.size(); i++) {
            FeedbackTypeItem item = typeItems.get(i);
            if (TextUtils.isEmpty(item.label)) {
                continue;
            }
            RadioButton button = new RadioButton(context);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-2, DensityUtil.dp2px(context, 32));
            button.setButtonDrawable(null);
            button.setText(item.label);
            button.setTextSize(1, 14.0f);
            int inactiveColor = context.getResources().getColor(R.color.add_title_bg);
            int activeColor = context.getResources().getColor(R.color.color_ffffff);
            button.setTextColor(item.checked ? activeColor : inactiveColor);
            button.setSingleLine();
            button.setPadding(padding, 0, padding, 0);
            button.setBackgroundResource(R.drawable.item_feedback_type);
            // The checked state is set before the listener is attached later in this loop, so this
            // initial check does not call onTypeChecked, which would read a tag not yet set.
            button.setChecked(item.checked);
            typeButtons.add(button);
            typeLayout.addView(button);
            // Measuring with unspecified specs yields the button's natural width for the wrap
            // check.
            button.measure(0, 0);
            int width = button.getMeasuredWidth();
            // wrap to the next row when the button does not fit
            if (left + width > screenWidth) {
                // Example at 3 px per dp on a 1080 px display: the limit is 1008 px; with 300 px
                // buttons and 30 px gaps, lefts go 0, 330, 660, then 990 + 300 exceeds 1008, so
                // the fourth moves to top 120 and left 36.
                top += DensityUtil.dp2px(context, 40);
                left = padding;
            }
            params.leftMargin = left;
            params.topMargin = top;
            button.setLayoutParams(params);
            left += width + DensityUtil.dp2px(context, 10);
            button.setOnCheckedChangeListener((button2, isChecked) -> onTypeChecked(activeColor, inactiveColor, button2, isChecked));
            Log.d(logTag, "initType: " + item);
            button.setTag(item.tag);
        }
        // Height covers the last row: its top plus one 40 dp row step; a single row at 3 px per dp
        // gives 120 px.
        typeLayout.getLayoutParams().height = top + DensityUtil.dp2px(context, 40);
        typeLayout.invalidate();
    }

    /**
     * Length is checked before the regex; the pattern then requires 1, an allowed second and third
     * digit pair, and eight more digits, e.g. 13800000000 passes while 12345678901 fails on its
     * second digit.
     */
    public boolean isPhoneValid(String phone) {
        if (phone == null || phone.length() != 11) {
            return false;
        }
        Matcher matcher = Pattern.compile("^1(3[0-9]|4[01456789]|5[0-35-9]|6[2567]|7[0-8]|8[0-9]|9[0-35-9])\\d{8}$")
                .matcher(phone);
        return matcher.matches();
    }

    /**
     * Five to ten digits with no leading zero: 10001 passes, 01234 and 1234 fail. Callers here
     * pass text from the inputs, so qq is not null.
     */
    public boolean isQqValid(String qq) {
        return Pattern.compile("^[1-9][0-9]{4,9}$").matcher(qq).matches();
    }

    /**
     * Fixed page title, also sent as the da_activity value of the onCreate event.
     */
    @Override // com.galtenor.kxqp.ui.BaseActivity
    @NonNull
    public String getPageTitle() {
        return "问题反馈";
    }

    @Override // android.text.TextWatcher
    public void afterTextChanged(Editable editable) {
        updateSubmitEnabled();
        Editable text = addressInput.getText();
        // The hint is hidden when the field is empty or holds a valid phone or QQ number.
        telHintView.setVisibility((isPhoneValid(text.toString()) || isQqValid(text.toString()) || text.toString().isEmpty()) ? View.GONE : View.VISIBLE);
        // The counter is hidden for an empty message. Up to 200 it shows the formatted count, red
        // at exactly 200; above 200 the text is left unchanged, so the last count shown stays.
        int length = contentInput.getText().toString().length();
        if (length == 0) {
            wordCountView.setVisibility(View.GONE);
            return;
        }
        wordCountView.setVisibility(View.VISIBLE);
        if (length <= 200) {
            String text1 = String.format(getString(R.string.word_num), Integer.valueOf(length));
            SpannableString spannable = new SpannableString(text1);
            if (length == 200) {
                spannable.setSpan(new ForegroundColorSpan(Color.RED), 0, text1.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            wordCountView.setText(spannable);
        }
    }

    @Override // android.text.TextWatcher
    public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    @Override // com.galtenor.kxqp.ui.BaseActivity
    public void onCreate(Bundle bundle) {
        // Feature 1 is Window.FEATURE_NO_TITLE; window features must be requested before content
        // is set, so this precedes super.onCreate and setContentView.
        requestWindowFeature(1);
        super.onCreate(bundle);
        context = this;
        setContentView(R.layout.ly_feedback2);
        BiReport.getInstance().putKey("da_activity", getPageTitle()).putKey("da_ui_event_name", "onCreate").apply("da_ui_activity_event");
        initViews();
        sdkManager = SdkManager.getInstance();
        sdkManager.init(context);
        findViewById(R.id.noInput).setOnClickListener(this::onNoInputClick);
        picListLayout = findViewById(R.id.ll_upload_pic);
        picNumView = findViewById(R.id.tv_pic_num);
        telHintView = findViewById(R.id.tv_tel_hint);
        // picListLayout and picNumView are found above because these two calls write to them; with
        // no images this shows 0/4 and one add slot.
        updatePicCount(0);
        rebuildPicViews();
        initTypeOptions();
        bindBackButton();
    }

    @SuppressLint({"ClickableViewAccessibility"})
    public void initViews() {
        addressInput = findViewById(R.id.et_address);
        addressInput.setTypeface(FontUtil.getTypeface(this));
        addressInput.addTextChangedListener(this);
        NestedScrollView scrollView = findViewById(R.id.activity_scroll_view_layout);
        contentInput = findViewById(R.id.editTextFeedback);
        contentInput.setTypeface(FontUtil.getTypeface(this));
        contentInput.setMovementMethod(ScrollingMovementMethod.getInstance());
        contentInput.addTextChangedListener(this);
        contentInput.setOnTouchListener((touchedView, event) -> onFeedbackTouch(scrollView, touchedView, event));
        wordCountView = findViewById(R.id.word_num);
        submitButton = findViewById(R.id.button_feedback_submit);
        submitButton.setOnClickListener(view -> onSubmitClick(view));
    }

    @Override // android.app.Activity
    public void onDestroy() {
        super.onDestroy();
    }

    @Override // android.app.Activity
    public boolean onKeyDown(int i, KeyEvent keyEvent) {
        return super.onKeyDown(i, keyEvent);
    }

    /**
     * Shows the count against the limit, e.g. 2 becomes 2/4.
     */
    public final void updatePicCount(int size) {
        String text = String.valueOf(size).concat("/").concat(String.valueOf(maxPics));
        picNumView.setText(text);
    }

    /**
     * Redraws every slot from bitmaps, so any change to the lists must be followed by this call.
     */
    public final void rebuildPicViews() {
        picListLayout.removeAllViews();
        Log.d(logTag, "updateViewList: size=" + bitmaps.size());
        // One slot per picture plus an add slot, capped at maxPics: 0 pictures give 1 slot, 3 give
        // 4 with the last for adding, 4 give 4 pictures and no add slot.
        int count = Math.min(bitmaps.size() + 1, maxPics);
        for (int i = 0; i < count; i++) {
            // Inflated without a parent; its size comes from the 70 by 65 dp params given to
            // addView below.
            View itemView = LayoutInflater.from(context).inflate(R.layout.item_feedback_upload_pic, null);
            ImageView picView = itemView.findViewById(R.id.iv_upload_pic);
            ImageView delView = itemView.findViewById(R.id.iv_upload_pic_del);
            // the last slot is the "add" button unless the limit is reached
            if (i == count - 1 && bitmaps.size() != maxPics) {
                delView.setVisibility(View.GONE);
                picView.setOnClickListener(v -> onAddPicClick(picView, v));
            } else {
                delView.setVisibility(View.VISIBLE);
                delView.setImageResource(R.drawable.upload_pic_del);
                picView.setPadding(0, 0, 0, 0);
                picView.setImageBitmap(bitmaps.get(i));
                // Copied into a final local so each click handler keeps its own slot index.
                final int index = i;
                picView.setOnClickListener(view -> onPreviewPic(index, view));
                delView.setOnClickListener(view -> onRemovePic(index, view));
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    DensityUtil.dp2px(context, 70), DensityUtil.dp2px(context, 65));
            if (i > 0) {
                params.leftMargin = DensityUtil.dp2px(context, 10);
            }
            picListLayout.addView(itemView, params);
            // The loop always has at least one pass, so the counter is refreshed even after the
            // last picture is removed.
            updatePicCount(bitmaps.size());
        }
    }

    @Override // android.text.TextWatcher
    public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    @Override // android.app.Activity
    public boolean onTouchEvent(MotionEvent motionEvent) {
        if ((motionEvent.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (submitButton != null) {
                inputMethodManager.hideSoftInputFromWindow(submitButton.getWindowToken(), 0);
            }
        }
        return super.onTouchEvent(motionEvent);
    }
}
