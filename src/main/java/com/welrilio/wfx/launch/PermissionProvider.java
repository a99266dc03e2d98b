package com.welrilio.wfx.launch;

/**
 * A device family's way to a system permission page: which settings screen grants a permission
 * type on that device (see OppoR7Provider).
 */
public abstract class PermissionProvider {

    /** The settings screen for permission {@code type}, or null when the device has none. */
    public abstract PermissionIntent getPermissionIntent(int type);

    /** The device family's name, for logs. */
    public abstract String getName();
}
