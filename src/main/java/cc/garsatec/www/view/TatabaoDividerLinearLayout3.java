/*
 * White-divider horizontal layout that splits itself into three columns with two vertical lines
 * drawn over its children; its construction matches TatabaoDividerLinearLayout1.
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
public class TatabaoDividerLinearLayout3 extends LinearLayout {
    private Paint mDividerPaint;
    private static final int DIVIDER_WIDTH = DensityUtil.dpToPx(1);

    public TatabaoDividerLinearLayout3(Context context) {
        this(context, null);
    }

    public TatabaoDividerLinearLayout3(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public TatabaoDividerLinearLayout3(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mDividerPaint = new Paint();
        setWillNotDraw(false);
        setOrientation(HORIZONTAL);
        mDividerPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mDividerPaint.setColor(Color.WHITE);
        mDividerPaint.setStrokeWidth(DIVIDER_WIDTH);
    }


    /**
     * The super call runs first so the children are drawn before the lines, which therefore appear
     * over them.
     */
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Example: width 300 puts the lines at x = 100 and x = 200. Width 301 also gives 100 and
        // 200, which leaves the right column one pixel wider.
        int width = this.getWidth();
        int height = this.getHeight();
        // 把布局三等分的两条竖线
        canvas.drawLine(width / 3, 0, width / 3, height, mDividerPaint);
        canvas.drawLine(width * 2 / 3, 0, width * 2 / 3, height, mDividerPaint);
    }
}
