package com.welrilio.wfx.launch;

/**
 * Holds the callback of the free-trial requests (VIP, no-ad, multi-open and app-lock trials) that
 * FreeTrialUtil answers with.
 */
public class AppLockChecker {

    /**
     * What a free-trial request found. FreeTrialUtil may call it from a worker thread. Every
     * method does nothing unless overridden.
     */
    public interface FreeTrialCallback {

        /** The request failed, or the server's answer could not be used. */
        default void onError() {
        }

        /** The stored trial state changed; read it again. */
        default void onRefresh() {
        }

        /** A trial request was answered: whether the trial was on before, and whether it is on now. */
        default void onTrialResult(boolean beforeTrial, boolean success) {
        }

        default void onVipTrialExpired() {
        }

        default void onMultiTrialExpired() {
        }

        default void onNoAdTrialExpired() {
        }

        default void onAppLockTrialExpired() {
        }

        default void onVipTrialChecked(boolean before, boolean after) {
        }

        default void onMultiTrialChecked(boolean before, boolean after) {
        }

        default void onNoAdTrialChecked(boolean before, boolean after) {
        }

        /** An expiry check changed what the user may use. */
        default void onTrialStateChanged() {
        }
    }
}
