// Small replacement for the SwipeActionAdapter library (wraps a BaseAdapter and adds swipe actions
// to the rows of a ListView), written from this app's calls.
package com.wdullaer.swipeactionadapter;

import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import java.util.EnumMap;
import java.util.Map;

/**
 * The normal and far thresholds are fixed here at 30% and 70% of the row width, whereas the
 * library lets setNormalSwipeFraction and setFarSwipeFraction change them.
 */
public class SwipeActionAdapter extends BaseAdapter {

    public interface SwipeActionListener {
        boolean hasActions(int position, SwipeDirection direction);
        void onSwipe(int[] positionList, SwipeDirection[] directionList);
        boolean shouldDismiss(int position, SwipeDirection direction);
    }

    // Fractions of the row width a swipe must pass to count as normal / far.
    private static final float NORMAL = 0.3f, FAR = 0.7f;

    private final BaseAdapter adapter;
    private final Map<SwipeDirection, Integer> backgrounds = new EnumMap<>(SwipeDirection.class);
    private SwipeActionListener listener;
    private ListView listView;

    public SwipeActionAdapter(BaseAdapter adapter) {
        this.adapter = adapter;
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                SwipeActionAdapter.super.notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                SwipeActionAdapter.super.notifyDataSetInvalidated();
            }
        });
    }

    public BaseAdapter getAdapter() {
        return adapter;
    }

    public SwipeActionAdapter addBackground(SwipeDirection direction, int layoutRes) {
        backgrounds.put(direction, layoutRes);
        return this;
    }

    public void setSwipeActionListener(SwipeActionListener listener) {
        this.listener = listener;
    }

    public void setListView(ListView listView) {
        this.listView = listView;
        listView.setOnTouchListener(new SwipeTouch());
    }

    @Override
    public void notifyDataSetChanged() {
        adapter.notifyDataSetChanged();
    }

    @Override public int getCount() { return adapter.getCount(); }
    @Override public Object getItem(int position) { return adapter.getItem(position); }
    @Override public long getItemId(int position) { return adapter.getItemId(position); }
    @Override public boolean hasStableIds() { return adapter.hasStableIds(); }
    @Override public int getItemViewType(int position) { return adapter.getItemViewType(position); }
    @Override public int getViewTypeCount() { return adapter.getViewTypeCount(); }
    @Override public boolean areAllItemsEnabled() { return adapter.areAllItemsEnabled(); }
    @Override public boolean isEnabled(int position) { return adapter.isEnabled(position); }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Row row = convertView instanceof Row ? (Row) convertView : new Row(parent);
        View content = adapter.getView(position, row.content, row);
        if (content != row.content) {
            if (row.content != null) row.removeView(row.content);
            row.content = content;
            row.addView(content);
        }
        row.reset();
        return row;
    }

    /** A list row: the wrapped adapter's view on top of the swipe backgrounds. */
    private class Row extends FrameLayout {
        View content;
        final Map<Integer, View> bgViews = new java.util.HashMap<>();

        Row(ViewGroup parent) {
            super(parent.getContext());
        }

        void show(SwipeDirection d, float dx) {
            Integer res = backgrounds.get(d);
            if (res == null) res = backgrounds.get(d.isLeft() ? SwipeDirection.DIRECTION_NORMAL_LEFT : SwipeDirection.DIRECTION_NORMAL_RIGHT);
            for (View v : bgViews.values()) v.setVisibility(GONE);
            if (res != null) {
                View bg = bgViews.get(res);
                if (bg == null) {
                    bg = LayoutInflater.from(getContext()).inflate(res, this, false);
                    bg.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                    addView(bg, 0);
                    bgViews.put(res, bg);
                }
                bg.setVisibility(VISIBLE);
            }
            content.setTranslationX(dx);
        }

        void reset() {
            content.animate().cancel();
            content.setTranslationX(0);
            for (View v : bgViews.values()) v.setVisibility(GONE);
        }
    }

    private class SwipeTouch implements View.OnTouchListener {
        private final int slop = ViewConfiguration.get(listView.getContext()).getScaledTouchSlop();
        private float downX, downY;
        private int position;
        private Row row;
        private boolean swiping;
        private Boolean leftOk, rightOk;

        private boolean allowed(boolean left) {
            if (listener == null) return false;
            if (left) {
                if (leftOk == null) leftOk = listener.hasActions(position, SwipeDirection.DIRECTION_NORMAL_LEFT);
                return leftOk;
            }
            if (rightOk == null) rightOk = listener.hasActions(position, SwipeDirection.DIRECTION_NORMAL_RIGHT);
            return rightOk;
        }

        private SwipeDirection direction(float dx) {
            float f = Math.abs(dx) / row.getWidth();
            if (f < NORMAL) return null;
            if (dx < 0) return f >= FAR ? SwipeDirection.DIRECTION_FAR_LEFT : SwipeDirection.DIRECTION_NORMAL_LEFT;
            return f >= FAR ? SwipeDirection.DIRECTION_FAR_RIGHT : SwipeDirection.DIRECTION_NORMAL_RIGHT;
        }

        @Override
        public boolean onTouch(View v, MotionEvent ev) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN: {
                    downX = ev.getX();
                    downY = ev.getY();
                    swiping = false;
                    leftOk = rightOk = null;
                    row = null;
                    int p = listView.pointToPosition((int) downX, (int) downY);
                    View child = p == ListView.INVALID_POSITION ? null : listView.getChildAt(p - listView.getFirstVisiblePosition());
                    if (child instanceof Row) {
                        row = (Row) child;
                        position = p - listView.getHeaderViewsCount();
                    }
                    return false;
                }
                case MotionEvent.ACTION_MOVE: {
                    if (row == null) return false;
                    float dx = ev.getX() - downX;
                    if (!swiping) {
                        if (Math.abs(dx) <= slop || Math.abs(dx) <= Math.abs(ev.getY() - downY) || !allowed(dx < 0)) return false;
                        swiping = true;
                        listView.requestDisallowInterceptTouchEvent(true);
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        listView.onTouchEvent(cancel);
                        cancel.recycle();
                    }
                    if (!allowed(dx < 0)) dx = 0;
                    SwipeDirection d = direction(dx);
                    row.show(d != null ? d : (dx < 0 ? SwipeDirection.DIRECTION_NORMAL_LEFT : SwipeDirection.DIRECTION_NORMAL_RIGHT), dx);
                    return true;
                }
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL: {
                    if (!swiping) return false;
                    swiping = false;
                    final Row r = row;
                    final int pos = position;
                    float dx = ev.getX() - downX;
                    final SwipeDirection d = ev.getActionMasked() == MotionEvent.ACTION_UP && allowed(dx < 0) ? direction(dx) : null;
                    if (d == null || !listener.hasActions(pos, d)) {
                        r.content.animate().translationX(0).withEndAction(new Runnable() {
                            public void run() { r.reset(); }
                        });
                        return true;
                    }
                    final Runnable report = new Runnable() {
                        public void run() {
                            listener.onSwipe(new int[]{pos}, new SwipeDirection[]{d});
                            r.reset();
                        }
                    };
                    if (listener.shouldDismiss(pos, d)) {
                        r.content.animate().translationX(d.isLeft() ? -r.getWidth() : r.getWidth()).withEndAction(report);
                    } else {
                        r.content.animate().translationX(0).withEndAction(report);
                    }
                    return true;
                }
            }
            return false;
        }
    }
}
