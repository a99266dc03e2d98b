package com.galtenor.kxqp.yingyongbao;

/**
 * How a ranking tab labels its rows.
 */
public interface RankingProvider {

    /** The label shown before the row at {@code position} (0 first), or null for none. */
    String getRankLabel(int position);
}
