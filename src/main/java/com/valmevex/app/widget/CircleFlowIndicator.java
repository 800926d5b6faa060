/*
 * setCount and setCurrent store the state and invalidate, and onDraw then centres count dots of
 * radius 4 dp, 16 dp apart, along the middle of the view's height.
 */
package com.valmevex.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots under a ViewFlow; the dot of the page that shows is filled.
 */
public class CircleFlowIndicator extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int count;
    private int current;

    public CircleFlowIndicator(Context context) {
        this(context, null);
    }

    public CircleFlowIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    void setCount(int count) {
        this.count = count;
        invalidate();
    }

    void setCurrent(int current) {
        this.current = current;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = getResources().getDisplayMetrics().density * 4;
        float step = radius * 4;
        // Centres the row: at width 400 px, density 2 and 3 dots, radius is 8 and step 32, so x =
        // (400 - 64) / 2 = 168 and the centres fall at 168, 200 and 232.
        float x = (getWidth() - step * (count - 1)) / 2;
        for (int i = 0; i < count; i++) {
            // A current outside 0 to count - 1 leaves every dot unfilled.
            paint.setColor(i == current ? 0xFF2E8BE6 : 0xFFBBBBBB);
            canvas.drawCircle(x + i * step, getHeight() / 2f, radius, paint);
        }
    }
}
