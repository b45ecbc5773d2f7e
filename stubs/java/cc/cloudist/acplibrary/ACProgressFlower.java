/*
 * Stand-in for ACProgress (cc.cloudist.acplibrary): the "flower" progress dialog. Here it is a
 * Dialog holding a spinning android.widget.ProgressBar in the theme colour.
 */
package cc.cloudist.acplibrary;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.view.Window;
import android.widget.ProgressBar;

public class ACProgressFlower extends Dialog {

    private ACProgressFlower(Context context, int themeColor) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ProgressBar spinner = new ProgressBar(context);
        spinner.setIndeterminate(true);
        spinner.setIndeterminateTintList(ColorStateList.valueOf(themeColor));
        setContentView(spinner);
    }

    public static class Builder {
        private final Context mContext;
        private int mThemeColor;

        public Builder(Context context) {
            mContext = context;
        }

        /** The petals' turning direction; the spinner here has only one. */
        public Builder direction(int direction) {
            return this;
        }

        public Builder themeColor(int color) {
            mThemeColor = color;
            return this;
        }

        /** The colour petals fade to; the spinner here does not fade. */
        public Builder fadeColor(int color) {
            return this;
        }

        public ACProgressFlower build() {
            return new ACProgressFlower(mContext, mThemeColor);
        }
    }
}
