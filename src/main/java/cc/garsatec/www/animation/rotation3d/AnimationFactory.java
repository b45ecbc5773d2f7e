package cc.garsatec.www.animation.rotation3d;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;
import android.widget.ViewFlipper;

/**
 * Card-flip transitions for a ViewFlipper: the current child turns away about the vertical axis,
 * then the next child turns in from the other side.
 */
public class AnimationFactory {

    /**
     * Length of each half of the flip, in ms.
     */
    private static final long HALF_FLIP_DURATION = 300;

    public enum FlipDirection {
        /**
         * The left edge comes forward: the current child turns to edge-on, the next turns in from
         * edge-on.
         */
        LEFT_RIGHT
    }

    /**
     * Shows the flipper's next child with a 3-D flip. Must run on the UI thread.
     */
    public static void flipTransition(ViewFlipper viewFlipper, FlipDirection direction) {
        // LEFT_RIGHT is the only direction, so it needs no case of its own.
        Animation outAnimation = new Rotate3dYAnimation(0, 90);
        outAnimation.setDuration(HALF_FLIP_DURATION);
        outAnimation.setInterpolator(new AccelerateInterpolator());

        Animation inAnimation = new Rotate3dYAnimation(-90, 0);
        inAnimation.setDuration(HALF_FLIP_DURATION);
        // The next child waits edge-on (fill before) until the current one has turned away.
        inAnimation.setStartOffset(HALF_FLIP_DURATION);
        inAnimation.setInterpolator(new DecelerateInterpolator());

        viewFlipper.setOutAnimation(outAnimation);
        viewFlipper.setInAnimation(inAnimation);
        viewFlipper.showNext();
    }

    /**
     * Turns a view about the vertical axis through its centre, from one angle to another, in degrees.
     */
    private static class Rotate3dYAnimation extends Animation {
        private final float mFromDegrees;
        private final float mToDegrees;
        private float mCenterX;
        private float mCenterY;
        private Camera mCamera;

        Rotate3dYAnimation(float fromDegrees, float toDegrees) {
            mFromDegrees = fromDegrees;
            mToDegrees = toDegrees;
        }

        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
            mCenterX = width / 2f;
            mCenterY = height / 2f;
            mCamera = new Camera();
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            float degrees = mFromDegrees + (mToDegrees - mFromDegrees) * interpolatedTime;

            Matrix matrix = t.getMatrix();
            mCamera.save();
            mCamera.rotateY(degrees);
            mCamera.getMatrix(matrix);
            mCamera.restore();

            // Rotate about the view's centre rather than its top-left corner.
            matrix.preTranslate(-mCenterX, -mCenterY);
            matrix.postTranslate(mCenterX, mCenterY);
        }
    }
}
