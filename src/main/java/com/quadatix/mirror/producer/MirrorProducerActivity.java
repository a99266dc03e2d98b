package com.quadatix.mirror.producer;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import androidx.databinding.DataBindingUtil;

import com.android.app.resource.binding.ProducerBaseBinding;
import com.welrilio.wfx.R;
import com.zero.support.common.component.CommonActivity;

/**
 * The clone-making page (layout activity_producer): it makes (or, to repair, remakes) the clone of
 * a package in a space and shows how it goes.
 */
public class MirrorProducerActivity extends CommonActivity {

    static final String EXTRA_INFO = "info";
    static final String EXTRA_REPAIR = "repair";
    static final String EXTRA_USER_ID = "userId";

    /** Opens the page for {@code info}'s package in space {@code userId}; repair remakes an existing clone. */
    public static void startActivity(Context context, PackageInfo info, boolean repair, int userId) {
        Intent intent = new Intent(context, MirrorProducerActivity.class)
                .putExtra(EXTRA_INFO, info)
                .putExtra(EXTRA_REPAIR, repair)
                .putExtra(EXTRA_USER_ID, userId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ProducerBaseBinding binding = DataBindingUtil.setContentView(this, R.layout.activity_producer);
        binding.setViewModel(getViewModel(ProducerViewModel.class));
    }
}
