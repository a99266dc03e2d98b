package com.welrilio.wfx.app.launch;

import com.welrilio.wfx.app.StartupProxy;

/**
 * The "startup" service a variant may offer through ServiceRouter: it gives the launcher the
 * variant's StartupProxy. This build has none, so the launcher runs its own screen.
 */
public interface StartupService {

    StartupProxy getProxy();
}
