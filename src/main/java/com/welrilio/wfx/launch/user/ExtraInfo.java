package com.welrilio.wfx.launch.user;

/**
 * Extra section of the bind-phone request (see RequestParams); the bind request sends nothing in it.
 */
public class ExtraInfo {
}
