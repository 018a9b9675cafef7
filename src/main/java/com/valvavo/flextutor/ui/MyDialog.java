package com.valvavo.flextutor.ui;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;
import android.widget.TextView;

import com.valvavo.flextutor.R;

/**
 * A message box with one "OK" button (R.id.yes).
 */
public class MyDialog {

    /** Shows the message; OK dismisses it unless the caller sets another listener on R.id.yes. */
    public static Dialog iPhone(String message, Activity activity) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_message);
        ((TextView) dialog.findViewById(R.id.tv_message)).setText(message);
        // Set before show(). The dialog is returned already showing, so a caller can still replace
        // this listener.
        dialog.findViewById(R.id.yes).setOnClickListener(v -> dialog.dismiss());
        dialog.show();
        return dialog;
    }
}
