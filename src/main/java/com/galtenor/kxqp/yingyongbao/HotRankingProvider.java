package com.galtenor.kxqp.yingyongbao;

/**
 * Labels the rows of the hot tab with their rank: 1, 2, 3 ...
 */
public class HotRankingProvider implements RankingProvider {

    @Override
    public String getRankLabel(int position) {
        return String.valueOf(position + 1);
    }
}
