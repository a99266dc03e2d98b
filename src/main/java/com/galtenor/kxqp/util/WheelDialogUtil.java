package com.galtenor.kxqp.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.android.crypto.util.EncryptUtil;
import com.galtenor.kxqp.ui.view.WheelView;
import com.welrilio.wfx.R;
import com.welrilio.wfx.launch.CommonParamsBuilder;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Wheel dialogs of the profile editor (province and city, or one list) and the server's list of
 * provinces, cities and jobs they offer.
 */
public class WheelDialogUtil {

    private static final String TAG = "WheelDialogUtil";
    private static final String PREFS = "user_info_config";
    private static final String KEY_CONFIG = "config";
    /** Path, under the server's base URL, of the provinces/cities/jobs list. */
    private static final String CONFIG_PATH = "user/infoConfig";

    private WheelDialogUtil() {
    }

    /** The buttons of a wheel dialog; the right one hands over the items picked. */
    public interface OnWheelClickListener {
        void onClickRight(Dialog dialog, WheelView.Item... data);

        void onClickLeft(Dialog dialog);
    }

    /**
     * The stored list of provinces ("address": pid, area, city[cid, cname]) and jobs ("job": id,
     * jname) as JSON text. When none is stored yet, "" is returned and the list is fetched from the
     * server in the background, so it is there at the next call.
     */
    public static String getUserInfoConfig(Context context) {
        final Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        final SharedPreferences prefs = app.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String config = prefs.getString(KEY_CONFIG, "");
        if (!TextUtils.isEmpty(config)) {
            return config;
        }
        String params = CommonParamsBuilder.getInstance().build(null, app);
        OkNetUtil.getInstance().post(CommonData.getBaseUrl() + CONFIG_PATH, EncryptUtil.encrypt(params),
                new OkNetUtil.Callback() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            new JSONObject(response);
                            prefs.edit().putString(KEY_CONFIG, response).apply();
                        } catch (Exception e) {
                            Log.d(TAG, "config is not JSON: " + e);
                        }
                    }

                    @Override
                    public void onFailed(String info) {
                        Log.d(TAG, "config request failed: " + info);
                    }
                });
        return "";
    }

    /**
     * Two wheels, provinces and the cities of the province selected; the right button passes the
     * province and the city picked.
     */
    public static Dialog showProvinceCityDialog(Context context, final Map<WheelView.Item, List<WheelView.Item>> provinceCity,
                                                final OnWheelClickListener listener) {
        final List<WheelView.Item> provinces = new ArrayList<>(provinceCity.keySet());
        Collections.sort(provinces, new Comparator<WheelView.Item>() {
            @Override
            public int compare(WheelView.Item a, WheelView.Item b) {
                return String.valueOf(a.id).compareTo(String.valueOf(b.id));
            }
        });
        final WheelView provinceWheel = new WheelView(context);
        final WheelView cityWheel = new WheelView(context);
        provinceWheel.setItems(provinces);
        cityWheel.setItems(provinceCity.get(provinces.get(0)));
        provinceWheel.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                cityWheel.setItems(provinceCity.get(provinces.get(newVal)));
            }
        });
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        content.addView(provinceWheel, lp);
        content.addView(cityWheel, new LinearLayout.LayoutParams(lp));
        return show(context, content, listener, provinceWheel, cityWheel);
    }

    /** One wheel of {@code items}; the right button passes the item picked. */
    public static Dialog showSingleWheelDialog(Context context, List<WheelView.Item> items, OnWheelClickListener listener) {
        WheelView wheel = new WheelView(context);
        wheel.setItems(items);
        return show(context, wheel, listener, wheel);
    }

    private static Dialog show(Context context, android.view.View content, final OnWheelClickListener listener,
                               final WheelView... wheels) {
        final AlertDialog dialog = new AlertDialog.Builder(context).setView(content).create();
        dialog.setButton(Dialog.BUTTON_NEGATIVE, context.getString(R.string.dialog_cancel), (d, which) -> {
            if (listener != null) {
                listener.onClickLeft(dialog);
            }
        });
        dialog.setButton(Dialog.BUTTON_POSITIVE, context.getString(R.string.sure), (d, which) -> {
            List<WheelView.Item> picked = new ArrayList<>();
            for (WheelView wheel : wheels) {
                WheelView.Item item = wheel.getSelectedItem();
                if (item != null) {
                    picked.add(item);
                }
            }
            if (listener != null) {
                listener.onClickRight(dialog, picked.toArray(new WheelView.Item[0]));
            }
        });
        dialog.show();
        return dialog;
    }
}
