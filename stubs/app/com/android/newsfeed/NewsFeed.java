package com.android.newsfeed;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the outside news/feed-ad service (the Toutiao news and content-union feed SDKs
 * the app loads at run time, which can't be had). A run or a test queues the pages a channel
 * serves with {@link #offer} (or a failure with {@link #offerError}); each request of a
 * {@link Session} takes the next queued page of its channel and answers on the main thread, as
 * the service's callbacks would: the items, "no data" when nothing is queued, or the failure.
 * Impressions and clicks the app records are answered through the same listener.
 */
public final class NewsFeed {

    /** The service's answers to one session. */
    public interface Listener {
        void onLoaded(List<NewsFeedItem> items);

        void onNoData();

        void onFailed(int code, String message);

        void onImpression(NewsFeedItem item);

        void onClick(NewsFeedItem item);
    }

    private static final Map<String, Deque<Object>> PAGES = new HashMap<>();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private NewsFeed() {
    }

    private static String key(int plat, int channelId) {
        return plat + ":" + channelId;
    }

    /** Queues one page of items for the channel of feed platform {@code plat}. */
    public static void offer(int plat, int channelId, List<NewsFeedItem> items) {
        synchronized (PAGES) {
            queue(plat, channelId).addLast(new ArrayList<>(items));
        }
    }

    /** Queues a failed request for the channel of feed platform {@code plat}. */
    public static void offerError(int plat, int channelId, int code, String message) {
        synchronized (PAGES) {
            queue(plat, channelId).addLast(new Failure(code, message));
        }
    }

    /** Drops every queued page. */
    public static void clear() {
        synchronized (PAGES) {
            PAGES.clear();
        }
    }

    private static Deque<Object> queue(int plat, int channelId) {
        String k = key(plat, channelId);
        Deque<Object> q = PAGES.get(k);
        if (q == null) {
            q = new ArrayDeque<>();
            PAGES.put(k, q);
        }
        return q;
    }

    /** Opens a session on one channel; its answers go to {@code listener}. */
    public static Session open(int plat, int channelId, Listener listener) {
        return new Session(plat, channelId, listener);
    }

    /** The requests, impressions and clicks of one channel as one feed view makes them. */
    public static final class Session {
        private final int plat;
        private final int channelId;
        private final Listener listener;

        private Session(int plat, int channelId, Listener listener) {
            this.plat = plat;
            this.channelId = channelId;
            this.listener = listener;
        }

        /** Asks for the channel's next page. */
        public void fetch() {
            final Object next;
            synchronized (PAGES) {
                Deque<Object> q = PAGES.get(key(plat, channelId));
                next = q == null ? null : q.pollFirst();
            }
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    if (next instanceof Failure) {
                        Failure f = (Failure) next;
                        listener.onFailed(f.code, f.message);
                    } else if (next == null || ((List<?>) next).isEmpty()) {
                        listener.onNoData();
                    } else {
                        @SuppressWarnings("unchecked")
                        List<NewsFeedItem> items = (List<NewsFeedItem>) next;
                        listener.onLoaded(items);
                    }
                }
            });
        }

        /** Tells the service that {@code item} was shown. */
        public void recordImpression(final NewsFeedItem item) {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    listener.onImpression(item);
                }
            });
        }

        /** Tells the service that {@code item} was tapped. */
        public void recordClick(final NewsFeedItem item) {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    listener.onClick(item);
                }
            });
        }
    }

    private static final class Failure {
        final int code;
        final String message;

        Failure(int code, String message) {
            this.code = code;
            this.message = message;
        }
    }
}
