package com.android.app.content.avds;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Holder of the ad report helper: {@link AdReportHelper.AdReportKeys} keeps, per ad slot key
 * ("splash_1", "banner_1", "insert_2" ...), the state the BI ad events report (load times, request
 * counts, tag and strategy, shown flag, last user action) and names positions, ad types and
 * refresh modes for those events.
 */
public class AdStatistics {

    /**
     * The one ad report helper; its members are on {@link AdReportKeys}.
     */
    public static class AdReportHelper {

        /**
         * Request and timeout counts of one slot since its last reset.
         */
        public static class LoadStatus {
            private int requestTime;
            private int timeoutTime;

            /** Requests sent to the ad platforms. */
            public int getRequestTime() {
                return requestTime;
            }

            /** Requests that timed out. */
            public int getTimeoutTime() {
                return timeoutTime;
            }

            @Override
            public String toString() {
                return "{requestTime=" + requestTime + ", timeoutTime=" + timeoutTime + "}";
            }
        }

        /**
         * Slot state and event names. All members are static and safe to call from any thread.
         */
        public static class AdReportKeys {

            private static final Map<String, Long> loadStartTimes = new HashMap<>();
            private static final Map<String, Long> shownTimes = new HashMap<>();
            private static final Map<String, String> lastActions = new HashMap<>();
            private static final Map<String, String> tags = new HashMap<>();
            private static final Map<String, String> strategyTypes = new HashMap<>();
            private static final Map<String, LoadStatus> loadStatus = new HashMap<>();
            private static int requestPath;

            /** BI name of an ad position (1 main screen ... 5 app switch). */
            public static String getPositionName(int position) {
                switch (position) {
                    case 1:
                        return "主界面";
                    case 2:
                        return "应用开屏";
                    case 3:
                        return "快捷方式";
                    case 4:
                        return "HOME";
                    case 5:
                        return "切换应用";
                    default:
                        return "其他";
                }
            }

            /** BI name of an ad type (1 banner, 2 interstitial, 4 splash). */
            public static String getAdTypeName(int adType) {
                switch (adType) {
                    case 1:
                        return "横幅广告";
                    case 2:
                        return "插屏广告";
                    case 4:
                        return "开屏广告";
                    default:
                        return "其他广告";
                }
            }

            /** Key prefix of an ad type's slots ("banner", "insert", "splash"). */
            public static String getAdTypePrefix(int adType) {
                switch (adType) {
                    case 1:
                        return "banner";
                    case 2:
                        return "insert";
                    case 4:
                        return "splash";
                    default:
                        return "other";
                }
            }

            /** The slot key for a "prefix_position" name. */
            public static String getPositionKey(String name) {
                return name;
            }

            /** BI name of a banner refresh mode (the request path of the round). */
            public static String getRefreshModeName(int refreshMode) {
                switch (refreshMode) {
                    case 1:
                        return "首次拉取";
                    case 2:
                        return "轮播刷新";
                    case 3:
                        return "返回刷新";
                    default:
                        return "其他";
                }
            }

            /** Request path (refresh mode) of the current banner round. */
            public static synchronized int getRequestPath() {
                return requestPath;
            }

            public static synchronized void setRequestPath(int path) {
                requestPath = path;
            }

            /**
             * Saves the tag and strategy type the server gave a round of one ad kind ("splash",
             * "banner", "insert_2" ...).
             */
            public static synchronized void saveTagInfo(String type, String tag, String strategyType) {
                tags.put(type, tag);
                strategyTypes.put(type, strategyType);
            }

            public static synchronized void saveTag(String key, String tag) {
                tags.put(key, tag);
            }

            /**
             * Strategy type saved for key; a slot key ("insert_2") falls back to its kind
             * ("insert"). Empty when none was saved.
             */
            public static synchronized String getStrategyType(String key) {
                String type = strategyTypes.get(key);
                if (type == null && key != null && key.contains("_")) {
                    type = strategyTypes.get(key.substring(0, key.indexOf('_')));
                }
                return type == null ? "" : type;
            }

            /** Marks the moment the slot's ads start loading. */
            public static synchronized void markLoadStart(String key) {
                loadStartTimes.put(key, System.currentTimeMillis());
            }

            /** Milliseconds since the slot's load started; 0 when it never started. */
            public static synchronized long getDiffLoadTime(String key) {
                Long start = loadStartTimes.get(key);
                return start == null ? 0 : Math.abs(System.currentTimeMillis() - start);
            }

            public static synchronized void resetLoadStatus(String key) {
                loadStatus.put(key, new LoadStatus());
            }

            /** Counts one platform request of the slot. */
            public static synchronized void recordRequest(String key) {
                statusOf(key).requestTime++;
            }

            /** Counts one timed-out platform request of the slot. */
            public static synchronized void recordTimeout(String key) {
                statusOf(key).timeoutTime++;
            }

            public static synchronized LoadStatus getLoadStatus(String key) {
                return statusOf(key);
            }

            private static LoadStatus statusOf(String key) {
                LoadStatus status = loadStatus.get(key);
                if (status == null) {
                    status = new LoadStatus();
                    loadStatus.put(key, status);
                }
                return status;
            }

            /**
             * Marks whether the slot's ad is shown; a new round marks it false and clears the
             * last action.
             */
            public static synchronized void markShown(String key, boolean shown) {
                if (shown) {
                    shownTimes.put(key, System.currentTimeMillis());
                } else {
                    shownTimes.remove(key);
                    lastActions.remove(key);
                }
            }

            public static synchronized boolean hasSplash(String key) {
                return shownTimes.containsKey(key);
            }

            /** Milliseconds since the slot's ad was shown; 0 when it was not. */
            public static synchronized long getDiffSplashTime(String key) {
                Long shown = shownTimes.get(key);
                return shown == null ? 0 : Math.abs(System.currentTimeMillis() - shown);
            }

            /** Records the user's last action on the slot's ad ("点击关闭", "点击广告素材" ...). */
            public static synchronized void markAction(String key, String action) {
                lastActions.put(key, action);
            }

            /** The last action on the slot's ad, which is how it went away; empty when none. */
            public static synchronized String getSplashDismissType(String key) {
                String action = lastActions.get(key);
                return TextUtils.isEmpty(action) ? "" : action;
            }
        }
    }
}
