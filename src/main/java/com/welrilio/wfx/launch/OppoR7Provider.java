/*
 * Lazily created singleton provider that answers permission type 1 with an intent naming a
 * notification-center package, activity and prompt key, and returns null for every other type.
 */
package com.welrilio.wfx.launch;

public class OppoR7Provider extends PermissionProvider {
    private OppoR7Provider() {}

    public static OppoR7Provider getInstance() {
        return OppoR7Provider.InstanceHolder.INSTANCE;
    }

    @Override
    public PermissionIntent getPermissionIntent(int type) {
        if (type == 1) {
            return new PermissionIntent("com.oppo.notification.center", "com.oppo.notification.center.NotificationCenterActivity", "oppo_r7_notification_permiss_prompt", "");
        } else {
            return null;
        }
    }

    @Override
    public String getName() {
        return "oppo r7";
    }

    private static class InstanceHolder {
        private static final OppoR7Provider INSTANCE = new OppoR7Provider();
    }
}
