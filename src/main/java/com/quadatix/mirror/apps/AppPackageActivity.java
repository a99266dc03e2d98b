package com.quadatix.mirror.apps;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galtenor.kxqp.ui.BaseActivity;
import com.galtenor.kxqp.util.ThreadUtil;
import com.galtenor.kxqp.util.ToastUtil;
import com.galtenor.kxqp.util.ToolUtil;
import com.welrilio.wfx.R;
import com.welrilio.wfx.app.ApkInstaller;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * The app-clone list: the apps installed on the device that have a launcher entry, by name; a tap
 * clones the app into the first space and goes back.
 */
public class AppPackageActivity extends BaseActivity {

    /** One row: an app of the device. */
    static class Entry {
        final String pkg;
        final String name;
        final ResolveInfo info;

        Entry(String pkg, String name, ResolveInfo info) {
            this.pkg = pkg;
            this.name = name;
            this.info = info;
        }
    }

    private ArrayAdapter<Entry> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.app_package_title);
        ListView listView = new ListView(this);
        adapter = new ArrayAdapter<Entry>(this, android.R.layout.activity_list_item, android.R.id.text1) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                Entry entry = getItem(position);
                ((TextView) row.findViewById(android.R.id.text1)).setText(entry.name);
                ((ImageView) row.findViewById(android.R.id.icon)).setImageDrawable(entry.info.loadIcon(getPackageManager()));
                return row;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Entry entry = adapter.getItem(position);
                ApkInstaller.getInstance().installApk(AppPackageActivity.this, 0, entry.pkg);
                ToastUtil.show(AppPackageActivity.this, getString(R.string.app_package_adding, entry.name));
                finish();
            }
        });
        setContentView(listView);
        loadApps();
    }

    private void loadApps() {
        final PackageManager pm = getPackageManager();
        ThreadUtil.runIo(new Runnable() {
            @Override
            public void run() {
                Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
                final List<Entry> entries = new ArrayList<>();
                Set<String> seen = new HashSet<>();
                for (ResolveInfo info : pm.queryIntentActivities(launcher, 0)) {
                    String pkg = info.activityInfo.packageName;
                    if (getPackageName().equals(pkg) || !seen.add(pkg)) {
                        continue;
                    }
                    entries.add(new Entry(pkg, ToolUtil.getAppLabelFor(info, pm), info));
                }
                final Collator collator = Collator.getInstance(Locale.CHINA);
                Collections.sort(entries, new Comparator<Entry>() {
                    @Override
                    public int compare(Entry a, Entry b) {
                        return collator.compare(String.valueOf(a.name), String.valueOf(b.name));
                    }
                });
                ThreadUtil.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing()) {
                            adapter.clear();
                            adapter.addAll(entries);
                        }
                    }
                });
            }
        });
    }
}
