package com.galtenor.kxqp.util;

/**
 * The home screen's swipe mode as the page now open last read it (see SwipeConfig).
 */
public class SwipeModeStore {

    private static volatile int swipeMode;

    private SwipeModeStore() {
    }

    public static void save(int mode) {
        swipeMode = mode;
    }
}
