package com.galtenor.kxqp.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.welrilio.wfx.R;

/**
 * The signed-in user's tickets page that an ad page opens through its JS bridge; no first-commit
 * code says what it lists, so it shows its title only.
 */
public class MyTicketActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView title = new TextView(this);
        title.setText(R.string.stream_my_ticket_title);
        setContentView(title);
    }
}
