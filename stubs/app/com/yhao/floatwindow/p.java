// Stand-in for the FloatWindow library (com.yhao.floatwindow), which is not on Maven Central: a
// plain local replacement keeping the library's obfuscated names (e, f, k, p) that the app calls.
package com.yhao.floatwindow;

/**
 * Told about the floating window's state: position updates, show, hide, dismiss, the start and
 * end of a move, and the app going back to the desktop.
 */
public interface p {

    /** The window moved to (x, y). */
    void a(int x, int y);

    /** Shown. */
    void a();

    /** Hidden. */
    void b();

    /** Dismissed. */
    void c();

    /** A move animation started. */
    void d();

    /** A move animation ended. */
    void e();

    /** The app went back to the desktop. */
    void f();
}
