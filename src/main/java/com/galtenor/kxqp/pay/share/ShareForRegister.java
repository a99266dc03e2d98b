/*
 * Lets a logged-in user enter a share code of at least six characters, register it with a server,
 * and then shows the screen in a finished state. onCreate reads the "share_is_input" flag from the
 * "alipay" preferences, and refreshView uses it to pick either an editable form or a completed
 * view. The tag on the confirm button (2 or 3) then decides what onClick does. A submit builds a
 * ShareCodeResult through ShareManager, encodes it with PayUtil.xorEncodeWithKey and posts it on a
 * background thread. The parsed reply returns to the main thread through the handler, which hides
 * the progress overlay, shows a toast for the result code and stores the entered code on success.
 */
package com.galtenor.kxqp.pay.share;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtenor.dualaid.uuu.AccountPrefsUtil;
import com.galtenor.kxqp.ui.BaseActivity;
import com.galtenor.kxqp.util.ToastUtil;
import com.galtenor.kxqp.user.LoginActivity;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.RetrofitUtil;
import com.galtenor.kxqp.util.ThreadUtil;
import com.welrilio.wfx.R;
import com.welrilio.wfx.launch.PayUtil;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;

/**
 * Serves as its own click listener; each view bound in findAndBind carries an integer tag that
 * onClick switches on.
 */
public class ShareForRegister extends BaseActivity implements View.OnClickListener {
  private Context context;
  private SharedPreferences alipayPrefs;
  private SharedPreferences userInfoPrefs;
  private RelativeLayout progressLayout = null;
  private ShareCodeEdit codeEdit = null;
  private TextView introductionText = null;
  private Button sureButton = null;
  private String packageName;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    packageName = getPackageName();
    context = this;
    setContentView(R.layout.ve4);
    // On API 11 and above MODE_MULTI_PROCESS is used so writes made by other processes to these
    // files are picked up; below that, plain private mode.
    alipayPrefs = context.getSharedPreferences("alipay", Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
    userInfoPrefs = getSharedPreferences("USERINFO", Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
    // handleResult and saveOtherCode set this flag once a code has been accepted; when it is true
    // the screen opens in its finished state.
    boolean isInput = alipayPrefs.getBoolean("share_is_input", false);
    // initViews must run before refreshView, which does nothing while any of its three views is
    // still null.
    initViews();
    refreshView(isInput);
  }

  @Override
  public void onClick(View v) {
    int index = 0;

    try {
      // A view with no tag or a non-numeric tag throws here, and the click is ignored.
      index = Integer.parseInt(v.getTag().toString());
    } catch (Exception e) {
      return;
    }
    // Login state is read on every click, so a user who logs in through LoginActivity and comes
    // back can submit without reopening this screen.
    boolean isLogin = AccountPrefsUtil.getInstance().getBoolean(userInfoPrefs, CommonData.USER_STATUS);
    switch (index) {
      // Tag 1 is the back arrow bound in initViews.
      case 1:
        hideKeyboard(v);
        exitActivity();
        break;
      // Tag 2 is the confirm button in its editable state, set by refreshView(false).
      case 2:
        if(!isLogin) {
          goToLogin();
          return;
        }
        hideKeyboard(v);
        if (codeEdit != null) {
          Editable editable = codeEdit.getText();
          // Input shorter than six characters is rejected and the field cleared; for example
          // "abc12" (5 characters) shows the failure toast and sends nothing.
          if (editable == null || editable.length() < 6) {
            ToastUtil.show(context, R.string.shared_toast_edit_fail,
                ToastUtil.DEFAULT_DURATION);
            codeEdit.setText("");
          } else {
            // ShareManager may refuse the submit; in that case no request is made and no progress
            // overlay appears.
            if (ShareManager.getInstance().canSubmit(context)) {
              queryShareCode();
            }
          }
        }
        break;
      // Tag 3 is the same button after a successful registration, so pressing it only closes the
      // screen.
      case 3:
        hideKeyboard(v);
        exitActivity();
        break;
      default:
        break;
    }
  }

  /**
   * Opens the login screen with a slide-in animation and leaves this activity on the back stack.
   */
  private void goToLogin() {
    Intent intent = new Intent(this, LoginActivity.class);
    startActivity(intent);
    ToastUtil.show(this, R.string.login_tip, ToastUtil.DEFAULT_DURATION);
    overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
  }

  private void hideKeyboard(View v) {
    try {
      InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
      if (Build.VERSION.SDK_INT >= 3) {
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Runs on the main thread: shows the overlay, builds a request of type "3", then passes the
   * network work to a background thread. If building fails, a what-2 message with no obj reaches
   * the handler, which hides the overlay with code 0 and shows no toast.
   */
  private void queryShareCode() {
    showProgress();
    try {
      String token = codeEdit.getText().toString();
      final ShareCodeResult result = ShareManager.getInstance().createShareResult(context, token, "3");
      logDebug("data:" + result.getData("3")
          + "  isNet:" + result.getType());
      // the network request runs off the main thread
      ThreadUtil.executeInBackground(() -> {
        registerShareCode(result, token);
      });
    } catch (Exception e) {
      e.printStackTrace();
      logError(e, true);
      Message message = handler.obtainMessage();
      message.what = 2;
      handler.sendMessage(message);
    }
  }

  /**
   * Bound to the main looper so the results posted by registerShareCode update views on the UI
   * thread; what 1 carries a parsed reply, what 2 signals failure.
   */
  Handler handler = new Handler(Looper.getMainLooper()) {
    @Override
    public void handleMessage(Message msg) {
      int queryMessage = 0;
      String otherCode = null;
      ShareCodeResult queryResult = (ShareCodeResult) msg.obj;
      if (queryResult != null) {
        String message = queryResult.getCode();
        // A missing code or the literal text "null" leaves queryMessage at 0, which maps to no
        // toast; any other value goes through parseInt.
        if (!TextUtils.isEmpty(message) && !message.equalsIgnoreCase("null")) {
          queryMessage = Integer.parseInt(message);
        }
        otherCode = queryResult.getOtherCode();
      }
      logDebug("message:" + queryMessage + " otherCode:" + otherCode);
      switch (msg.what) {
        case 1:
          handleResult(queryMessage, otherCode);
          // Code 3 also stores the entered code as done, but unlike code 1 the view is not
          // switched to its finished state until the screen is opened again.
          if (queryMessage == 3) {
            if (!TextUtils.isEmpty(otherCode)) {
              saveOtherCode(otherCode);
            }
          }
          break;
        // Failure messages carry no obj, so queryMessage stays 0 and only the overlay is hidden.
        case 2:
          handleResult(queryMessage, otherCode);
          break;
        default:
          break;
      }
    }
  };

  /**
   * Runs on a background thread. The reply is expected to be JSON whose "sharepay" field is itself
   * a JSON string holding "code", "isin" and "msg".
   */
  private void registerShareCode(final ShareCodeResult result, String inputCode) {
    try {
      String response = PayUtil.xorEncodeWithKey(result.getData("3"),
          ShareManager.getInstance().getKey());

      Call<ResponseBody> call = RetrofitUtil.INSTANCE.create().postUrl(CommonData.SHARE_REGISTER_URL, response);
      String json = RetrofitUtil.INSTANCE.executeRetrofitCall(call);

      // A null reply is treated as a connection failure and routed into the catch, which sends
      // what 2.
      if (null == json) {
        throw new Exception("error connect...");
      }

      ShareCodeResult shareResult = new ShareCodeResult();
      // An empty body, or one without "sharepay", still yields what 1 with an empty result, so the
      // handler sees code 0.
      if (!TextUtils.isEmpty(json)) {
        JSONObject object = new JSONObject(json);
        if (object.length() > 0) {
          String sharePay = object.optString("sharepay");
          if (!TextUtils.isEmpty(sharePay)) {
            object = new JSONObject(sharePay);
            String shareCode = object.optString("code");
            String sharePayIsIn = object.optString("isin");
            String shareMsg = object.optString("msg");
            logDebug("shareMsg:" + shareMsg);
            if (!TextUtils.isEmpty(shareCode)) {
              shareResult.setCode(shareCode);
            }
            if (!TextUtils.isEmpty(sharePayIsIn)) {
              // Only "1" sets isIn true; any other non-empty value sets false, and an empty value
              // leaves the default.
              if (sharePayIsIn.equals("1")) {
                shareResult.setIsIn(true);
              } else {
                shareResult.setIsIn(false);
              }
            }
            if (!TextUtils.isEmpty(shareMsg)) {
              shareResult.setMessage(shareMsg);
            }
          }
        }
      }

      final Message message = handler.obtainMessage();
      // The code the user typed travels with the result so the handler can store it on success.
      shareResult.setOtherCode(inputCode);
      message.what = 1;
      message.obj = shareResult;
      handler.sendMessage(message);
    } catch (Exception e) {
      e.printStackTrace();
      logError(e, true);
      final Message message = handler.obtainMessage();
      message.what = 2;
      handler.sendMessage(message);
    }
  }

  /**
   * The visible overlay is made focusable and clickable so it catches taps while the request runs.
   * The cast expects an AnimationDrawable; any other drawable throws, and the catch logs it.
   */
  private void showProgress() {
    try {
      if (progressLayout != null) {
        progressLayout.setVisibility(View.VISIBLE);
        progressLayout.setFocusable(true);
        progressLayout.setClickable(true);
        View child = progressLayout.getChildAt(0);
        if (child != null && child instanceof ImageView) {
          ImageView imageView = (ImageView) child;
          AnimationDrawable animationDrawable = (AnimationDrawable) imageView.getDrawable();
          if (animationDrawable != null) {
            animationDrawable.start();
          }
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
      logError("e:" + e, true);
    }
  }

  /**
   * Undoes showProgress before any toast is shown.
   */
  private void handleResult(int code, String otherCode) {
    try {
      if (progressLayout != null) {
        progressLayout.setVisibility(View.GONE);
        progressLayout.setFocusable(false);
        progressLayout.setClickable(false);
        View child = progressLayout.getChildAt(0);
        if (child != null && child instanceof ImageView) {
          ImageView imageView = (ImageView) child;
          AnimationDrawable animationDrawable = (AnimationDrawable) imageView.getDrawable();
          if (animationDrawable != null) {
            animationDrawable.stop();
          }
        }
      }
      if (code < 0 && code > 4) {
        return;
      }
      // Codes 1 to 4 each map to their own toast string; any other value leaves message at 0, so
      // nothing is shown.
      int message = 0;
      if (code == 1) {
        message = R.string.shared_toast_code_1;
      } else if (code == 2) {
        message = R.string.shared_toast_code_2;
      } else if (code == 3) {
        message = R.string.shared_toast_code_3;
      } else if (code == 4) {
        message = R.string.shared_toast_code_4;
      }
      if (message > 0) {
        ToastUtil.show(context, message, ToastUtil.DEFAULT_DURATION);
      }
      // Only code 1 with a non-empty entered code marks the share as done and switches the view,
      // which also sets the button tag to 3.
      if (code == 1) {
        if (!TextUtils.isEmpty(otherCode)) {
          alipayPrefs.edit().putBoolean("share_is_input", true).commit();
          alipayPrefs.edit().putString("share_other_code", otherCode).commit();
          refreshView(true);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
      logError("e:" + e, true);
    }
  }

  /**
   * Performs the same two preference writes as the code-1 path in handleResult, but does not
   * refresh the view.
   */
  private void saveOtherCode(String otherCode) {
    alipayPrefs.edit().putBoolean("share_is_input", true).commit();
    alipayPrefs.edit().putString("share_other_code", otherCode).commit();
  }

  private void refreshView(boolean done) {
    if (codeEdit != null && introductionText != null && sureButton != null) {
      if (done) {
        // Shows "******" when the flag is set but no code was stored.
        String otherCode = alipayPrefs.getString("share_other_code",
            "******");
        codeEdit.setText(otherCode);
        codeEdit.setTouchMode(false);
        introductionText.setText(R.string.share_register_hint_succ);
        sureButton.setText(R.string.share_register_but_succ);
        sureButton.setTag(3);
      } else {
        codeEdit.setText("");
        codeEdit.setHint(R.string.share_register_edit_hint);
        codeEdit.setTouchMode(true);
        introductionText.setText(R.string.share_register_hint);
        sureButton.setText(R.string.share_register_but);
        sureButton.setTag(2);
      }
    }
  }

  private void initViews() {
    try {
      ImageView backNavButton = (ImageView) findAndBind(R.id.share_nav_back, 1);
      backNavButton.setImageResource(R.drawable.vt7);
      codeEdit = (ShareCodeEdit) findAndBind(R.id.share_edit_code, 0);
      introductionText = (TextView) findAndBind(R.id.share_text_introduction, 0);
      sureButton = (Button) findAndBind(R.id.share_sure_but, 2);
      progressLayout = (RelativeLayout) findAndBind(R.id.progress_layout, 0);
    } catch (Exception e) {
      e.printStackTrace();
      logError(e, true);
    }
  }

  /**
   * Index 0 means lookup only. A nonzero index becomes the tag that onClick parses, and this
   * activity is set as the listener. A missing id returns null, so setTag throws, and initViews
   * catches it.
   */
  private View findAndBind(int id, int index) {
    View view = findViewById(id);
    if (index == 0) {
      return view;
    }
    view.setTag(index);
    view.setOnClickListener(this);
    return view;
  }

  private void logDebug(Object msg) {
    Log.d("lyl", "MSG:" + msg);
  }

  private void logError(Object msg, boolean enable) {
    if (enable) {
      Log.e("ShareForRegister", "MSG:" + msg);
    }
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
    // super.onBackPressed already finishes the activity; exitActivity adds the slide-right exit
    // animation.
    exitActivity();
  }

  private void exitActivity() {
    // No enter animation is used for the screen underneath; this screen leaves with
    // slide_right_out.
    finish();
    overridePendingTransition(0, R.anim.slide_right_out);
  }
}
