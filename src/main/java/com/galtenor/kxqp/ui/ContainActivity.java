/*
 * Hosts a RankingGroupFragment in the mainactivity container of its layout, after clearing the
 * fullscreen flag and letting the window extend into the display cutout.
 */
package com.galtenor.kxqp.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.WindowManager;

import com.galtenor.kxqp.swipe.SwipeConfig;
import com.galtenor.kxqp.util.SwipeModeStore;
import com.galtenor.kxqp.util.ResourceUtil2;
import com.galtenor.kxqp.yingyongbao.ui.imp.RankingGroupFragment;
import com.welrilio.wfx.R;

public class ContainActivity extends BaseFragmentActivity {
    /**
     * 缓存context
     */
    private Context context;
    private int swipeMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        context = this;
        ResourceUtil2.setFullScreenWindowLayoutInDisplayCutout(getWindow());
        // The swipe mode is saved through SwipeModeStore and also kept in swipeMode; both reads
        // call SwipeConfig.getSwipeMode with the same context.
        SwipeModeStore.save(SwipeConfig.getSwipeMode(context));
        swipeMode = SwipeConfig.getSwipeMode(context);
        setContentView(R.layout.zb6);
        final RankingGroupFragment fragment = new RankingGroupFragment();
        // replace swaps out any fragment already in the container.
        getSupportFragmentManager().beginTransaction().replace(R.id.mainactivity, fragment).commit();
    }
}
