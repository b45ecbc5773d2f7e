/*
 * Stand-in for ActionSheet (com.baoyz.actionsheet): a sheet of buttons. Here it is a Dialog with
 * one button per given title and a cancel button. Tapping a title tells the listener its index,
 * then the sheet closes; onDismiss says whether it was closed without a pick (cancel button, back
 * or a touch outside).
 */
package com.baoyz.actionsheet;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

public class ActionSheet extends Dialog {

    public interface ActionSheetListener {
        void onDismiss(ActionSheet actionSheet, boolean isCancel);

        void onOtherButtonClick(ActionSheet actionSheet, int index);
    }

    private boolean mCancelled = true;

    /** The library shows the sheet as a fragment of this manager; here it is a Dialog. */
    public static Builder createBuilder(Context context, FragmentManager fragmentManager) {
        return new Builder(context);
    }

    private ActionSheet(Context context, String cancelTitle, String[] otherTitles, boolean cancelableOutside,
                        final ActionSheetListener listener) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(cancelableOutside);

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        if (otherTitles != null) {
            for (int i = 0; i < otherTitles.length; i++) {
                final int index = i;
                Button button = new Button(context);
                button.setText(otherTitles[i]);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mCancelled = false;
                        // With no listener set, this call and the one in onDismiss below throw
                        // NullPointerException in this stub; the library checks for a listener
                        // before calling it.
                        listener.onOtherButtonClick(ActionSheet.this, index);
                        dismiss();
                    }
                });
                content.addView(button);
            }
        }
        Button cancel = new Button(context);
        cancel.setText(cancelTitle);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        content.addView(cancel);
        setContentView(content);

        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                listener.onDismiss(ActionSheet.this, mCancelled);
            }
        });
    }

    public static class Builder {
        private final Context mContext;
        private String mCancelTitle;
        private String[] mOtherTitles;
        private boolean mCancelableOnTouchOutside;
        private ActionSheetListener mListener;

        Builder(Context context) {
            mContext = context;
        }

        public Builder setCancelButtonTitle(String title) {
            mCancelTitle = title;
            return this;
        }

        public Builder setOtherButtonTitles(String... titles) {
            mOtherTitles = titles;
            return this;
        }

        public Builder setCancelableOnTouchOutside(boolean cancelable) {
            mCancelableOnTouchOutside = cancelable;
            return this;
        }

        public Builder setListener(ActionSheetListener listener) {
            mListener = listener;
            return this;
        }

        public ActionSheet show() {
            ActionSheet sheet = new ActionSheet(mContext, mCancelTitle, mOtherTitles, mCancelableOnTouchOutside,
                    mListener);
            sheet.show();
            return sheet;
        }
    }
}
