package com.galtenor.kxqp.yingyongbao;

import java.util.List;

/**
 * The packages a ranking tab ranks, best first.
 */
public interface RankingSource {

    List<String> getPackages();
}
