/*
 * Opens a launch page centered on the tap point passed in the "intx" and "inty" extras. A
 * RippleView is centered on that point, and once the view is laid out message 0 starts the ripple.
 * Message 1 closes the page 500 ms later, and message 2 adds a centered gear animation 500 ms
 * after creation.
 */
package com.galtenor.kxqp.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.galtenor.kxqp.util.resource.ResourceUtil;
import com.welrilio.wfx.R;

public class StartAppActivity extends Activity {

    public static boolean firstLaunch = true;
    Context context;
    AnimationDrawable loadingAnimation;
    FrameLayout container;

    private ImageView circleImage;
    private RippleView rippleView;
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                // Message 0 starts the ripple and closes the page 500 ms later. It is sent once the
                // ripple view is laid out.
                case 0: //启动波纹动画，稍后关闭
                    rippleView.startRipple();
                    handler.sendEmptyMessageDelayed(1, 500);
                    break;

                case 1: //销毁启动页
                    finish();
                    break;

                // Builds a centered ImageView holding the gear animation and starts it; the cast
                // needs gear_round to be an animation-list drawable.
                case 2: //loading图动画

                    ImageView view = new ImageView(getApplicationContext());
                    view.setImageResource(R.anim.gear_round);
                    FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.WRAP_CONTENT
                            , FrameLayout.LayoutParams.WRAP_CONTENT);
                    p.gravity = Gravity.CENTER;
                    view.setBackgroundColor(0x00);
                    view.setLayoutParams(p);
                    container.addView(view);

                    loadingAnimation = (AnimationDrawable)view.getDrawable();
                    loadingAnimation.start();
                    break;
            }
        }
    };
    private boolean started = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.fn7);
        circleImage = findViewById(ResourceUtil.getId(context, "circle_img"));
        rippleView = new RippleView(this);
        container = findViewById(R.id.fram_layout);
        container.addView(rippleView);
        Bundle bundle = getIntent().getExtras();
        int x = bundle.getInt("intx");
        int y = bundle.getInt("inty");
        rippleView.setCenter(x, y);
        // post runs after the first layout pass, so the ripple starts only once its view has a
        // size.
        rippleView.post(() -> handler.sendEmptyMessage(0));

        // Queued alongside the ripple, so the gear appears about when message 1 closes the page.
        handler.sendEmptyMessageDelayed(2, 500);
    }
}
