package com.quadatix.mirror;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import androidx.databinding.DataBindingUtil;

import com.android.app.resource.binding.MirrorBaseBinding;
import com.example.bytedancebi.PageNameProvider;
import com.welrilio.wfx.R;
import com.zero.support.common.component.CommonActivity;

/**
 * A clone's page (layout activity_mirror): its icon, name and version, with launch, repair and
 * uninstall, run by {@link MirrorViewModel}.
 */
public class MirrorActivity extends CommonActivity implements PageNameProvider {

    /** Opens the page of the clone {@code info}; {@code from} says where the page was opened from. */
    public static void start(Context context, PackageInfo info, int from) {
        context.startActivity(new Intent(context, MirrorActivity.class)
                .putExtra("mirror", info)
                .putExtra("from", from));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MirrorBaseBinding binding = DataBindingUtil.setContentView(this, R.layout.activity_mirror);
        binding.setItem(getViewModel(MirrorViewModel.class));
    }

    /** The page's name in analytics events (the VIP dialog shown over it reports it). */
    @Override
    public String getPageName() {
        return "分身管理";
    }
}
