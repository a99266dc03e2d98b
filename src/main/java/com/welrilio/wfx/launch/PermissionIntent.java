package com.welrilio.wfx.launch;

/**
 * One system settings screen that grants a permission: its package and activity, the name of the
 * string resource that prompts the user there, and an intent action ("" when the component is used).
 */
public class PermissionIntent {

    public final String packageName;
    public final String className;
    public final String promptResName;
    public final String action;

    public PermissionIntent(String packageName, String className, String promptResName, String action) {
        this.packageName = packageName;
        this.className = className;
        this.promptResName = promptResName;
        this.action = action;
    }
}
