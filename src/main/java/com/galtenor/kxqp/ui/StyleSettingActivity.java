/*
 * Lets the user pick one of two themes from a grid. onCreate preloads the blue preview image with
 * Glide, and only when it arrives does applyPreview build the adapter, using the image's
 * proportions to size the cells. Each cell shows a style's preview and name, with a check mark on
 * the style StyleConfig currently holds. Tapping a cell stores that style, updates the preview,
 * applies the theme and redraws the grid. The back button is routed through onClick with a 300 ms
 * repeat-click guard.
 */
package com.galtenor.kxqp.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.galtenor.kxqp.swipe.StyleConfig;
import com.galtenor.kxqp.ui.minify.view.PreviewImageView;
import com.galtenor.kxqp.util.DimenUtil;
import com.galtenor.kxqp.util.StyleUtil;
import com.galtenor.kxqp.util.ColorUtil;
import com.galtenor.kxqp.util.CommonData;
import com.welrilio.wfx.R;

import java.util.ArrayList;

public class StyleSettingActivity extends BaseActivity implements View.OnClickListener {

    private Context context;
    private ImageView backButton;
    private GridView gridView;
    private String blueImageUrl;
    private String otherImageUrl;

    @Override
    public String getPageTitle() {
        return "主题换肤";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        com.example.bytedancebi.BiEvent.create()
                .put("da_activity", getPageTitle())
                .put("da_ui_event_name", "onCreate")
                .report("da_ui_activity_event");
        View view = LayoutInflater.from(this).inflate(R.layout.rf3, null);
        setContentView(view);
        initViews(view);
        // Both preview URLs are built from CommonData's CDN host and used again by every grid
        // cell.
        blueImageUrl = CommonData.cdnServerHostUrlSsl + "app_img/29/1601255134170431.png";
        otherImageUrl = CommonData.cdnServerHostUrlSsl + "app_img/31/1601255180896179.png";
        Glide.with(this).asBitmap().load(blueImageUrl).listener(new RequestListener<Bitmap>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                // On failure only a log line is written and no adapter is set; returning false
                // leaves Glide's normal handling in place.
                Log.d("StyleSettingActivity", "onLoadFailed: ");
                return false;
            }

            @Override
            public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                Log.d("StyleSettingActivity", "onResourceReady: ");
                // The grid is filled only here, with the loaded bitmap's size deciding cell
                // height.
                applyPreview(resource);
                return false;
            }
        }).preload();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initViews(View view) {
        context = this;
        //标题栏
        backButton = (ImageView) findTaggedView(R.id.more_setting_iv_back, 0);
        backButton.setOnClickListener(this);
        gridView = (GridView) findTaggedView(R.id.gv, 0);
    }

    private void applyPreview(Bitmap bitmap) {
        StyleAdapter adapter = new StyleAdapter(bitmap);
        gridView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        // 狂点保护
        clickTimes[0] = clickTimes[1];
        // clickTimes holds the previous and current click times; clicks at 1000 and 1200 ms are
        // 200 ms apart, so the second is dropped, and the very first click passes because the
        // previous time starts at 0.
        clickTimes[1] = System.currentTimeMillis();
        if ((clickTimes[1] - clickTimes[0]) < 300){
            return;
        }

        // Only views tagged through findTaggedView carry a numeric tag; 0 means back.
        String tag = v.getTag().toString();
        int type = Integer.valueOf(tag);
        switch (type) {
            case 0: { //back
                finish();
                break;
            }
        }
    }

    //防狂点
    private long[] clickTimes = new long[2];

    /**
     * Finds a view and sets its tag to the given integer, returning null untouched when the id is
     * not found.
     */
    private View findTaggedView(int resId, int tag) {
        View view = findViewById(resId);
        if (view != null) {
            view.setTag(tag);
        }
        return view;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    public class StyleAdapter extends BaseAdapter {

        public ArrayList<StyleItem> items = new ArrayList<>();
        public int itemWidth;
        public int itemHeight;

        /**
         * Builds two items, style 7 (marked recommended) and style 8, then sizes the cells: width
         * is the first comma-separated screen field minus 37 dp, split across 3 columns. If the
         * screen is 1080 px wide and 37 dp is 111 px, width is 969 / 3 = 323, and a 300×600
         * preview gives height 323 * 600 / 300 = 646.
         */
        public StyleAdapter(Bitmap bitmap) {
            StyleItem item = new StyleItem();
            item.styleId = 7;
            item.nameResName = StyleUtil.getStyleName(item.styleId);
            item.styleKey = StyleUtil.getStyleKey(item.styleId);
            item.recommended = true;
            items.add(item);

            item = new StyleItem();
            item.styleId = 8;
            item.nameResName = StyleUtil.getStyleName(item.styleId);
            item.styleKey = StyleUtil.getStyleKey(item.styleId);
            items.add(item);

            String str = DimenUtil.getScreenSize(context);
            String[] dimen = str.split(",");
            itemWidth = (new Integer(dimen[0]).intValue() - DimenUtil.dip2px(context, 37.0F)) / 3;
            // Multiplying before dividing keeps the integer result from losing the aspect ratio.
            itemHeight = itemWidth * bitmap.getHeight() / bitmap.getWidth();
            Log.d("StyleSettingActivity", "StyleAdapter: " + itemHeight + "\t" + itemWidth + "\t" + bitmap.getHeight() + "\t" + bitmap.getWidth());
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.xc3, null);
                GridItemHolder holder = new GridItemHolder();
                holder.rootView = convertView.findViewById(R.id.root_drawable);
                holder.styleImage = convertView.findViewById(R.id.drawable);
                holder.selectedMark = convertView.findViewById(R.id.iv_selected);
                holder.titleView = convertView.findViewById(R.id.textName);
                holder.recommendTag = convertView.findViewById(R.id.office_recom);
                convertView.setTag(holder);
            }
            GridItemHolder holder = (GridItemHolder) convertView.getTag();
            StyleItem item = items.get(position);
            holder.styleImage.setMinimumHeight(itemHeight);
            holder.selectedMark.setMinimumHeight(itemHeight);
            // The recommendation tag is hidden on every cell, whatever the item's recommended
            // flag.
            holder.recommendTag.setVisibility(View.GONE);
            holder.titleView.setText(ColorUtil.getString(context, item.nameResName));
            // The "style_blue" key gets the blue preview; every other key gets the second image.
            Glide.with(context).asBitmap().load(TextUtils.equals(item.styleKey, "style_blue") ? blueImageUrl : otherImageUrl).into(holder.styleImage);
            holder.selectedMark.setVisibility(StyleConfig.getStyle(context) == item.styleId ? View.VISIBLE : View.GONE);
            // Set on every bind so a recycled cell acts on the item it now shows.
            convertView.setOnClickListener(v -> onStyleSelected(item, v));
            return convertView;
        }

        /**
         * Stores the chosen style, refreshes the preview and the page theme, then redraws so the
         * check mark moves to the chosen cell.
         */
        private void onStyleSelected(StyleItem item, View view) {
            StyleConfig.setStyle(context,item.styleId);
            PreviewImageView.updatePreview(context);
            applyTheme();
            notifyDataSetChanged();
        }
    }

    /**
     * One selectable theme: its id, the string resource name for its title, and the key that picks
     * its preview image.
     */
    public class StyleItem{
        public String nameResName;
        public  int styleId;
        public String styleKey;
        public boolean recommended = false;
    }

    /**
     * Views of one grid cell, kept as the cell's tag.
     */
    public class GridItemHolder {
        public View rootView;
        public ImageView styleImage;
        public View selectedMark;
        public TextView titleView;
        public TextView recommendTag;
    }
}
