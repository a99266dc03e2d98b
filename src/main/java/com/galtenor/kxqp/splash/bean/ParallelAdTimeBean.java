package com.galtenor.kxqp.splash.bean;

/**
 * Timing settings of the ad slots, as saved from the ad config.
 */
public class ParallelAdTimeBean {

    /**
     * Banner timing: {@code {"pauseInterval": 20}} is the number of seconds between banner rounds.
     */
    public static class BannerBean {
        public int pauseInterval;
    }
}
