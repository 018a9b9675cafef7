/*
 * Robolectric tests of the activation screen opened with the type extra "code". They check that an
 * empty code is refused with a toast, that the sign-up form checks its fields in a fixed order and
 * reports only the first bad one, and that the date-of-birth picker writes the chosen date as
 * day-month-year. start builds the activity and also stores it in a, so that type and the lookups
 * reach the same instance.
 */
package com.valvavo.flextutor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.rey.material.app.DatePickerDialog;
import com.rey.material.app.Dialog;
import com.rey.material.app.DialogFragment;
import com.valvavo.flextutor.activity.ActivateCodeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ActivateCodeTest {
    private ActivateCodeActivity a;

    private ActivateCodeActivity start() {
        return a = Robolectric.buildActivity(ActivateCodeActivity.class,
                new android.content.Intent().putExtra("type", "code")).setup().get();
    }

    private void type(int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    @Test
    public void emptyCodeIsRefused() {
        start().findViewById(R.id.btn_check_activate_code_validity).performClick();
        assertEquals("Invalid activation code", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void signUpChecksStopAtFirstBadField() {
        start();
        // The form only shows after a licence check passes, which the stand-in always refuses.
        a.findViewById(R.id.ll_sign_up_form).setVisibility(View.VISIBLE);
        View go = a.findViewById(R.id.btn_continue);
        // Step i fills one field (id 0 fills none), clicks Continue and expects toast i. Each step
        // fixes the field the previous toast named and so exposes the next check. Email and phone
        // are tried first invalid and then valid, and once the school is filled, the date of birth
        // is the only field left missing.
        int[] ids = {0, R.id.et_name, R.id.et_email, R.id.et_email, R.id.et_phone, R.id.et_phone, R.id.et_school};
        String[] values = {"", "Asha Rao", "asha@", "asha@school.example", "12345", "9876543210", "Green Valley School"};
        String[] toasts = {"Name should not be empty!", "Invalid email address!", "Invalid email address!",
                "Invalid mobile number!", "Invalid mobile number!", "School name should not be empty!",
                "Date of birth should not be empty!"};
        for (int i = 0; i < ids.length; i++) {
            if (ids[i] != 0) type(ids[i], values[i]);
            go.performClick();
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    @Config(qualifiers = "zh-rCN") // a locale whose date text Date(String) cannot parse
    public void datePickerWritesDayMonthYear() {
        start().findViewById(R.id.et_dob).performClick();
        // Idling the main looper lets the picker's dialog fragment be shown before the fragment
        // manager is searched for it.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment f = (DialogFragment) a.getSupportFragmentManager().getFragments().get(0);
        DatePickerDialog d = (DatePickerDialog) f.getDialog();
        // The month argument is zero-based, so 5 is June and the field is expected to read
        // 15-06-2001.
        d.date(15, 5, 2001);
        d.findViewById(Dialog.ACTION_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("15-06-2001", ((EditText) a.findViewById(R.id.et_dob)).getText().toString());
    }
}
