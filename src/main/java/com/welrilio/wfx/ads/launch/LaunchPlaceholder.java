package com.welrilio.wfx.ads.launch;

/**
 * Empty class with no members.
 */
public class LaunchPlaceholder {
}
