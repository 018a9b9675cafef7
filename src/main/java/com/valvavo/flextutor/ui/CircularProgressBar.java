/*
 * Wraps a title-less Dialog whose only content is a ProgressBar spinner; start shows it and stop
 * dismisses it. The dialog is created once in the constructor and reused, so start can be called
 * again after stop.
 */
package com.valvavo.flextutor.ui;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * A spinner in a dialog: start() shows it, stop() dismisses it.
 */
public class CircularProgressBar {
    private final Dialog dialog;

    public CircularProgressBar(Activity activity) {
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(new ProgressBar(activity));
    }

    public void setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
    }

    public void start() {
        dialog.show();
    }

    public void stop() {
        dialog.dismiss();
    }
}
