package com.galtenor.kxqp.yingyongbao.ui.imp;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.packagehelper.PackageManagerHelper;
import com.galtenor.kxqp.ui.BaseFragment;
import com.galtenor.kxqp.util.ThreadUtil;
import com.galtenor.kxqp.yingyongbao.RankingProvider;
import com.galtenor.kxqp.yingyongbao.RankingSource;
import com.welrilio.wfx.R;

import java.util.ArrayList;
import java.util.List;

/**
 * One ranking tab: the apps of its source that are installed on the device, in ranking order,
 * labelled by its provider. The tab type comes from the "key" argument (see
 * {@link RankingGroupFragment.TabInfo}).
 */
public class RankingListFragment extends BaseFragment {

    private final List<Row> rows = new ArrayList<>();
    private RankingProvider provider;
    private RowAdapter adapter;
    private View emptyView;

    /** An installed app of the ranking. */
    private static class Row {
        String name;
        Drawable icon;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ranking_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        int type = getArguments() != null ? getArguments().getInt("key", 0) : 0;
        RankingSource source = RankingGroupFragment.TabInfo.createSource(type);
        provider = RankingGroupFragment.TabInfo.createProvider(type);
        ListView listView = view.findViewById(R.id.ranking_list);
        emptyView = view.findViewById(R.id.ranking_empty);
        adapter = new RowAdapter();
        listView.setAdapter(adapter);
        final Context appContext = context.getApplicationContext();
        ThreadUtil.execute(() -> {
            List<Row> loaded = load(appContext, source);
            ThreadUtil.runOnUiThread(() -> show(loaded));
        });
    }

    private static List<Row> load(Context context, RankingSource source) {
        PackageManager pm = context.getPackageManager();
        List<Row> loaded = new ArrayList<>();
        for (String pkg : source.getPackages()) {
            ApplicationInfo ai = PackageManagerHelper.getApplicationInfo(context, pkg);
            if (ai == null) {
                continue;
            }
            Row row = new Row();
            row.name = String.valueOf(ai.loadLabel(pm));
            row.icon = ai.loadIcon(pm);
            loaded.add(row);
        }
        return loaded;
    }

    private void show(List<Row> loaded) {
        if (getView() == null) {
            return;
        }
        rows.clear();
        rows.addAll(loaded);
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private class RowAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return rows.size();
        }

        @Override
        public Object getItem(int position) {
            return rows.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ranking_app, parent, false);
            }
            Row row = rows.get(position);
            TextView rankView = convertView.findViewById(R.id.ranking_rank);
            String label = provider.getRankLabel(position);
            rankView.setVisibility(label == null ? View.GONE : View.VISIBLE);
            rankView.setText(label);
            ((ImageView) convertView.findViewById(R.id.ranking_icon)).setImageDrawable(row.icon);
            ((TextView) convertView.findViewById(R.id.ranking_name)).setText(row.name);
            return convertView;
        }
    }
}
