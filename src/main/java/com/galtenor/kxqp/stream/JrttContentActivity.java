package com.galtenor.kxqp.stream;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

/**
 * The news feed screen: hosts one JrttChannelFragment over the whole window, with the channel
 * (position, id, plat) its intent names.
 */
public class JrttContentActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A re-created screen gets its fragment back from the saved state.
        if (savedInstanceState == null) {
            Bundle args = new Bundle();
            args.putInt("position", getIntent().getIntExtra("position", 0));
            args.putInt("id", getIntent().getIntExtra("id", 0));
            args.putInt("plat", getIntent().getIntExtra("plat", 0));
            JrttChannelFragment fragment = new JrttChannelFragment();
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }
}
