package com.galtenor.kxqp.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;

import com.galtenor.kxqp.stream.bean.StreamInfoBean;
import com.galtenor.kxqp.stream.impl.NewsCallBackChild;
import com.galtenor.kxqp.stream.impl.StreamAd;
import com.galtenor.kxqp.stream.util.StreamManagerNew;
import com.galtenor.kxqp.ui.manager.AdManager;
import com.galtenor.kxqp.util.ToastUtil;
import com.welrilio.wfx.R;

import java.util.List;

/**
 * The red pocket of the ad detail page: loads its ad from the feed's red-pocket channel and shows
 * the pocket ({@link AdManager}); a tap on it opens that ad's detail page without another pocket.
 */
public class AdController {

    /** The feed channel the red pocket's ad comes from. */
    public static final int RED_POCKET_CHANNEL = 0;

    /** Whether the pocket's ad has arrived. */
    public boolean loaded;
    /** The red pocket on screen; null once dismissed. */
    public AdManager adManager;
    private StreamInfoBean ad;

    /** Asks feed platform {@code plat} for the red pocket's ad. */
    public void loadAd(Context context, int plat) {
        new StreamManagerNew().getStreamList(context, plat, RED_POCKET_CHANNEL, new NewsCallBackChild() {
            @Override
            public void onGetNews(List<?> list, StreamAd streamAd) {
                for (Object o : list) {
                    StreamInfoBean bean = (StreamInfoBean) o;
                    if (bean.isAd()) {
                        ad = bean;
                        loaded = true;
                        return;
                    }
                }
            }
        });
    }

    /**
     * Shows the red pocket over {@code context} (an Activity), counting down on {@code handler}.
     * {@code type} is the page it is shown on (1: the ad detail page), the only one there is.
     */
    public void showRedPocket(final Context context, Handler handler, int type) {
        if (!(context instanceof Activity)) {
            return;
        }
        adManager = new AdManager();
        adManager.show((Activity) context, handler, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAd(context);
            }
        });
    }

    private void openAd(Context context) {
        if (ad == null) {
            ToastUtil.show(context, R.string.stream_red_pocket_empty);
            return;
        }
        Intent intent = new Intent(context, CpuAdDetailActivity.class);
        intent.putExtra("detail_url", ad.getDetailUrl());
        intent.putExtra("ad_not_show_redpocket", true);
        context.startActivity(intent);
    }
}
