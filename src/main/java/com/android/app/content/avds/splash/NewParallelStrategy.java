package com.android.app.content.avds.splash;

import com.galtenor.kxqp.splash.bean.ParallelAdBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Splash loading with every candidate at once, whatever its level; the best loaded ad wins once
 * all answered.
 */
public class NewParallelStrategy extends OldParallelStrategy {

    @Override
    protected List<List<ParallelAdBean>> arrangeLevels(List<List<ParallelAdBean>> levels) {
        List<ParallelAdBean> all = new ArrayList<>();
        for (List<ParallelAdBean> level : levels) {
            if (level != null) {
                all.addAll(level);
            }
        }
        List<List<ParallelAdBean>> one = new ArrayList<>();
        one.add(all);
        return one;
    }
}
