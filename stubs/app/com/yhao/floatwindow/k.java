// Stand-in for the FloatWindow library (com.yhao.floatwindow), which is not on Maven Central: a
// plain local replacement keeping the library's obfuscated names (e, f, k, p) that the app calls.
package com.yhao.floatwindow;

/**
 * Told whether the floating window could be shown (the overlay permission).
 */
public interface k {

    /** The window was shown. */
    void a();

    /** The overlay permission is missing, so the window was not shown. */
    void b();
}
