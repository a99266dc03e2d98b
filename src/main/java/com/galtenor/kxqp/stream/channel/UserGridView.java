/*
 * Lets the user reorder a grid by dragging. A long press switches the DragGridAdapter into edit
 * mode; once in edit mode, a plain press starts a drag at once. Dragging lifts a bitmap snapshot
 * of the item into a separate window that follows the finger. As the finger passes over another
 * cell, each item between the dragged slot and that cell slides one cell with a
 * TranslateAnimation, and when the target item's animation ends, the adapter exchanges the two
 * positions. The touch handler and the animation callbacks share dragPosition, targetPosition and
 * isAnimating. Position 0 can neither be dragged nor be a target.
 */
package com.galtenor.kxqp.stream.channel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

/**
 * 支持长按拖动排序的GridView
 */
public class UserGridView extends GridView {

    /**
     * Gaps in pixels between columns and rows, read in animateReorder to size the slides. They are
     * static, so a change affects every instance, and they must equal the grid's real spacing for
     * items to land on exact cells.
     */
    public static int horizontalSpacing = 16;
    public static int verticalSpacing = 16;

    private WindowManager windowManager;
    private WindowManager.LayoutParams dragImageParams;

    /**
     * Press point in grid-local coordinates, used for hit testing and for the finger's offset
     * inside the item.
     */
    private int downX;
    private int downY;
    /**
     * The same press in screen coordinates, used to place the floating drag window.
     */
    private int rawDownX;
    private int rawDownY;
    /**
     * Distance from the item's top-left corner to the finger, which keeps the floating image under
     * the same spot of the item as it moves.
     */
    private int touchOffsetX;
    private int touchOffsetY;
    private int itemWidth;
    private int itemHeight;
    /**
     * Adapter position being dragged. It is -1 when the press hit no item, because pointToPosition
     * returns -1 there.
     */
    private int dragPosition;
    private int targetPosition;
    /**
     * Item currently receiving a slide animation inside animateReorder's loop.
     */
    private int animatingPosition;
    private int pressedPosition;
    /**
     * Column count assumed by the row arithmetic in animateReorder; the grid's real column setting
     * is never read.
     */
    private int columnCount = 4;

    private ImageView dragImage;
    private DragGridAdapter adapter;
    private OnEditStateListener listener;
    private Vibrator vibrator;
    private boolean isAnimating = false;
    /**
     * String form of the animation started on the target item. The end callback compares against
     * it so that only that animation commits the swap.
     */
    private String animationKey;
    private boolean isClick = false;
    /**
     * Wall-clock time of the last press, compared with the release time to tell a tap from a hold.
     */
    private long downTime;


    public UserGridView(Context context) {
        this(context, null);
    }

    public UserGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UserGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initServices(context);
    }

    private void initServices(Context context) {
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        windowManager =
                (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // setAdapter cannot have been called yet while the constructor runs, so this may be null;
        // each later use fetches the adapter again when it is null.
        adapter = (DragGridAdapter) getAdapter();
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An effectively unbounded AT_MOST height makes the grid take the full height of all its
        // rows instead of scrolling inside itself. The size is shifted right by 2 because
        // MeasureSpec keeps the mode in the top two bits.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

    @Override
    protected void onDetachedFromWindow() {
        // The floating image is added to the WindowManager separately, so it is removed here
        // before the grid goes away.
        removeDragImage();
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        switch (ev.getAction()) {

            case MotionEvent.ACTION_DOWN:
                // Both coordinate pairs are stored now because startDrag and createDragImage read
                // these fields rather than the event.
                downX = (int) ev.getX();
                downY = (int) ev.getY();
                rawDownX = (int) ev.getRawX();
                rawDownY = (int) ev.getRawY();
                pressedPosition = pointToPosition(downX, downY);
                isClick = false;
                downTime = System.currentTimeMillis();
                if (!isAnimating) { // 有动画，点击无效
                    if (adapter == null) {
                        adapter = (DragGridAdapter) getAdapter();
                    }
                    if (adapter.isEditMode()) { // 编辑模式
                        // -1 means the press missed every item. Otherwise dragging starts at once,
                        // without the long press needed outside edit mode.
                        if (pressedPosition != -1) {
                            startDrag(pressedPosition);
                            adapter.setDragPosition(dragPosition);
                        }
                    }
                }
                // Installs a new long-click listener on every press. The press handling in
                // super.onTouchEvent below is what fires it.
                initLongClickListener();
                break;

            case MotionEvent.ACTION_UP:
                // A drag ends by dropping the floating image, recording the release cell as
                // targetPosition and refreshing the adapter.
                if ((dragImage != null) && (dragPosition != -1)) {
                    removeDragImage();
                    updateDragTarget(x, y);
                    isAnimating = false;
                }

                // Press-to-release time decides a tap. For example, a press at 1000 ms and a
                // release at 1150 ms give 150, which counts as a click, while a release at 1250 ms
                // gives 250, which does not.
                if (System.currentTimeMillis() - downTime > 200) {
                    isClick = false;
                } else {
                    isClick = true;
                }
                if (isClick) {
                    if (adapter.isEditMode()) {
                        removeDragImage();
                        if (pressedPosition != -1) {
                            if (listener != null) {
                                listener.onItemClick(this, pressedPosition);
                            }
                            isClick = false;
                        }
                    }
                }
                break;
            // A cancelled gesture drops the floating image without changing the target or
            // refreshing the adapter.
            case MotionEvent.ACTION_CANCEL:
                removeDragImage();
                break;
            case MotionEvent.ACTION_MOVE:
                // The window follows raw screen coordinates, while reordering hit-tests with the
                // grid-local x and y.
                moveDragImage((int) ev.getRawX(), (int) ev.getRawY());
                if (dragImage != null && !isAnimating) { // 没有正在动画
                    if (dragPosition != -1) {
                        animateReorder(x, y);
                    }
                }
                break;
        }
        // Passes every event on, so GridView keeps its own press, click and long-press handling.
        return super.onTouchEvent(ev);
    }

    public void initLongClickListener() {
        setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent,
                                           View view, int position, long id) {
                if (adapter == null) {
                    adapter = (DragGridAdapter) getAdapter();
                }
                // Only the first long press switches modes, vibrates for 50 ms and calls
                // onDragStart; in edit mode a long press just starts another drag.
                if (!adapter.isEditMode()) {
                    adapter.setEditMode(true);//进入编辑模式
                    listener.onDragStart(); //进入编辑模式
                    vibrator.vibrate(50);
                }
                startDrag(position);
                adapter.setDragPosition(dragPosition);
                // Returning true consumes the long press.
                return true;
            }
        });
    }

    /**
     * 拖动开始
     */
    private void startDrag(int position) {
        // dragPosition is set before the checks, so a press on slot 0 or on no item leaves it at 0
        // or -1 with no floating image, and later steps that need dragImage do nothing.
        dragPosition = position;
        if (position == 0) { // 第一个不可拖动
            return;
        }
        if (dragPosition == -1) { // 超出范围

        } else {
            // The adapter position is used directly as a child index, which matches only while the
            // first visible item is position 0.
            ViewGroup itemGroup = (ViewGroup) getChildAt(dragPosition);
            itemWidth = itemGroup.getWidth();
            itemHeight = itemGroup.getHeight();
            touchOffsetX = downX - itemGroup.getLeft();
            touchOffsetY = downY - itemGroup.getTop();
            // The cache is cleared and then re-enabled so the snapshot shows the item as it looks
            // now, and the bitmap is taken before the cache is disabled again.
            itemGroup.destroyDrawingCache();
            itemGroup.setDrawingCacheEnabled(true);
            final Bitmap bmp = Bitmap.createBitmap(itemGroup.getDrawingCache());
            itemGroup.setDrawingCacheEnabled(false);
            createDragImage(bmp, rawDownX, rawDownY);
            isAnimating = false;
        }
    }

    /**
     * 创建拖动图片
     */
    private void createDragImage(final Bitmap bitmap, int downX, int downY) {
        // Any earlier image is removed first, so at most one exists.
        removeDragImage();
        dragImageParams = new WindowManager.LayoutParams();
        dragImageParams.gravity = Gravity.TOP | Gravity.LEFT;
        // Example: a press at raw x 300 on an item whose left edge is 40 pixels left of the finger
        // gives a window x of 260, which places the copy exactly over the original.
        dragImageParams.x = downX - touchOffsetX;
        dragImageParams.y = downY - touchOffsetY;
        dragImageParams.width = bitmap.getWidth();
        dragImageParams.height = bitmap.getHeight();
        // NOT_TOUCHABLE and NOT_FOCUSABLE let touches keep reaching the grid underneath.
        // LAYOUT_IN_SCREEN places the window in screen coordinates, matching getRawX and getRawY.
        dragImageParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        dragImageParams.format = PixelFormat.TRANSLUCENT;
        dragImageParams.windowAnimations = 0;

        ImageView imageView = new ImageView(getContext());
        imageView.setImageBitmap(bitmap);
        windowManager.addView(imageView, dragImageParams);
        dragImage = imageView;
    }

    /**
     * 移除拖动图片
     */
    private void removeDragImage() {
        // Does nothing when no image is shown, so callers need not check first.
        if (dragImage != null) {
            windowManager.removeView(dragImage);
            dragImage = null;
        }
    }

    /**
     * 更新拖动目标并刷新
     */
    private void updateDragTarget(int x, int y) {
        // Records the release cell, which is -1 when the finger is released outside any item.
        targetPosition = pointToPosition(x, y);
        if (adapter == null) {
            adapter = (DragGridAdapter) getAdapter();
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * 移动拖动图片
     */
    private void moveDragImage(int x, int y) {
        if ((dragImage != null) && (dragImageParams != null)) {
            // Stops ancestor views from intercepting the rest of the gesture while an item is
            // dragged.
            getParent().requestDisallowInterceptTouchEvent(true);
            dragImageParams.x = x - touchOffsetX;
            dragImageParams.y = y - touchOffsetY;
            windowManager.updateViewLayout(dragImage, dragImageParams);
        }
    }

    /**
     * 拖动重新排列动画
     */
    private void animateReorder(int x, int y) {
        Log.v("UserGridView", "onMove");

        int position = pointToPosition(x, y);
        if (position > 0 && position != dragPosition) { // 第一个不响应移动
            targetPosition = position;
            // A negative offset means the target lies before the dragged item.
            int offset = targetPosition - dragPosition;

            // Distances are fractions of the item's own size because the animation is
            // RELATIVE_TO_SELF. With itemWidth 200 and horizontalSpacing 16, downWidth is 1.08,
            // that is 216 pixels, one full column step.
            float downWidth = ((float) horizontalSpacing / itemWidth) + 1;// 一个以自己为单位的间距距离
            float downHeight = ((float) verticalSpacing / itemHeight) + 1;
            // Each item from the dragged slot's neighbour up to the target shifts one cell toward
            // the vacated slot. Example with drag 5, target 2 and four columns: items 4 and 2 move
            // right by one cell, while item 3, at the end of row 0, moves three cells left and one
            // row down.
            for (int i = 0; i < Math.abs(offset); i++) {
                float dx = 0F;
                float dy = 0F;
                if (offset <= 0) { // 往前
                    animatingPosition = dragPosition - i - 1;
                    dx = downWidth;
                    if (dragPosition / columnCount != animatingPosition / columnCount) { // 上一行
                        // The literals 4 and 3 correspond to four columns, the value columnCount
                        // starts with.
                        if ((animatingPosition + 1) % 4 == 0) { // 行尾
                            dx = downWidth * -3;
                            dy = downHeight;
                        }
                    }
                } else { // 往后
                    animatingPosition = dragPosition + i + 1;
                    dx = -downWidth;
                    if (dragPosition / columnCount != animatingPosition / columnCount) { // 下一行
                        if (animatingPosition % 4 == 0) { // 行首
                            dx = downWidth * 3;
                            dy = -downHeight;
                        }
                    }
                }

                ViewGroup moveItemGroup = (ViewGroup) getChildAt(animatingPosition);
                TranslateAnimation anim = new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, 0,
                        Animation.RELATIVE_TO_SELF, dx,
                        Animation.RELATIVE_TO_SELF, 0,
                        Animation.RELATIVE_TO_SELF, dy);
                // Holds each item at its shifted place after the 200 ms run instead of letting it
                // snap back.
                anim.setFillAfter(true);
                anim.setDuration(200);

                if (animatingPosition == targetPosition) {
                    animationKey = anim.toString();
                }
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        // From this point, presses and moves stop starting drags or reorders until
                        // the target animation ends.
                        isAnimating = true;
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Animations on other items end without effect. Only the target's
                        // animation commits the exchange and moves dragPosition to the target, so
                        // the next move measures its offset from the new slot.
                        if (animation.toString().equalsIgnoreCase(
                                animationKey)) {
                            if (adapter == null) {
                                adapter = (DragGridAdapter) getAdapter();
                            }
                            adapter.exchange(dragPosition, targetPosition);
                            dragPosition = targetPosition;
                            isAnimating = false;
                        }
                    }
                });
                moveItemGroup.startAnimation(anim);
            }
        }
    }

    /**
     * 设置回调接口
     */
    public void setOnEditStateListener(OnEditStateListener listener) {
        this.listener = listener;
    }

    /**
     * 回调接口
     */
    public interface OnEditStateListener {
        /**
         * Called when a long press first switches the adapter into edit mode.
         */
        void onDragStart();

        /**
         * Called after a tap of at most 200 ms in edit mode, with the position that was pressed.
         */
        void onItemClick(UserGridView view, int position);
    }
}
