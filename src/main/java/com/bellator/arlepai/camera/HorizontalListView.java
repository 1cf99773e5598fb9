/*
 * Shows an adapter's items in one horizontal row. Every layout pass discards all children, asks
 * the adapter for fresh views and places them side by side from -scrollOffset. A drag changes
 * scrollOffset and requests a new layout. A tap finds the child under the finger and reports it
 * through performItemClick.
 */
package com.bellator.arlepai.camera;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/** An AdapterView that lays its items out left to right, scrolls sideways and reports item taps. */
public class HorizontalListView extends AdapterView<ListAdapter> {
    private ListAdapter adapter;
    private int scrollOffset;
    /**
     * downX is where the gesture began, for the touch-slop test. lastX is the previous event's x,
     * for the per-move scroll delta.
     */
    private float downX, lastX;
    private boolean dragging;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            requestLayout();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The old adapter is unregistered so its later changes no longer relayout this view, and
        // the offset resets to the start of the new list.
        if (this.adapter != null) this.adapter.unregisterDataSetObserver(observer);
        this.adapter = adapter;
        if (adapter != null) adapter.registerDataSetObserver(observer);
        scrollOffset = 0;
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        removeAllViewsInLayout();
        if (adapter == null) return;
        int height = bottom - top, x = -scrollOffset;
        for (int i = 0; i < adapter.getCount(); i++) {
            // convertView is always null, so no views are recycled and each drag step builds every
            // item again.
            View child = adapter.getView(i, null, this);
            LayoutParams params = child.getLayoutParams();
            if (params == null) params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            addViewInLayout(child, -1, params, true);
            child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            child.layout(x, 0, x + child.getMeasuredWidth(), height);
            x += child.getMeasuredWidth();
        }
        invalidate();
    }

    /** The widest the row can scroll: the items' total width less the view's. */
    private int maxOffset() {
        int count = getChildCount();
        // The last child's right edge plus scrollOffset is the items' total width, since layout
        // started at -scrollOffset. For example, items totalling 900 px in a 400 px view give 500,
        // and a row narrower than the view gives 0.
        return count == 0 ? 0 : Math.max(0, getChildAt(count - 1).getRight() + scrollOffset - getWidth());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(event.getX() - downX) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) dragging = true;
                if (dragging) {
                    // Moving the finger left makes lastX - x positive, so the offset grows and the
                    // items slide left. For example, a 30 px move left adds 30, clamped to
                    // 0..maxOffset().
                    scrollOffset = Math.max(0, Math.min(maxOffset(), scrollOffset + Math.round(lastX - event.getX())));
                    requestLayout();
                }
                lastX = event.getX();
                return true;
            case MotionEvent.ACTION_UP:
                // A gesture that never passed the touch slop counts as a tap. The child index
                // equals the adapter position because onLayout adds every item in order.
                if (!dragging) {
                    for (int i = 0; i < getChildCount(); i++) {
                        View child = getChildAt(i);
                        if (event.getX() >= child.getLeft() && event.getX() < child.getRight()) {
                            performItemClick(child, i, adapter.getItemId(i));
                            break;
                        }
                    }
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
