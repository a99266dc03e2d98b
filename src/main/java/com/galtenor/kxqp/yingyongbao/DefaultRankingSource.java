package com.galtenor.kxqp.yingyongbao;

import java.util.Arrays;
import java.util.List;

/**
 * The "装机必备" tab: everyday apps most phones carry.
 */
public class DefaultRankingSource implements RankingSource {

    private static final String[] PACKAGES = {
            "com.tencent.mm",
            "com.tencent.mobileqq",
            "com.eg.android.AlipayGphone",
            "com.taobao.taobao",
            "com.sina.weibo",
            "com.ss.android.ugc.aweme",
            "com.baidu.netdisk",
            "com.qiyi.video"
    };

    @Override
    public List<String> getPackages() {
        return Arrays.asList(PACKAGES);
    }
}
