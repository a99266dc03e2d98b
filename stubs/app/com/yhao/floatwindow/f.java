// Stand-in for the FloatWindow library (com.yhao.floatwindow), which is not on Maven Central: a
// plain local replacement keeping the library's obfuscated names (e, f, k, p) that the app calls.
package com.yhao.floatwindow;

/**
 * A floating window built by {@link e}: {@link #a()} shows it.
 */
public interface f {

    /** Shows the window. */
    void a();
}
