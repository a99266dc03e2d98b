/*
 * Lays out a horizontal progress bar with a percentage label to its right. Both views are inflated
 * in the constructor and addressed only by child index: 0 is the ProgressBar and 1 the TextView.
 * onMeasure gives the label a fixed 26 dp width and the bar the rest of the width; onLayout
 * centres both vertically in the height saved by onSizeChanged. setProgress updates the bar and
 * the label together.
 */
package com.galtenor.kxqp.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welrilio.wfx.R;

public class DownProgress extends ViewGroup {
    private int height;
    private int width;
    /**
     * Pixels per dp, used to turn the 26 dp label width and the 6 dp bar height into pixels.
     */
    private float density;

    /**
     * Every constructor adds the two children that the measure and layout code read through
     * getChildAt.
     */
    public DownProgress(Context context) {
        super(context);
        initViews(context);
    }

    public DownProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public DownProgress(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    private void initViews(Context context) {
        Resources resources = this.getContext().getResources();
        density = resources.getDisplayMetrics().density;

        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with no parent, so the layout root's layout_ attributes are not applied; the
        // measure and layout code here never reads child layout params.
        ProgressBar view = (ProgressBar) inflater.inflate(R.layout.kd7, null, false);
        addView(view);
        TextView textView = (TextView) inflater.inflate(R.layout.jg8, null, false);
        addView(textView);
    }


    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        // Saved for onLayout, which centres the children in this height rather than in bottom
        // minus top.
        this.height = this.getMeasuredHeight();
        this.width = this.getMeasuredWidth();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int sizeWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        int sizeHeight = View.MeasureSpec.getSize(heightMeasureSpec);

        int textViewWidth = View.MeasureSpec.makeMeasureSpec((int) (26f * density), View.MeasureSpec.EXACTLY);
        int textViewHeight = View.MeasureSpec.makeMeasureSpec(sizeHeight, View.MeasureSpec.AT_MOST);
        ProgressBar progressBar = (ProgressBar) this.getChildAt(0);
        TextView textView = (TextView) this.getChildAt(1);

        textView.measure(textViewWidth, textViewHeight);

        // Example at density 2 with a 300 px width: the label is measured exactly 52 px wide, so
        // the bar gets exactly 248 px, and its height is capped at 12 px.
        int progressWidth = View.MeasureSpec.makeMeasureSpec((sizeWidth - textView.getMeasuredWidth()),
                View.MeasureSpec.EXACTLY);
        int progressHeight = View.MeasureSpec.makeMeasureSpec((int) (6.0f * density), View.MeasureSpec.AT_MOST);
        progressBar.measure(progressWidth, progressHeight);

        // Sets this view's own size from the incoming specs; the children's sizes do not feed into
        // it.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        ProgressBar progressBar = (ProgressBar) this.getChildAt(0);
        TextView textView = (TextView) this.getChildAt(1);
        int pbh = progressBar.getMeasuredHeight();
        int pbw = progressBar.getMeasuredWidth();
        int tvh = textView.getMeasuredHeight();
        int tvw = textView.getMeasuredWidth();

        //进度条
        int pbTop = (int) ((height - pbh) / 2f);
        // With a 40 px height and a 12 px bar, pbTop is (40 - 12) / 2 = 14.
        progressBar.layout(0, pbTop, 0 + pbw, pbTop + pbh);

        //textView
        int tvTop = (int) ((height - tvh) / 2f);
        // The label starts where the bar ends, at x = pbw, and is centred on its own height the
        // same way.
        textView.layout(0 + pbw, tvTop, 0 + pbw + tvw, tvTop + tvh);
    }

    public int getCurrentPrgress() {
        ProgressBar progressBar = (ProgressBar) this.getChildAt(0);
        return progressBar.getProgress();
    }

    public int getMaxProgress() {
        ProgressBar progressBar = (ProgressBar) this.getChildAt(0);
        return progressBar.getMax();
    }

    /** Back to 0 of the current maximum. */
    public void reset() {
        setProgress(getMaxProgress(), 0);
    }

    /** Shows progress of max on the bar and as a percentage in the label. */
    public void setProgress(int max, int progress) {
        ProgressBar progressBar = (ProgressBar) this.getChildAt(0);
        TextView textView = (TextView) this.getChildAt(1);
        progressBar.setMax(max);
        progressBar.setProgress(progress);
        // Integer percentage rounded down: max 200 and progress 50 give 50 * 100 / 200 = 25%, and
        // a max of 0 or less shows 0% instead of dividing.
        textView.setText((max > 0 ? progress * 100 / max : 0) + "%");
    }

    /** Draws the bar with the given progress drawable. */
    public void setProgressBaeDrawable(Drawable drawable) {
        ProgressBar progressBar = (ProgressBar) this.getChildAt(0);
        progressBar.setProgressDrawable(drawable);
    }

    public void setBgBlueDrawable(Context context){
        ProgressBar progressBar = (ProgressBar) this.getChildAt(0);
        progressBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.ux6));
    }
}
