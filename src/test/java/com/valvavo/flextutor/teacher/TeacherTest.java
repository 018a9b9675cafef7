/*
 * Signs a teacher up before each test and checks three flows: the teacher home tiles, the list and
 * deletion of quizzes saved on the device, and the upload form's chain of pickers through to a
 * file the server receives. The static helpers are shared among the tests. `row` lays a list out
 * and finds a row by its text, `pick` waits for a titled popup and taps one of its rows, `confirm`
 * accepts the latest alert, and `choose` answers the file picker. Picker lists come from the
 * server and arrive on the main looper, so steps that depend on them wait through `waitFor`.
 */
package com.valvavo.flextutor.teacher;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.Tricks.InfinitePagerAdapter;
import com.daimajia.slider.library.Tricks.ViewPagerEx;
import com.valvavo.flextutor.PortalTest;
import com.valvavo.flextutor.R;
import com.valvavo.flextutor.activity.ClassAndSubjectActivity;
import com.valvavo.flextutor.activity.FileExplore;
import com.valvavo.flextutor.activity.MyAccount;
import com.valvavo.flextutor.databse.MyDatabaseHelper;
import com.valvavo.flextutor.teacher.activity.QuizOnDeviceActivity;
import com.valvavo.flextutor.teacher.activity.TeacherHomeActivity;
import com.valvavo.flextutor.teacher.activity.UploadActivity;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class TeacherTest extends PortalTest {
    @Before
    public void teacher() {
        signedUp("TCH-2001", "Ravi Menon", "teacher");
    }

    /** The row of a laid-out list whose text view shows the text, or null. */
    static View row(RecyclerView rv, int textId, String text) {
        // Gives the list a fixed 480 by 1600 area so it creates rows to search; only rows that fit
        // in it are children.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 1600);
        for (int i = 0; i < rv.getChildCount(); i++) {
            // Matches the whole text exactly; the first matching row wins.
            if (((TextView) rv.getChildAt(i).findViewById(textId)).getText().toString().equals(text)) return rv.getChildAt(i);
        }
        return null;
    }

    /** Waits for the list popup titled so and taps its entry. */
    static void pick(String title, String name) {
        // The list popups share one layout, so the wait is for a showing popup with this title;
        // its rows come from the server.
        waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(R.id.tv_title) != null
                    && ((TextView) d.findViewById(R.id.tv_title)).getText().toString().equals(title);
        });
        // Fails with a NullPointerException if no row shows `name`.
        row(ShadowDialog.getLatestDialog().findViewById(R.id.rv_school_list), R.id.tv_school_name, name).performClick();
    }

    static String started(Activity a) {
        // Fails with a NullPointerException when nothing was started.
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void teacherHomeSliderAndTiles() {
        TeacherHomeActivity a = Robolectric.buildActivity(TeacherHomeActivity.class).setup().get();
        ViewPagerEx pager = ((SliderLayout) a.findViewById(R.id.teacher_slider)).findViewById(com.daimajia.slider.library.R.id.daimajia_slider_viewpager);
        // The slider's adapter repeats pages for endless paging, so the real count of 2 is the
        // number of slides.
        waitFor(() -> pager.getAdapter() != null && ((InfinitePagerAdapter) pager.getAdapter()).getRealCount() == 2);

        // The first tile opens the content-type popup; picking Books starts UploadActivity with id
        // "1" and name "Books".
        a.findViewById(R.id.cv_teacher_container1).performClick();
        assertNotNull(row(ShadowDialog.getLatestDialog().findViewById(R.id.rv_school_list), R.id.tv_school_name, "Video"));
        pick("Upload content type", "Books");
        Intent upload = shadowOf(a).getNextStartedActivity();
        assertEquals(UploadActivity.class.getName(), upload.getComponent().getClassName());
        assertEquals("1", upload.getStringExtra("id"));
        assertEquals("Books", upload.getStringExtra("name"));

        a.findViewById(R.id.cv_teacher_container2).performClick();
        assertEquals(QuizOnDeviceActivity.class.getName(), started(a));
        a.findViewById(R.id.cv_teacher_container3).performClick();
        // These two tiles only show a toast and start nothing.
        assertEquals("Shared Quizzes", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.cv_teacher_container4).performClick();
        assertEquals(ClassAndSubjectActivity.class.getName(), started(a));
        a.findViewById(R.id.cv_teacher_container5).performClick();
        assertEquals(MyAccount.class.getName(), started(a));
        a.findViewById(R.id.cv_teacher_container6).performClick();
        assertEquals("My scores", ShadowToast.getTextOfLatestToast());
    }

    static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void quizOnDeviceListsAndDeletes() throws Exception {
        // Two saved tests are in the database before the screen reads it at creation.
        MyDatabaseHelper db = new MyDatabaseHelper(RuntimeEnvironment.getApplication());
        db.saveTest("1", "Fractions quiz", new JSONObject(), "text");
        db.saveTest("3", "Plants basics", new JSONObject(), "text");
        QuizOnDeviceActivity a = Robolectric.buildActivity(QuizOnDeviceActivity.class).setup().get();
        RecyclerView rv = a.findViewById(R.id.rv_quiz);
        assertNotNull(row(rv, R.id.tv_title, "Plants basics"));
        assertEquals(View.GONE, a.findViewById(R.id.tv_no_quiz).getVisibility());

        // Tapping a row asks for confirmation; confirming removes it from both the list and the
        // database.
        row(rv, R.id.tv_title, "Fractions quiz").performClick();
        confirm();
        assertEquals(1, rv.getAdapter().getItemCount());
        assertNotNull(row(rv, R.id.tv_title, "Plants basics"));
        assertEquals("Plants basics", db.getAllTest().get(0).getTest_name());

        row(rv, R.id.tv_title, "Plants basics").performClick();
        confirm();
        // Deleting the last quiz shows the empty-list message.
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_no_quiz).getVisibility());
    }

    /** Taps the file field and answers FileExplore's request with the given file. */
    static void choose(UploadActivity a, File file) {
        a.findViewById(R.id.et_file_name).performClick();
        // Takes the picker request off Robolectric's queue; the form passes an empty location.
        Intent explore = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(FileExplore.class.getName(), explore.getComponent().getClassName());
        assertEquals("", explore.getStringExtra("location"));
        // The answer carries result code 7653 with the file's folder and name and no type.
        shadowOf(a).receiveResult(explore, 7653, new Intent().putExtra("path", file.getParent()).putExtra("file_name", file.getName()));
    }

    String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void uploadPdfAsBooks() throws Exception {
        UploadActivity a = Robolectric.buildActivity(UploadActivity.class,
                new Intent().putExtra("id", "1").putExtra("name", "Books")).setup().get();
        // The screen shows this toast at start once its data has arrived, so the wait lasts until
        // the form is ready.
        waitFor(() -> "Tap on select school".equals(ShadowToast.getTextOfLatestToast()));
        // The Upload button is the last child of the file field's parent.
        View upload = ((ViewGroup) a.findViewById(R.id.et_file_name).getParent()).getChildAt(((ViewGroup) a.findViewById(R.id.et_file_name).getParent()).getChildCount() - 1);
        upload.performClick();
        assertEquals("Select school", ShadowToast.getTextOfLatestToast());

        // Fields and their titled pickers are paired by index.
        int[] fields = {R.id.et_school, R.id.et_class, R.id.et_subject, R.id.et_chapter};
        String[][] picks = {{"Select school", "Green Valley School"}, {"Select class", "Class 6"}, {"Select subject", "Mathematics"}, {"Select chapter", "Fractions"}};
        // Fills the fields from each level down (Upload before the chapter toasts it), then re-picks
        // that level: the fields below it must be cleared.
        for (int from = 0; from < 4; from++) {
            for (int i = from; i < 4; i++) {
                a.findViewById(fields[i]).performClick();
                pick(picks[i][0], picks[i][1]);
                // Upload is tapped after the subject and before the chapter, to get the
                // missing-chapter toast.
                if (i == 2) upload.performClick();
            }
            // Only the first pass checks that toast.
            if (from == 0) assertEquals("Select chapter", ShadowToast.getTextOfLatestToast());
            a.findViewById(fields[from]).performClick();
            pick(picks[from][0], picks[from][1]);
            for (int i = from + 1; i < 4; i++) assertEquals("", text(a, fields[i]));
        }
        assertEquals("Fractions", text(a, R.id.et_chapter));

        // Choosing private shows the group row, and Upload then demands a group.
        a.findViewById(R.id.rb_private).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.rl_group).getVisibility());
        upload.performClick();
        assertEquals("Select group. If you are uploading content private", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.et_group).performClick();
        pick("Select group", "Section A");
        // Groups belong to a subject: another subject clears the group and lists its own.
        a.findViewById(R.id.et_subject).performClick();
        pick("Select subject", "Science");
        assertEquals("", text(a, R.id.et_group));
        a.findViewById(R.id.et_chapter).performClick();
        pick("Select chapter", "Plants");
        a.findViewById(R.id.et_group).performClick();
        pick("Select group", "Science club");
        File dir = new File(Environment.getExternalStorageDirectory(), "FLExTutor");
        dir.mkdirs();
        File pdf = new File(dir, "fractions.pdf");
        byte[] bytes = new byte[3000];
        // A 3000-byte pattern (i mod 256) that the final check compares with the server's copy.
        for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) i;
        Files.write(pdf.toPath(), bytes);
        choose(a, pdf);
        assertEquals("fractions.pdf", text(a, R.id.et_file_name));
        File notes = new File(dir, "notes.txt");
        Files.write(notes.toPath(), "plain text".getBytes());
        choose(a, notes);
        // The refused text file also leaves no file chosen, so Upload asks for one.
        assertEquals("We accept only PDF file", ShadowToast.getTextOfLatestToast());
        upload.performClick();
        assertEquals("Select file to upload", ShadowToast.getTextOfLatestToast());
        choose(a, pdf);
        // A refused upload is sent once and its error shown; the screen stays for another try.
        signedUp("TCH-9999", "Ravi Menon", "teacher");
        upload.performClick();
        waitFor(() -> "No profile for this activation code Please login again".equals(ShadowToast.getTextOfLatestToast()));
        signedUp("TCH-2001", "Ravi Menon", "teacher");
        upload.performClick();

        // A successful upload finishes the screen.
        waitFor(a::isFinishing);
        assertEquals("File uploaded successfully", ShadowToast.getTextOfLatestToast());
        JSONObject sent = server.uploads().get(0);
        // The expected ids match the last picks, and "isPublic" is "0" because the upload is
        // private; each key doubles as the failure message.
        String[][] expected = {{"activation_code", "TCH-2001"}, {"school_id", "1"}, {"class_id", "11"}, {"subject_id", "102"},
                {"chapter_id", "1003"}, {"group_id", "3"}, {"upload_type_id", "1"}, {"upload_type_name", "Books"},
                {"file_extension", "pdf"}, {"isPublic", "0"}};
        for (String[] kv : expected) assertEquals(kv[0], kv[1], sent.getString(kv[0]));
        // The server returns the stored bytes for the file name sent in "file".
        assertArrayEquals(bytes, server.uploadedFile(sent.getString("file")));
    }
}
