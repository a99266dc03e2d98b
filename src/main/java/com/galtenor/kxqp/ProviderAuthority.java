package com.galtenor.kxqp;

/**
 * Authorities of the app's own content providers, derived from a package name so that each
 * variant package (main app, companion shell) has its own.
 */
public class ProviderAuthority {

    private ProviderAuthority() {
    }

    /** The plugin provider's authority for package {@code packageName}: "&lt;package&gt;.plugin". */
    public static String authorityOf(String packageName) {
        return packageName + ".plugin";
    }
}
