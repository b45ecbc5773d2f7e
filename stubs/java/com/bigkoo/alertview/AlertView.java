/*
 * Stand-in for AlertView (com.bigkoo.alertview): an alert with a title, a message and buttons.
 * Here it is a Dialog showing the title, the message and one button per given text (the
 * destructive ones, the others, then cancel); a tap closes it and tells the listener, if any.
 */
package com.bigkoo.alertview;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AlertView {

    public enum Style {
        Alert
    }

    private final Dialog mDialog;

    /**
     * The style argument is ignored in this stub, so every alert stacks its buttons in one column;
     * the library lays its buttons out according to the style.
     */
    public AlertView(String title, String msg, String cancel, String[] destructive, String[] others,
                     Context context, Style style, OnItemClickListener onItemClickListener) {
        mDialog = new Dialog(context);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        int padding = Math.round(16 * context.getResources().getDisplayMetrics().density);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(padding, padding, padding, padding);
        if (title != null) {
            TextView titleView = new TextView(context);
            titleView.setText(title);
            titleView.setTextSize(18);
            content.addView(titleView);
        }
        if (msg != null) {
            TextView messageView = new TextView(context);
            messageView.setText(msg);
            content.addView(messageView);
        }
        int position = 0;
        if (destructive != null) {
            for (String text : destructive) {
                content.addView(button(context, text, position++, onItemClickListener));
            }
        }
        if (others != null) {
            for (String text : others) {
                content.addView(button(context, text, position++, onItemClickListener));
            }
        }
        if (cancel != null) {
            content.addView(button(context, cancel, -1, onItemClickListener));
        }
        mDialog.setContentView(content);
    }

    public void show() {
        mDialog.show();
    }

    private Button button(Context context, String text, final int position, final OnItemClickListener listener) {
        Button button = new Button(context);
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                if (listener != null) {
                    listener.onItemClick(AlertView.this, position);
                }
            }
        });
        return button;
    }
}
