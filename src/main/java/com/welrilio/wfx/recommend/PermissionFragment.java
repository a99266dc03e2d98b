/*
 * Empty fragment whose only member is a shared static flag, enabled, which starts false.
 */
package com.welrilio.wfx.recommend;

import androidx.fragment.app.Fragment;

public class PermissionFragment extends Fragment {
    public static boolean enabled;
}
