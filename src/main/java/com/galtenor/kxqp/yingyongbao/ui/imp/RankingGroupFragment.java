/*
 * Shows a ranking screen as a swipeable pager with a tab strip, one list page per ranking type.
 * Once the view exists, initData builds the tab entries, creates a RankingListFragment for each
 * with its type in the arguments, and hands both lists to a pager adapter. A broadcast receiver
 * can call initData again while the view is alive, but the initialized flag makes the pages get
 * built only once. The receiver is registered in onViewCreated and unregistered in onDestroyView.
 */
package com.galtenor.kxqp.yingyongbao.ui.imp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.astuetz.PagerSlidingTabStrip;
import com.galtenor.kxqp.ui.BaseFragment;
import com.galtenor.kxqp.util.ResourceUtil2;
import com.galtenor.kxqp.yingyongbao.DefaultRankingProvider;
import com.galtenor.kxqp.yingyongbao.DefaultRankingSource;
import com.galtenor.kxqp.yingyongbao.HotRankingProvider;
import com.galtenor.kxqp.yingyongbao.HotRankingSource;
import com.galtenor.kxqp.yingyongbao.R;
import com.galtenor.kxqp.yingyongbao.RankingProvider;
import com.galtenor.kxqp.yingyongbao.RankingSource;

import java.util.ArrayList;
import java.util.List;

/**
 * 带有viewPage 排行榜主界面
 */
public class RankingGroupFragment extends BaseFragment {

    /**
     * Looked up in onViewCreated before any initData call, so initData can use it without a null
     * check.
     */
    private ViewPager viewPager;
    private PagerSlidingTabStrip tabStrip;
    /**
     * Filled in step with fragments, so the adapter's title at a position matches the page at the
     * same position.
     */
    private ArrayList<TabInfo> tabInfos = new ArrayList<>();
    private List<Fragment> fragments = new ArrayList<>();

    private MyReceiver receiver = new MyReceiver();

    /**
     * The page-selected listener logs an entry from here only when the selected position is within
     * its size.
     */
    private List<Integer> pageIds = new ArrayList<>();

    //当前viewPage 标题是不是已经显示过一次
    private boolean initialized = false;


    /**
     * Reacts only to the package-scoped update action, whatever else arrives, and defers to
     * initData, whose guards make repeat broadcasts no-ops.
     */
    public class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String action_receiver = context.getPackageName() + ".action.update.page";
            if (action_receiver.equals(action)) {
                initData();
            }
        }
    }

    /**
     * Pairs a tab title with a ranking type; the type is also passed to the page fragment under
     * the argument key "key".
     */
    public static class TabInfo {
        public int type;
        public String title;
        public RankingListFragment fragment;

        public TabInfo(String title, int type) {
            this.title = title;
            this.type = type;
        }

        /**
         * Type 1 gives the hot source, while type 0 and any other value give the default source,
         * so unknown types never yield null.
         */
        public static RankingSource createSource(int type) {
            switch (type) {
                case 0:
                    return new DefaultRankingSource();
                case 1:
                    return new HotRankingSource();
                default:
                    return new DefaultRankingSource();
            }
        }

        /**
         * Same mapping as createSource: 1 gives the hot provider and every other type the default
         * one.
         */
        public static RankingProvider createProvider(int type) {
            switch (type) {
                case 0:
                    return new DefaultRankingProvider();
                case 1:
                    return new HotRankingProvider();
                default:
                    return new DefaultRankingProvider();
            }
        }
    }

    public class TabPagerAdapter extends FragmentPagerAdapter {
        List<Fragment> fragments;
        ArrayList<TabInfo> tabInfos;

        /**
         * Stores the list references it is given rather than copies, so it sees the same lists
         * that initData fills.
         */
        public TabPagerAdapter(FragmentManager fm, List<Fragment> fragments, ArrayList<TabInfo> tabInfos) {
            super(fm);
            this.fragments = fragments;
            this.tabInfos = tabInfos;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabInfos.get(position).title;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (view != null) {
            // Resource ids are resolved by name at runtime, so the layout must contain views named
            // viewPager and tabs.
            viewPager = view.findViewById(ResourceUtil2.getId(context, "viewPager"));
            tabStrip = view.findViewById(ResourceUtil2.getId(context, "tabs"));
            tabStrip.setShouldExpand(true);
            initData();
        }
        // Registered after the views are set, so an update broadcast can only reach initData once
        // viewPager exists.
        context.registerReceiver(receiver, new IntentFilter(context.getPackageName() + ".action.update.page"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null root means the layout's own root layout parameters are not
        // resolved against the container.
        return inflater.inflate(R.layout.ranking_group_fragment, null);
    }

    @Override
    public void onDestroyView() {
        // Pairs with the registration in onViewCreated so the receiver does not outlive the view.
        context.unregisterReceiver(receiver);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initData() {
        Log.d("RankingGroupFragment", "initData: " + viewPager.getChildCount());
        // A pager that already holds more than one page view is treated as set up and left
        // unchanged.
        if (viewPager.getChildCount() > 1) {
            return;
        }
        if(initialized){
            return;
        }
        // Set before building, so a broadcast arriving later returns early instead of adding the
        // two tabs a second time.
        initialized = true;

        // Order here is tab order: hot ranking (type 1) first, install essentials (type 0) second.
        tabInfos.add(new TabInfo("热门应用", 1));
        tabInfos.add(new TabInfo("装机必备", 0));


        for (int i = 0; i < tabInfos.size(); i++) {
            RankingListFragment fragment = new RankingListFragment();
            Bundle arg = new Bundle();
            TabInfo tabInfo = tabInfos.get(i);
            arg.putInt("key", tabInfo.type);
            fragment.setArguments(arg);
            tabInfo.fragment = fragment;
            fragments.add(fragment);
        }

        TabPagerAdapter pagerAdapter = new TabPagerAdapter(getChildFragmentManager(), fragments, tabInfos);
        viewPager.setAdapter(pagerAdapter);
        // Keeps up to four pages on each side alive, so with two tabs neither page is torn down
        // when swiping.
        viewPager.setOffscreenPageLimit(4);
        // With more than four tabs the strip scrolls with wider padding; here two tabs go to the
        // else branch, so they stretch to fill the width with padding 10.
        if (fragments != null && fragments.size() > 4) {
            tabStrip.setShouldExpand(false);
            tabStrip.setTabPaddingLeftRight(24);
        } else {
            tabStrip.setShouldExpand(true);
            tabStrip.setTabPaddingLeftRight(10);
        }
        tabStrip.setAllCaps(false);
        tabStrip.setDividerColor(Color.TRANSPARENT);
        tabStrip.setIndicatorColor(Color.WHITE);
        // Binding to the pager must follow setAdapter, because the strip reads its titles and
        // count from the adapter.
        tabStrip.setViewPager(viewPager);
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                if (position < pageIds.size()) {
                    Log.d("RankingGroupFragment", "rankStatisticsGS onPageSelected: " +
                            position + "\t" + pageIds.get(position));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }
}
