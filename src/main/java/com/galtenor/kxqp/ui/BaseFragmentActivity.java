package com.galtenor.kxqp.ui;

import androidx.fragment.app.FragmentActivity;

/**
 * Base of the pages that host fragments.
 */
public class BaseFragmentActivity extends FragmentActivity {
}
