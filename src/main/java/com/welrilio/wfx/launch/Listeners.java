/*
 * Groups the callback types used for lifecycle-style events. ActionListener declares eleven
 * callbacks, and most events come in a plain form and a form with two boolean flags. The abstract
 * adapters give empty bodies so that subclasses override only what they need. FlagActionAdapter
 * with FullActionAdapter, and ActionAdapter with BasicActionAdapter, are two separate chains that
 * each end with every method empty.
 */
package com.welrilio.wfx.launch;

/**
 * 监听器集合
 *
 */
public class Listeners {

    /**
     * 结果监听器
     */
    public interface ResultListener {
        void onResult(int reason);
    }

    /**
     * 空实现，实现了ActionListener
     */
    public static abstract class FullActionAdapter extends FlagActionAdapter {
        @Override
        public void onStart() { }

        @Override
        public void onPause() { }

        @Override
        public void onPauseWithFlags(boolean activityFinish, boolean pgFinish) { }

        @Override
        public void onResume() { }

        @Override
        public void onResumeWithFlags(boolean activityFinish, boolean pgFinish) { }

        @Override
        public void onStop() { }

        @Override
        public void onStopWithFlags(boolean activityFinish, boolean pgFinish) { }

        @Override
        public void onDestroy() { }

        @Override
        public void onCreate() { }

        @Override
        public void onRestart() { }
    }

    /**
     * 空实现，实现了ActionListener
     */
    public static abstract class FlagActionAdapter implements ActionListener {
        @Override
        public void onStartWithFlags(boolean activityFinish, boolean pgFinish) { }
    }

    /**
     * ActionListener的部分空实现
     */
    public static abstract class ActionAdapter implements ActionListener {
        @Override
        public void onPauseWithFlags(boolean activityFinish, boolean pgFinish) { }

        @Override
        public void onResume() { }

        @Override
        public void onResumeWithFlags(boolean activityFinish, boolean pgFinish) { }

        @Override
        public void onStop() { }

        @Override
        public void onStopWithFlags(boolean activityFinish, boolean pgFinish) { }

        @Override
        public void onDestroy() { }

        @Override
        public void onCreate() { }

        @Override
        public void onRestart() { }
    }

    /**
     * Fills in the three callbacks that ActionAdapter left open, so every method now has an empty
     * body.
     */
    public static abstract class BasicActionAdapter extends ActionAdapter {
        @Override
        public void onStart() {

        }

        @Override
        public void onStartWithFlags(boolean activityValid, boolean pgValid) {

        }

        @Override
        public void onPause() {

        }
    }

    /**
     * 定义了需要执行的监听器的方法
     */
    public interface ActionListener {

        /**
         * Each flagged variant below takes the same two booleans, activityValid and pgValid.
         */
        void onStart();

        void onStartWithFlags(boolean activityValid, boolean pgValid);

        void onPause();

        void onPauseWithFlags(boolean activityValid, boolean pgValid);

        void onResume();

        void onResumeWithFlags(boolean activityValid, boolean pgValid);

        void onStop();

        void onStopWithFlags(boolean activityValid, boolean pgValid);

        void onDestroy();

        void onCreate();

        void onRestart();
    }
}
