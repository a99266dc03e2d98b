package com.galtenor.kxqp.stream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.crypto.util.EncryptUtil;
import com.android.newsfeed.NewsFeed;
import com.android.newsfeed.NewsFeedItem;
import com.galtenor.dualaid.common.SpM;
import com.galtenor.kxqp.stream.bean.StreamInfoBean;
import com.galtenor.kxqp.ui.CpuAdDetailActivity;
import com.galtenor.kxqp.util.ChannelIdUtil;
import com.galtenor.kxqp.util.CommonData;
import com.welrilio.wfx.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class JrttChannelFragmentTest {
    private static final int PLAT = 2;
    private static final int CHANNEL = 1022;

    private final Application context = RuntimeEnvironment.getApplication();

    @Before
    public void newsConfigured() {
        // The news is on once channels of it are configured.
        SpM.putString(context, "jrttStream", "jrttNewsAndChannels", "{\"streamAdBigImg\":0}");
        NewsFeed.clear();
    }

    @After
    public void dropPages() {
        NewsFeed.clear();
    }

    private static List<NewsFeedItem> page(String prefix, int n) {
        List<NewsFeedItem> items = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            items.add(new NewsFeedItem(prefix + i, "src", "https://news.example.com/" + prefix + i,
                    null, null, i == 1));
        }
        return items;
    }

    /** Opens the feed screen on the channel as a caller names it; returns the channel it shows. */
    private JrttChannelFragment openFeed() {
        Intent intent = new Intent(context, JrttContentActivity.class)
                .putExtra("position", 0).putExtra("id", CHANNEL).putExtra("plat", PLAT);
        JrttContentActivity activity = Robolectric.buildActivity(JrttContentActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return (JrttChannelFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    private static ListView list(JrttChannelFragment fragment) {
        return fragment.getView().findViewById(R.id.lv_info);
    }

    private static List<String> titles(ListView list) {
        ListAdapter adapter = list.getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getCount() - list.getFooterViewsCount(); i++) {
            titles.add(((StreamInfoBean) adapter.getItem(i)).getTitle());
        }
        return titles;
    }

    @Test
    public void theChannelShowsTheFeedsItemsAndTappingForMoreAppendsTheNextPage() {
        NewsFeed.offer(PLAT, CHANNEL, page("a", 3));
        NewsFeed.offer(PLAT, CHANNEL, page("b", 2));
        JrttChannelFragment fragment = openFeed();

        ListView list = list(fragment);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(java.util.Arrays.asList("a0", "a1", "a2"), titles(list));
        // A short first page offers the tap-to-load footer.
        View footer = fragment.getView().getRootView().findViewById(R.id.tv_lastitem);
        TextView footerText = (TextView) footer;
        assertEquals(context.getString(R.string.stream_click_to_load_more), footerText.getText().toString());

        ((View) footer.getParent()).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(java.util.Arrays.asList("a0", "a1", "a2", "b0", "b1"), titles(list));
    }

    @Test
    public void anEmptyFirstPageShowsTheNoAdFooter() {
        JrttChannelFragment fragment = openFeed();

        TextView footerText = fragment.getView().findViewById(R.id.tv_lastitem);
        assertEquals(context.getString(R.string.stream_no_ad), footerText.getText().toString());
        assertEquals(View.GONE, fragment.getView().findViewById(R.id.rl_loading).getVisibility());
    }

    @Test
    public void tappingAnItemOpensItsDetailPageWhoseBridgeAnswersFromTheAccount() throws Exception {
        NewsFeed.offer(PLAT, CHANNEL, page("a", 3));
        JrttChannelFragment fragment = openFeed();
        ListView list = list(fragment);

        View row = list.getAdapter().getView(2, null, list);
        row.performClick();
        Intent detail = shadowOf(fragment.getActivity()).getNextStartedActivity();
        assertEquals(CpuAdDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("https://news.example.com/a2", detail.getStringExtra("detail_url"));

        CpuAdDetailActivity page = Robolectric.buildActivity(CpuAdDetailActivity.class, detail).setup().get();
        FrameLayout container = page.findViewById(R.id.webViewContainer);
        android.webkit.WebView webView = (android.webkit.WebView) container.getChildAt(0);
        assertEquals("https://news.example.com/a2", shadowOf(webView).getLastLoadedUrl());
        CpuAdDetailActivity.AndroidBridge bridge =
                (CpuAdDetailActivity.AndroidBridge) shadowOf(webView).getJavascriptInterface("android");
        assertNotNull(bridge);

        assertEquals("false", bridge.getLoginStatus());
        assertEquals("", bridge.getUid());

        context.getSharedPreferences("USERINFO", 0).edit()
                .putBoolean(CommonData.USER_STATUS, true).commit();
        ChannelIdUtil.getInstance().setUserId(context, 4711);
        assertEquals("true", bridge.getLoginStatus());
        String uid = bridge.getUid();
        // The uid goes to the page AES-encrypted, Base64, then URL-encoded.
        assertEquals("4711", EncryptUtil.decrypt(URLDecoder.decode(uid, "utf-8"), CommonData.AESKey));
        assertTrue(!uid.contains("+") && !uid.contains("/") && !uid.contains("="));
    }
}
