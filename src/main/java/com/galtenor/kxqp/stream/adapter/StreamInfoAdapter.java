package com.galtenor.kxqp.stream.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galtenor.kxqp.stream.bean.StreamInfoBean;
import com.galtenor.kxqp.stream.impl.StreamAd;
import com.welrilio.wfx.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of the news/ad feed list: title, source, an "ad" mark and the big picture or up to
 * three small ones; a tap opens the row's detail page through its {@link StreamAd}. A placeholder
 * bean gives an empty row tagged "tempView" under R.id.tempFlag.
 */
public class StreamInfoAdapter extends BaseAdapter {

    private static final int TYPE_ITEM = 0;
    private static final int TYPE_TEMP = 1;

    private final Context context;
    private final StreamAd streamAd;
    private List<StreamInfoBean> data;

    public StreamInfoAdapter(Context context, ArrayList<StreamInfoBean> data, StreamAd streamAd) {
        this.context = context;
        this.data = data;
        this.streamAd = streamAd;
    }

    /** Redraws the rows. */
    public void refresh() {
        notifyDataSetChanged();
    }

    /** Shows {@code list} in place of the rows. */
    public void setData(ArrayList<StreamInfoBean> list) {
        this.data = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public StreamInfoBean getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).isTemp() ? TYPE_TEMP : TYPE_ITEM;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final StreamInfoBean bean = getItem(position);
        if (bean.isTemp()) {
            View view = convertView;
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.item_stream_temp, parent, false);
                view.setTag(R.id.tempFlag, "tempView");
            }
            return view;
        }
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_stream_info, parent, false);
        }
        TextView title = view.findViewById(R.id.stream_item_title);
        TextView source = view.findViewById(R.id.stream_item_source);
        View adMark = view.findViewById(R.id.stream_item_ad);
        ImageView bigImage = view.findViewById(R.id.stream_item_big_image);
        View images = view.findViewById(R.id.stream_item_images);
        ImageView[] small = {
                view.findViewById(R.id.stream_item_image1),
                view.findViewById(R.id.stream_item_image2),
                view.findViewById(R.id.stream_item_image3)};

        title.setText(bean.getTitle());
        source.setText(bean.getSource());
        adMark.setVisibility(bean.isAd() ? View.VISIBLE : View.GONE);

        List<String> urls = bean.getImages();
        boolean showBig = !TextUtils.isEmpty(bean.getImgUrl()) && (bean.isBigPic() || urls.isEmpty());
        if (showBig) {
            bigImage.setVisibility(View.VISIBLE);
            Glide.with(context).load(bean.getImgUrl()).into(bigImage);
            images.setVisibility(View.GONE);
        } else {
            bigImage.setVisibility(View.GONE);
            images.setVisibility(urls.isEmpty() ? View.GONE : View.VISIBLE);
            for (int i = 0; i < small.length; i++) {
                if (i < urls.size()) {
                    small[i].setVisibility(View.VISIBLE);
                    Glide.with(context).load(urls.get(i)).into(small[i]);
                } else {
                    small[i].setVisibility(View.INVISIBLE);
                }
            }
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (streamAd != null) {
                    streamAd.onItemClick(context, bean, position);
                }
            }
        });
        return view;
    }
}
