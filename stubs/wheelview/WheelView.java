// Stand-in for the outside `wheelview` widget library, which no registry serves, written from this
// app's callers.
package wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical picker wheel. The current item sits in the middle row with its neighbours above and
 * below. Dragging the finger up moves to later items; on release the wheel settles at once on the
 * nearest item.
 */
public class WheelView extends View {
    private static final int VISIBLE_ROWS = 5;      // rows shown; sets the wrap_content height
    private static final float TEXT_SIZE_DP = 20;
    private static final float ITEM_HEIGHT_DP = 40; // row height, also the drag distance per item
    private static final float LABEL_GAP_DP = 6;    // space between the current item and the label

    private WheelAdapter adapter;
    private boolean cyclic;
    private int currentItem;
    private String label;
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<>();

    private Paint itemPaint, currentPaint, labelPaint, linePaint;
    private int itemHeight;
    private float labelGap;

    private boolean scrolling;
    private float lastTouchY;
    /** Pixels the content has moved up past the current item; stays within +-itemHeight. */
    private float scrollOffset;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        float textSize = dp(TEXT_SIZE_DP);
        itemHeight = Math.max(1, Math.round(dp(ITEM_HEIGHT_DP)));
        labelGap = dp(LABEL_GAP_DP);

        itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        itemPaint.setTextSize(textSize);
        itemPaint.setTextAlign(Paint.Align.CENTER);
        itemPaint.setColor(Color.GRAY);

        currentPaint = new Paint(itemPaint);
        currentPaint.setColor(Color.BLACK);

        labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        labelPaint.setTextSize(textSize * 0.75f);
        labelPaint.setColor(Color.BLACK);

        linePaint = new Paint();
        linePaint.setColor(Color.LTGRAY);
        linePaint.setStrokeWidth(Math.max(1, dp(1)));
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        currentItem = normalize(currentItem);
        scrollOffset = 0;
        requestLayout();
        invalidate();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public void setCurrentItem(int index) {
        currentItem = normalize(index);
        scrollOffset = 0;
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setLabel(String label) {
        this.label = label;
        requestLayout();
        invalidate();
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    private int itemsCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    /** Wraps the index when cyclic, clamps it otherwise; left as is while there are no items. */
    private int normalize(int index) {
        int count = itemsCount();
        if (count <= 0) {
            return index;
        }
        if (cyclic) {
            return ((index % count) + count) % count;
        }
        return Math.max(0, Math.min(count - 1, index));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float widest = 0;
        for (int i = 0; i < itemsCount(); i++) {
            String text = adapter.getItem(i);
            if (text != null) {
                widest = Math.max(widest, itemPaint.measureText(text));
            }
        }
        if (label != null) {
            widest += labelGap + labelPaint.measureText(label);
        }
        int width = (int) Math.ceil(widest) + itemHeight / 2 + getPaddingLeft() + getPaddingRight();
        int height = VISIBLE_ROWS * itemHeight + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = itemsCount();
        if (count <= 0) {
            return;
        }
        float labelWidth = label == null ? 0 : labelGap + labelPaint.measureText(label);
        float contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        float centerX = getPaddingLeft() + (contentWidth - labelWidth) / 2f;
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float textShift = (itemPaint.descent() + itemPaint.ascent()) / 2f;

        // Lines above and below the current row.
        float top = centerY - itemHeight / 2f;
        float bottom = centerY + itemHeight / 2f;
        canvas.drawLine(0, top, getWidth(), top, linePaint);
        canvas.drawLine(0, bottom, getWidth(), bottom, linePaint);

        // One extra row each side so a partly scrolled wheel has no gap at the edges.
        int half = VISIBLE_ROWS / 2 + 1;
        for (int row = -half; row <= half; row++) {
            int index = currentItem + row;
            if (cyclic) {
                index = ((index % count) + count) % count;
            } else if (index < 0 || index >= count) {
                continue;
            }
            String text = adapter.getItem(index);
            if (text == null) {
                continue;
            }
            float y = centerY + row * itemHeight - scrollOffset;
            canvas.drawText(text, centerX, y - textShift, row == 0 ? currentPaint : itemPaint);
            if (row == 0 && label != null) {
                float x = centerX + currentPaint.measureText(text) / 2f + labelGap;
                canvas.drawText(label, x, y - textShift, labelPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || itemsCount() <= 0) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                ViewParent parent = getParent();
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                lastTouchY = event.getY();
                scrollOffset = 0;
                scrolling = true;
                for (OnWheelScrollListener listener : scrollingListeners) {
                    listener.onScrollingStarted(this);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (scrolling) {
                    // A finger moving up (smaller y) pushes the content up, towards later items.
                    dragBy(lastTouchY - event.getY());
                    lastTouchY = event.getY();
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (scrolling) {
                    scrolling = false;
                    // The lift point counts as a last move, so DOWN then UP alone also drags.
                    if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                        dragBy(lastTouchY - event.getY());
                    }
                    if (scrollOffset * 2 >= itemHeight) {
                        step(1);
                    } else if (-scrollOffset * 2 >= itemHeight) {
                        step(-1);
                    }
                    scrollOffset = 0;
                    invalidate();
                    for (OnWheelScrollListener listener : scrollingListeners) {
                        listener.onScrollingFinished(this);
                    }
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /** Adds delta pixels to the offset, turning each whole item height into a one-item step. */
    private void dragBy(float delta) {
        scrollOffset += delta;
        while (scrollOffset >= itemHeight) {
            scrollOffset -= itemHeight;
            step(1);
        }
        while (scrollOffset <= -itemHeight) {
            scrollOffset += itemHeight;
            step(-1);
        }
        // A non-cyclic wheel cannot be pulled past its first or last item.
        if (!cyclic) {
            int last = itemsCount() - 1;
            if ((currentItem == last && scrollOffset > 0)
                    || (currentItem == 0 && scrollOffset < 0)) {
                scrollOffset = 0;
            }
        }
    }

    private void step(int direction) {
        currentItem = normalize(currentItem + direction);
    }
}
