/*
 * Draws a gray handle placed by the fraction field, which runs from 0 at the top to 1 at the
 * bottom. List scrolls set the fraction from the scroll offset. Touches set it from the finger's
 * height and scroll the list to the matching item. Both paths redraw the view.
 */
package com.lantalio.ringtonemaker.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** A handle beside a list: dragging it scrolls the list, and scrolling the list moves it. */
public class FastScroller extends View {
    private final Paint paint = new Paint();
    private RecyclerView recyclerView;
    private float fraction;

    public FastScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.GRAY);
    }

    /**
     * Must be called before the view is touched, since onTouchEvent reads recyclerView.
     */
    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView list, int dx, int dy) {
                int range = list.computeVerticalScrollRange() - list.computeVerticalScrollExtent();
                // Range 2000, extent 500 and offset 750 give 750 / 1500 = 0.5; content that fits
                // on screen gives 0.
                fraction = range > 0 ? (float) list.computeVerticalScrollOffset() / range : 0;
                invalidate();
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int count = recyclerView.getAdapter() == null ? 0 : recyclerView.getAdapter().getItemCount();
        if (count == 0 || getHeight() == 0) {
            return false;
        }
        // A touch at y 300 of 600 with 101 items gives 0.5 and position 50.
        fraction = Math.max(0, Math.min(1, event.getY() / getHeight()));
        recyclerView.scrollToPosition(Math.round(fraction * (count - 1)));
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float handle = getHeight() / 10f;
        float top = fraction * (getHeight() - handle);
        canvas.drawRect(getWidth() / 4f, top, getWidth() * 3 / 4f, top + handle, paint);
    }
}
