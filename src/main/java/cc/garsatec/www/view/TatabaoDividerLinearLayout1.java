/*
 * Horizontal LinearLayout that paints white divider lines on top of its children once they have
 * drawn, using a stroke whose width comes from DensityUtil.dpToPx(1).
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
public class TatabaoDividerLinearLayout1 extends LinearLayout {
    private Paint mDividerPaint;
    /**
     * Computed once when the class loads, so every instance shares the same pixel width.
     */
    private static final int DIVIDER_WIDTH = DensityUtil.dpToPx(1);

    public TatabaoDividerLinearLayout1(Context context) {
        this(context, null);
    }

    public TatabaoDividerLinearLayout1(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public TatabaoDividerLinearLayout1(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mDividerPaint = new Paint();
        setWillNotDraw(false);
        // Called after super has read the attributes, so it overrides any orientation set in
        // layout XML.
        setOrientation(HORIZONTAL);
        mDividerPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mDividerPaint.setColor(Color.WHITE);
        mDividerPaint.setStrokeWidth(DIVIDER_WIDTH);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Example: a 300 by 90 view gets a line from (0,45) to (100,45) and another from (100,0)
        // to (100,90). Integer division rounds down, so a width of 301 also gives x = 100.
        int width = this.getWidth();
        int height = this.getHeight();
        // 左侧三分之一的水平中线，以及三分之一处的竖线
        canvas.drawLine(0, height / 2, width / 3, height / 2, mDividerPaint);
        canvas.drawLine(width / 3, 0, width / 3, height, mDividerPaint);
    }
}
