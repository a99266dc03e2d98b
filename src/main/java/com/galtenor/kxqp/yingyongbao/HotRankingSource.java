package com.galtenor.kxqp.yingyongbao;

import com.welrilio.wfx.app.GameUtil;

import java.util.Arrays;
import java.util.List;

/**
 * The "热门应用" tab: the social apps most often run twice, in the app's own order.
 */
public class HotRankingSource implements RankingSource {

    @Override
    public List<String> getPackages() {
        return Arrays.asList(GameUtil.SOCIAL_PKGS);
    }
}
