/*
 * Keeps an image view's height at two thirds of whatever width its own measuring arrives at.
 */
package cc.garsatec.www.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView kept 3:2 (height is two thirds of the width).
 */
public class ThreeToTwoImageView extends ImageView {

    public ThreeToTwoImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        // Integer division rounds down: a width of 301 px gives 602 / 3 = 200 px.
        setMeasuredDimension(width, width * 2 / 3);
    }
}
