// Stand-in for the kankan wheel widget library: only the members this app calls.
package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.WheelTextAdapter;

/**
 * A vertical picker showing the current item between two neighbours above and below.
 * A drag or fling moves the current item; a tap on a neighbour selects it.
 */
public class WheelView extends LinearLayout {

    private static final int SIDE_ITEMS = 2;

    private WheelTextAdapter adapter;
    private int currentItem;
    private float dragRest;
    private final List<OnWheelChangedListener> listeners = new ArrayList<OnWheelChangedListener>();
    private final Paint linePaint = new Paint();
    private final GestureDetector gestures;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        setWillNotDraw(false);
        linePaint.setColor(0xffb0b0b0);
        linePaint.setStrokeWidth(2);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                dragRest = 0;
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                dragRest += distanceY;
                int steps = (int) (dragRest / itemHeight());
                if (steps != 0) {
                    dragRest -= steps * itemHeight();
                    setCurrentItem(currentItem + steps);
                }
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // A fling jumps at once by one item per 600 px/s of velocity, with no animation:
                // velocityY of -1300 gives (int) -2.17 = -2, so the wheel moves two items on. The
                // kankan WheelView instead scrolls smoothly and then settles on an item.
                setCurrentItem(currentItem - (int) (velocityY / 600));
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    if (e.getY() >= child.getTop() && e.getY() < child.getBottom()) {
                        setCurrentItem(currentItem + i - SIDE_ITEMS);
                        break;
                    }
                }
                return true;
            }
        });
    }

    /** Sets the items and shows the current one again, clamped to the new range. */
    public void setViewAdapter(WheelTextAdapter adapter) {
        this.adapter = adapter;
        currentItem = clamp(currentItem);
        rebuild();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /** Moves to the item, clamped to the range, and tells the listeners when it changes. */
    public void setCurrentItem(int index) {
        int old = currentItem;
        // An index out of range is clamped to the nearest end here, so setCurrentItem(-3) goes to
        // item 0; the kankan WheelView, when not cyclic, ignores such an index and keeps the
        // current item.
        currentItem = clamp(index);
        if (currentItem != old) {
            rebuild();
            for (OnWheelChangedListener listener : listeners) {
                listener.onChanged(this, old, currentItem);
            }
        }
    }

    public void addChangedListener(OnWheelChangedListener listener) {
        listeners.add(listener);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return gestures.onTouchEvent(event);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (getChildCount() > SIDE_ITEMS) {
            View current = getChildAt(SIDE_ITEMS);
            canvas.drawLine(0, current.getTop(), getWidth(), current.getTop(), linePaint);
            canvas.drawLine(0, current.getBottom(), getWidth(), current.getBottom(), linePaint);
        }
    }

    private int clamp(int index) {
        int count = adapter == null ? 0 : adapter.getItemsCount();
        return Math.max(0, Math.min(index, count - 1));
    }

    /** Drag distance of one item: a fifth of the wheel's height. */
    private float itemHeight() {
        int height = getHeight() / (2 * SIDE_ITEMS + 1);
        return height > 0 ? height : 40;
    }

    private void rebuild() {
        removeAllViews();
        if (adapter == null) {
            return;
        }
        for (int i = currentItem - SIDE_ITEMS; i <= currentItem + SIDE_ITEMS; i++) {
            addView(adapter.getItem(i, i == currentItem, this));
        }
    }
}
