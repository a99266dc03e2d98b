package com.welrilio.wfx.app.launch;

/** Listens to the "opening app" launch animation of AnimationSetUtil. */
public interface LaunchAnimationListener {
}
