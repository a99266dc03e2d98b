package com.galtenor.kxqp.stream;

import androidx.fragment.app.FragmentActivity;

/**
 * Has no body; all behaviour comes from FragmentActivity.
 */
public class JrttContentActivity extends FragmentActivity {
}
