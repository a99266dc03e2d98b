package com.galtenor.kxqp.yingyongbao;

/**
 * Leaves the rows of the must-have tab unnumbered.
 */
public class DefaultRankingProvider implements RankingProvider {

    @Override
    public String getRankLabel(int position) {
        return null;
    }
}
