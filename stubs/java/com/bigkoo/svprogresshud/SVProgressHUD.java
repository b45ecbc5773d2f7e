/*
 * Stand-in for SVProgressHUD (com.bigkoo.svprogresshud): a short status message. Here each status
 * is shown as an android.widget.Toast with the given text, which goes away by itself and never
 * blocks the screen.
 */
package com.bigkoo.svprogresshud;

import android.content.Context;
import android.widget.Toast;

public class SVProgressHUD {
    private final Context mContext;

    public SVProgressHUD(Context context) {
        mContext = context;
    }

    public void showSuccessWithStatus(String status) {
        showStatus(status);
    }

    public void showInfoWithStatus(String status) {
        showStatus(status);
    }

    public void showErrorWithStatus(String status) {
        showStatus(status);
    }

    private void showStatus(String status) {
        Toast.makeText(mContext, status, Toast.LENGTH_SHORT).show();
    }
}
