/*
 * Stand-in for AlertView (com.bigkoo.alertview), which no registry serves: the button
 * callback. o is the AlertView; position is -1 for cancel, else 0..n-1 over the destructive
 * buttons followed by the other buttons.
 */
package com.bigkoo.alertview;

public interface OnItemClickListener {
    void onItemClick(Object o, int position);
}
