package com.android.app.content.avds.splash;

import com.galtenor.kxqp.splash.bean.AdStatus;
import com.galtenor.kxqp.splash.bean.ParallelAdBean;

import java.util.List;

/**
 * Splash loading with every candidate at once that ends as soon as an ad loads that no ad still
 * loading can outbid.
 */
public class ParallelOptimizedStrategy extends NewParallelStrategy {

    @Override
    protected boolean canFinishEarly(ParallelAdBean bean, List<ParallelAdBean> level) {
        for (ParallelAdBean other : level) {
            if (other != bean && other.getStatus() == AdStatus.LOADING && other.getPrice() > bean.getPrice()) {
                return false;
            }
        }
        return true;
    }
}
