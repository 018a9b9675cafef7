/*
 * Drives screens that call the test server and checks the visible outcome: message-box text,
 * toasts, field contents and stored preferences. Most checks wait on message() or on a field's
 * text, then use spinning() to confirm the loading dialog was dismissed after the reply. row()
 * lays out a RecyclerView and returns the view at an adapter position, so the conditions passed to
 * waitFor can check for a row before using it.
 */
package com.valvavo.flextutor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valvavo.flextutor.activity.ActivateCodeActivity;
import com.valvavo.flextutor.activity.ClassAndSubjectActivity;
import com.valvavo.flextutor.activity.MyAccount;
import com.valvavo.flextutor.activity.StudentExamLibraryActivity;
import com.valvavo.flextutor.utility.Constant;
import com.valvavo.flextutor.utility.Utility;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The server round trips of activation, class and subject, my account, and a stopped server. */
public class PortalJobsTest extends PortalTest {

    /** The text of the message box (MyDialog.iPhone) on top, "" when none. */
    static String message() {
        // A dismissed dialog can still be the latest one, so the isShowing check keeps stale text
        // from being read.
        Dialog d = ShadowDialog.getLatestDialog();
        TextView t = d == null || !d.isShowing() ? null : d.findViewById(R.id.tv_message);
        return t == null ? "" : t.getText().toString();
    }

    static boolean spinning() {
        // getShownDialogs includes dialogs already dismissed, so only showing ones count. A
        // ProgressBar as the first child of the content view marks the loading dialog.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && ((ViewGroup) d.findViewById(android.R.id.content)).getChildAt(0) instanceof ProgressBar) return true;
        }
        return false;
    }

    /** Lays the list out and returns the row at a position (null when not there). */
    static View row(RecyclerView rv, int position) {
        // Exact specs give the list a real 480x1600 size. A position that has no bound holder
        // after layout yields null, which the conditions passed to waitFor treat as not ready.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 1600);
        RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String pref(String key) {
        return Utility.getSharedPreferences(org.robolectric.RuntimeEnvironment.getApplication(), key);
    }

    @Test
    public void activationIsSentAndRefused() {
        ActivateCodeActivity a = Robolectric.buildActivity(ActivateCodeActivity.class).setup().get();
        type(a, R.id.et_activation_code, "ABC-123");
        a.findViewById(R.id.btn_check_activate_code_validity).performClick();
        // A wrong code alone brings the message "Invalid activation code". Continue with the whole
        // form filled brings a different message, "Activation code is not valid".
        waitFor(() -> message().equals("Invalid activation code"));
        assertFalse(spinning());

        type(a, R.id.et_name, "Asha Rao");
        type(a, R.id.et_email, "asha@example.com");
        type(a, R.id.et_phone, "9876543210");
        type(a, R.id.et_school, "Green Valley School");
        type(a, R.id.et_dob, "12-04-2009");
        type(a, R.id.et_role, "student");
        a.findViewById(R.id.btn_continue).performClick();
        waitFor(() -> message().equals("Activation code is not valid"));
        assertFalse(spinning());

        Intent intent = new Intent().putExtra("type", "try");
        ActivateCodeActivity t = Robolectric.buildActivity(ActivateCodeActivity.class, intent).setup().get();
        // In "try" mode the code field is hidden, yet the same refusal arrives without any typing,
        // so a check request goes out on its own.
        assertEquals(View.GONE, t.findViewById(R.id.codeEditingSection).getVisibility());
        waitFor(() -> message().equals("Invalid activation code"));
        // The log line under the activity's tag shows that this request carried the code
        // DEMOSTUDENT.
        assertTrue(ShadowLog.getLogsForTag("ActivateCodeActivity").stream().anyMatch(l -> l.msg.contains("\"code\":\"DEMOSTUDENT\"")));
    }

    @Test
    public void pickClassAndSubjectThenOpenExamLibrary() {
        signedUp("STU-1001", "Asha Rao", "student");
        ClassAndSubjectActivity a = Robolectric.buildActivity(ClassAndSubjectActivity.class).setup().get();
        RecyclerView rv = a.findViewById(R.id.rv_class);
        // The class list fills from the server, and row 2 existing means all three classes are
        // bound.
        waitFor(() -> row(rv, 2) != null);
        assertEquals(3, rv.getAdapter().getItemCount());
        assertEquals("Class 8", ((TextView) row(rv, 2).findViewById(R.id.tv_class_name)).getText().toString());
        a.findViewById(R.id.btn_continue).performClick();
        assertEquals("Select subject and class", ShadowToast.getTextOfLatestToast());

        // "Class 8" has no subjects, so tapping it only shows a toast. Opening class 0 afterwards
        // hides class 1's subject list, so only one class is expanded at a time.
        row(rv, 2).findViewById(R.id.tv_class_name).performClick();
        assertEquals("Subject not available!", ShadowToast.getTextOfLatestToast());
        row(rv, 1).findViewById(R.id.tv_class_name).performClick();
        assertEquals(View.VISIBLE, row(rv, 1).findViewById(R.id.rv_subject).getVisibility());
        row(rv, 0).findViewById(R.id.tv_class_name).performClick();
        assertEquals(View.GONE, row(rv, 1).findViewById(R.id.rv_subject).getVisibility());
        RecyclerView subjects = row(rv, 0).findViewById(R.id.rv_subject);
        assertEquals(View.VISIBLE, subjects.getVisibility());
        assertEquals(2, subjects.getAdapter().getItemCount());
        row(subjects, 0).findViewById(R.id.tv_subject_name).performClick();
        // Picking a subject stores both IDs and both names. The confirmation dialog then names the
        // class and the subject before the library opens.
        assertEquals("11/Class 6/101/Mathematics", pref(Constant.CLASS_ID) + "/" + pref(Constant.CLASS_NAME) + "/" + pref(Constant.SUBJECT_ID) + "/" + pref(Constant.SUBJECT_NAME));

        a.findViewById(R.id.btn_continue).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        String asked = ((TextView) confirm.findViewById(android.R.id.message)).getText().toString();
        assertTrue(asked, asked.contains("class Class 6 and subject Mathematics"));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(StudentExamLibraryActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void myAccountShowsAndUpdatesProfile() {
        // An activation ID with no profile brings a message, and the school field then reports
        // that no schools are available.
        signedUp("STU-0000", "No One", "student");
        MyAccount none = Robolectric.buildActivity(MyAccount.class).setup().get();
        waitFor(() -> message().equals("No profile for this activation code"));
        none.findViewById(R.id.et_school).performClick();
        assertTrue(message().startsWith("No school found."));

        signedUp("STU-1001", "Asha Rao", "student");
        MyAccount a = Robolectric.buildActivity(MyAccount.class).setup().get();
        waitFor(() -> text(a, R.id.et_user_name).equals("Asha Rao") && !spinning());
        // The role was given as "student" but is shown in the access level field as "Student".
        assertEquals("STU-1001|asha@example.com|9876543210|Green Valley School|12-04-2009|Student", text(a, R.id.et_activation_id) + "|"
                + text(a, R.id.et_email) + "|" + text(a, R.id.et_phone) + "|" + text(a, R.id.et_school) + "|" + text(a, R.id.et_dob) + "|" + text(a, R.id.et_access_level));
        ViewGroup form = (ViewGroup) a.findViewById(R.id.et_email).getParent();
        // The update button is found as the last child of the form holding the email field.
        View update = form.getChildAt(form.getChildCount() - 1);

        type(a, R.id.et_email, "asha@");
        // A malformed email is refused with a toast before any loading dialog appears.
        update.performClick();
        assertEquals("Invalid email address!", ShadowToast.getTextOfLatestToast());
        assertFalse(spinning());

        a.findViewById(R.id.et_school).performClick();
        // In the school picker, row 1 is "Riverside Academy", and choosing it stores school ID "2"
        // as well as filling the field.
        row(ShadowDialog.getLatestDialog().findViewById(R.id.rv_school_list), 1).performClick();
        assertEquals("Riverside Academy", text(a, R.id.et_school));
        assertEquals("2", pref(Constant.SCHOOL_ID));
        type(a, R.id.et_email, "asha.rao@example.com");
        type(a, R.id.et_phone, "9123456780");
        update.performClick();
        waitFor(() -> "Profile updated".equals(ShadowToast.getTextOfLatestToast()) && !spinning());

        // A new MyAccount loads the profile again, so seeing the new email, phone and school there
        // shows the update was kept.
        MyAccount again = Robolectric.buildActivity(MyAccount.class).setup().get();
        waitFor(() -> text(again, R.id.et_email).equals("asha.rao@example.com"));
        assertEquals("9123456780|Riverside Academy", text(again, R.id.et_phone) + "|" + text(again, R.id.et_school));
    }

    @Test
    public void stoppedServerGivesNoResponseDialog() {
        // The server stops before any request, so the class list fetch fails with a "No response
        // from server" message and the loading dialog is closed.
        server.stop();
        signedUp("STU-1001", "Asha Rao", "student");
        Robolectric.buildActivity(ClassAndSubjectActivity.class).setup();
        waitFor(() -> message().startsWith("No response from server"));
        assertFalse(spinning());
    }
}
