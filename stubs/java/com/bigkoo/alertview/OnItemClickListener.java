/*
 * Stand-in for AlertView (com.bigkoo.alertview): the listener told which button of an AlertView
 * was tapped (-1 for the cancel button, else the index among the other buttons).
 */
package com.bigkoo.alertview;

public interface OnItemClickListener {
    void onItemClick(Object alertView, int position);
}
