/*
 * An empty Fragment subclass that adds nothing to androidx Fragment.
 */
package com.welrilio.wfx.ui;

import androidx.fragment.app.Fragment;

public class MainFragment extends Fragment {
}
