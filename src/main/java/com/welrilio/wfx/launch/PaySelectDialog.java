package com.welrilio.wfx.launch;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.welrilio.wfx.R;

import java.util.Map;

/**
 * The pay-type dialog PayManager shows before a pay: the amount to pay and one row per pay type
 * (Alipay 1, WeChat Pay 2, JD Pay 3). Choosing a row reports its type through onSelect; cancelling
 * reports the first type through onCancel.
 */
public class PaySelectDialog extends DialogFragment {

    /** Amount above which a JD pay asks the user to confirm the price first; -1 for no check. */
    public static double floorPrice = -1.0d;

    private static final int[] PAY_TYPES = {1, 2, 3};
    private static final int[] PAY_TYPE_NAMES = {
            R.string.pay_select_alipay, R.string.pay_select_wechat, R.string.pay_select_jd};

    public interface PaySelectListener {
        void onSelect(int type);

        void onCancel(int type);
    }

    private Map<String, String> priceParams;
    private String title;
    private boolean allowCancel = true;
    private PaySelectListener listener;

    public void setPriceParams(Map<String, String> priceParams) {
        this.priceParams = priceParams;
    }

    /** The dialog's title; the default title when empty. */
    public void setTag(String title) {
        this.title = title;
    }

    public void setAllowCancel(boolean allowCancel) {
        this.allowCancel = allowCancel;
    }

    public void setListener(PaySelectListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = getActivity();
        setCancelable(allowCancel);
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(TextUtils.isEmpty(title) ? getString(R.string.pay_select_title) : title)
                .setView(buildContent(context));
        if (allowCancel) {
            builder.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    notifyCancel();
                }
            });
        }
        return builder.create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        notifyCancel();
    }

    private View buildContent(Context context) {
        int padding = dp(context, 16);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(padding, padding / 2, padding, 0);
        String money = priceParams == null ? null : priceParams.get("needPayMoney");
        if (!TextUtils.isEmpty(money)) {
            TextView price = new TextView(context);
            price.setText(getString(R.string.pay_select_price, money));
            price.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            price.setPadding(0, 0, 0, padding / 2);
            content.addView(price);
        }
        for (int i = 0; i < PAY_TYPES.length; i++) {
            final int type = PAY_TYPES[i];
            TextView row = new TextView(context);
            row.setText(PAY_TYPE_NAMES[i]);
            row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            row.setPadding(0, padding / 2, 0, padding / 2);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissAllowingStateLoss();
                    if (listener != null) {
                        listener.onSelect(type);
                    }
                }
            });
            content.addView(row);
        }
        return content;
    }

    private void notifyCancel() {
        if (listener != null) {
            listener.onCancel(PAY_TYPES[0]);
        }
    }

    private static int dp(Context context, int value) {
        return (int) (value * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
