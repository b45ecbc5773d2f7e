/*
 * Same white-divider horizontal layout as TatabaoDividerLinearLayout1, but its lines mirror that
 * layout on the right side: a vertical line at two thirds of the width, and a half-height line
 * across the right third.
 */
package cc.garsatec.www.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.taltara.component.utility.DensityUtil;

/**
 * 带白色分割线的横向布局
 * <p>
 * Todo 内置分割线长度，方向，颜色的控制实现
 *
 */
public class TatabaoDividerLinearLayout2 extends LinearLayout {
    private Paint mDividerPaint;
    private static final int DIVIDER_WIDTH = DensityUtil.dpToPx(1);

    public TatabaoDividerLinearLayout2(Context context) {
        this(context, null);
    }

    public TatabaoDividerLinearLayout2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public TatabaoDividerLinearLayout2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mDividerPaint = new Paint();
        setWillNotDraw(false);
        setOrientation(HORIZONTAL);
        mDividerPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mDividerPaint.setColor(Color.WHITE);
        mDividerPaint.setStrokeWidth(DIVIDER_WIDTH);
    }


    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Example: width 300 and height 90 give x = 200 and a half-height line at y = 45.
        // Multiplying before dividing turns a width of 301 into 602 / 3 = 200.
        int width = this.getWidth();
        int height = this.getHeight();
        // 三分之二处的竖线，以及右侧三分之一的水平中线
        canvas.drawLine(width * 2 / 3, 0, width * 2 / 3, height, mDividerPaint);
        // Horizontal line from two thirds of the width to the right edge at half height.
        canvas.drawLine(width * 2 / 3, height / 2, width, height / 2, mDividerPaint);
    }
}
