/*
 * Stand-in for the Facebook sign-in SDK (com.facebook login), an outside sign-in service that is
 * not rebuilt here. The app only names this class (GameUtil's list of sign-in SDK classes); no
 * member of it is called.
 */
package com.welrilio.wfx.launch;

/**
 * Facebook sign-in SDK stand-in: it has no members because the app calls none; with it no user is
 * ever signed in through Facebook.
 */
public class FacebookLoginSdk {
}
