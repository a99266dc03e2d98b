package com.galtenor.kxqp.util;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.galtenor.kxqp.model.FeedbackInfo;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.welrilio.wfx.R;
import com.welrilio.wfx.core.util.ImagePicker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Feedback page helpers: the feedback types of R.array.feedback_tag_list_2, the locally kept copy
 * of the user's feedback list (preferences "feedback_record", key "feedback_list", JSON) and a
 * full-screen preview of an attached image. Java callers reach the static members through
 * {@link #INSTANCE}, Kotlin callers directly.
 */
public final class FeedbackUtil {

    public static final FeedbackUtil INSTANCE = new FeedbackUtil();

    private static final String PREFS_FILE = "feedback_record";
    private static final String KEY_LIST = "feedback_list";

    private FeedbackUtil() {
    }

    /**
     * Type tag to label, from the "label||tag" entries of R.array.feedback_tag_list_2, e.g.
     * "使用问题||2" gives 2 -> "使用问题". Entries that do not split that way are skipped.
     */
    public static HashMap<Integer, String> getTypeMap(Context context) {
        HashMap<Integer, String> map = new HashMap<>();
        String[] entries = context.getResources().getStringArray(R.array.feedback_tag_list_2);
        for (String entry : entries) {
            String[] split = entry.split("\\|\\|");
            if (split.length < 2) {
                continue;
            }
            try {
                map.put(Integer.parseInt(split[1].trim()), split[0]);
            } catch (NumberFormatException ignored) {
            }
        }
        return map;
    }

    /** The feedback list saved by {@link #saveFeedbackList}; empty when none is saved. */
    public static List<FeedbackInfo> getFeedbackList(Context context) {
        String json = prefs(context).getString(KEY_LIST, null);
        if (json == null || json.isEmpty()) {
            return new ArrayList<>();
        }
        try {
            List<FeedbackInfo> list = new Gson().fromJson(json, new TypeToken<List<FeedbackInfo>>() {
            }.getType());
            return list == null ? new ArrayList<FeedbackInfo>() : new ArrayList<>(list);
        } catch (JsonParseException e) {
            return new ArrayList<>();
        }
    }

    /** Keeps {@code list} so the record page can show it before the server answers. */
    public static void saveFeedbackList(Context context, List<FeedbackInfo> list) {
        prefs(context).edit().putString(KEY_LIST, new Gson().toJson(list)).apply();
    }

    /** Shows the image at {@code path} over the whole screen; a tap closes it. */
    public static void openImagePreview(Context context, String path) {
        Bitmap bitmap = ImagePicker.decodeSampledBitmap(path, 1080, 1920);
        if (bitmap == null) {
            ToastUtil.show(context, R.string.custom_more_error);
            return;
        }
        bitmap = ImagePicker.correctOrientation(ImagePicker.getExifOrientation(path), bitmap);
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setImageBitmap(bitmap);
        imageView.setOnClickListener(v -> dialog.dismiss());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(imageView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.BLACK));
        }
        dialog.show();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
    }
}
