package com.welrilio.wfx.ads.launch;

import com.quadatix.mirror.personal.pay.VipActivity;

/**
 * The VIP page the main build opens when no other pay page is set up (GameUtil.getVipIntent,
 * ShortCutActivity.gotoVipPay): the VIP screen under this build's name.
 */
public class LaunchPlaceholder extends VipActivity {
}
