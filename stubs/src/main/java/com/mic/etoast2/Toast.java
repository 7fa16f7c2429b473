/*
 * Stand-in for the EToast2 library (com.mic.etoast2.Toast), which no registry serves: a toast
 * that shows through android.widget.Toast.
 */
package com.mic.etoast2;

import android.content.Context;

public class Toast {
    private final android.widget.Toast toast;

    private Toast(android.widget.Toast toast) {
        this.toast = toast;
    }

    public static Toast makeText(Context context, CharSequence text, int duration) {
        return new Toast(android.widget.Toast.makeText(context, text, duration));
    }

    public void show() {
        toast.show();
    }
}
