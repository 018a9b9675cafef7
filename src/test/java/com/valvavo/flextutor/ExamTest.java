/*
 * Robolectric tests of the student exam flow: opening the library from the class and subject
 * picker, saving tests to the device by tapping library rows, taking a saved test page by page,
 * submitting it, reviewing the answers, and managing the score log. Before each test, pick() signs
 * in a student and stores a class and subject in shared preferences, so screens built without an
 * intent behave as if that pick had been made. The helpers share a pattern: list() lays out a
 * RecyclerView once its adapter holds the expected number of rows, page() finds a question
 * fragment's view by its pager tag, and submit() confirms the score dialog and returns the intent
 * of the screen that follows it. Tests that take a test must first tap library rows, because
 * TakeTestActivity lists only tests already saved on the device.
 */
package com.valvavo.flextutor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.valvavo.flextutor.activity.ClassAndSubjectActivity;
import com.valvavo.flextutor.activity.ScoreLogActivity;
import com.valvavo.flextutor.activity.StudentExamLibraryActivity;
import com.valvavo.flextutor.activity.TakeTestActivity;
import com.valvavo.flextutor.databse.MyDatabaseHelper;
import com.valvavo.flextutor.pojo.Score;
import com.valvavo.flextutor.utility.Constant;
import com.valvavo.flextutor.utility.Utility;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ExamTest extends PortalTest {

    @Before
    public void pick() {
        // The four preferences below hold the same values PortalJobsTest sees after choosing the
        // first subject of the first class, so they stand in for that choice.
        signedUp("STU-1001", "Asha Rao", "student");
        Utility.setSharedPreference(RuntimeEnvironment.getApplication(), Constant.CLASS_ID, "11");
        Utility.setSharedPreference(RuntimeEnvironment.getApplication(), Constant.CLASS_NAME, "Class 6");
        Utility.setSharedPreference(RuntimeEnvironment.getApplication(), Constant.SUBJECT_ID, "101");
        Utility.setSharedPreference(RuntimeEnvironment.getApplication(), Constant.SUBJECT_NAME, "Mathematics");
    }

    /**
     * The condition passed to waitFor also accepts a count of 0, which the score log test relies
     * on after clearing. measure(0, 0) passes UNSPECIFIED specs, and the fixed 480x1600 layout is
     * what makes child views exist, so getChildAt(i) returns a row instead of null.
     */
    static RecyclerView list(Activity a, int id, int count) {
        RecyclerView rv = a.findViewById(id);
        waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == count);
        rv.measure(0, 0);
        rv.layout(0, 0, 480, 1600);
        return rv;
    }

    /**
     * The cast to TextView also covers EditText, which is how the review check reads et_user_ans.
     */
    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static View page(FragmentActivity a, int i) {
        // Advancing the main looper 100 ms lets the pager run its pending fragment transactions.
        // "android:switcher:<pager id>:<position>" is the tag FragmentPagerAdapter gives its
        // fragments. A page the pager has not created yet makes findFragmentByTag return null, and
        // the getView call then throws.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_question + ":" + i).getView();
    }

    /**
     * The score is checked in the AlertDialog that the submit click shows, for example "Your
     * score: 1/3". After the positive button, idle() runs the posted work that starts the review
     * screen. The returned intent is what callers pass to buildActivity, and it is null if nothing
     * was started.
     */
    static Intent submit(TakeTestActivity a, String score) {
        a.findViewById(R.id.btn_submit).performClick();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Your score: " + score, text(d.getWindow().getDecorView(), android.R.id.message));
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(a).getNextStartedActivity();
    }

    /**
     * Built without an intent, so the library depends on the class and subject stored in pick().
     */
    StudentExamLibraryActivity library() {
        return Robolectric.buildActivity(StudentExamLibraryActivity.class).setup().get();
    }

    @Test
    public void libraryListsSubjectTestsAndSavesMediaTest() {
        // Continue followed by the positive button of the confirmation dialog starts the library.
        // Its intent is handed to buildActivity so the library opens exactly as the picker
        // launched it.
        ClassAndSubjectActivity pick = Robolectric.buildActivity(ClassAndSubjectActivity.class).setup().get();
        pick.findViewById(R.id.btn_continue).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Activity a = Robolectric.buildActivity(StudentExamLibraryActivity.class, shadowOf(pick).getNextStartedActivity()).setup().get();
        RecyclerView rv = list(a, R.id.rv_test, 2);
        assertEquals("Fractions quiz", text(rv.getChildAt(0), R.id.tv_title));
        assertEquals("Shapes and numbers", text(rv.getChildAt(1), R.id.tv_title));
        rv.getChildAt(1).performClick();
        assertEquals("Shapes and numbers saved on your device", ShadowToast.getTextOfLatestToast());
        // Only the second row was tapped, so the first stored test is the one just saved, and it
        // is of type "media".
        assertEquals("media", new MyDatabaseHelper(a).getAllTest().get(0).getTest_type());
        // Saving a media test also writes its question image under the app's files directory. Only
        // a non-empty file counts as downloaded.
        File image = new File(a.getFilesDir(), "images/question1.png");
        waitFor(() -> { // Picasso hands its result to the main thread after a 200 ms batch delay
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return image.length() > 0;
        });
    }

    @Test
    public void takesTextAndMediaTestsAndReviewsThem() {
        // Both rows are tapped to save both tests. Row 0 is the text test "Fractions quiz", and
        // row 1 is the media test "Shapes and numbers".
        RecyclerView rv = list(library(), R.id.rv_test, 2);
        rv.getChildAt(0).performClick();
        rv.getChildAt(1).performClick();

        TakeTestActivity take = Robolectric.buildActivity(TakeTestActivity.class).setup().get();
        list(take, R.id.rv_test, 2).getChildAt(0).performClick();
        take.findViewById(R.id.btn_start).performClick();
        page(take, 0).findViewById(R.id.tv_option1).performClick();      // right
        take.findViewById(R.id.btn_next).performClick();
        page(take, 1).findViewById(R.id.cb_option4).performClick();      // wrong (3)
        take.findViewById(R.id.btn_next).performClick();
        page(take, 2).findViewById(R.id.tv_option1).performClick();      // wrong (2)
        // A text test is reviewed in ReviewTestActivity. One right answer out of three gives
        // "1/3", and the review marks the chosen options as checked boxes.
        FragmentActivity review = Robolectric.buildActivity(
                com.valvavo.flextutor.activity.ReviewTestActivity.class, submit(take, "1/3")).setup().get();
        assertTrue(((CheckBox) page(review, 0).findViewById(R.id.cb_option1)).isChecked());
        assertTrue(((CheckBox) page(review, 1).findViewById(R.id.cb_option4)).isChecked());

        take = Robolectric.buildActivity(TakeTestActivity.class).setup().get();
        list(take, R.id.rv_test, 2).getChildAt(1).performClick();
        take.findViewById(R.id.btn_start).performClick();
        page(take, 0).findViewById(R.id.cb_tf_option2).performClick();   // wrong (true)
        take.findViewById(R.id.btn_next).performClick();
        page(take, 1).findViewById(R.id.cb_option2).performClick();      // right
        take.findViewById(R.id.btn_next).performClick();
        ((EditText) page(take, 2).findViewById(R.id.et_user_ans)).setText("SIX"); // right, case ignored
        // The media test opens MediaReviewTestActivity instead. It also shows per-question
        // feedback and the typed answer.
        review = Robolectric.buildActivity(
                com.valvavo.flextutor.activity.MediaReviewTestActivity.class, submit(take, "2/3")).setup().get();
        assertTrue(((CheckBox) page(review, 0).findViewById(R.id.cb_tf_option2)).isChecked());
        assertEquals("Look at the colour again.", text(page(review, 0), R.id.tv_feedback));
        assertTrue(((CheckBox) page(review, 1).findViewById(R.id.cb_option2)).isChecked());
        // Moving the review pager forward makes page 2 exist before page() looks for it.
        review.findViewById(R.id.btn_next).performClick();
        assertEquals("SIX", text(page(review, 2), R.id.et_user_ans));
        assertEquals("Well done.", text(page(review, 2), R.id.tv_feedback));

        // Score rows come back in attempt order, each dated today in dd-MM-yyyy. A run that
        // crosses midnight would compare against a different date.
        ArrayList<Score> scores = new MyDatabaseHelper(take).getScoreCard();
        String today = new SimpleDateFormat("dd-MM-yyyy").format(new Date());
        assertEquals("Fractions quiz 1/3 " + today, scores.get(0).getTestName() + " " + scores.get(0).getMarks() + " " + scores.get(0).getAttemptDate());
        assertEquals("Shapes and numbers 2/3 " + today, scores.get(1).getTestName() + " " + scores.get(1).getMarks() + " " + scores.get(1).getAttemptDate());
    }

    @Test
    public void testPagesRebuiltAfterARotationShowTheirQuestions() {
        RecyclerView rv = list(library(), R.id.rv_test, 2);
        rv.getChildAt(0).performClick();
        rv.getChildAt(1).performClick();
        ActivityController<TakeTestActivity> take = null;
        // After the loop, take holds the recreated controller of the text test, which the lines
        // below reuse.
        for (int test = 1; test >= 0; test--) { // a media test, then a text test
            take = Robolectric.buildActivity(TakeTestActivity.class).setup();
            list(take.get(), R.id.rv_test, 2).getChildAt(test).performClick();
            take.get().findViewById(R.id.btn_start).performClick();
            String question = text(page(take.get(), 0), R.id.tv_question);
            // recreate() rebuilds the activity as a rotation does. Page 0 must then show the same
            // question it showed before.
            assertEquals(question, text(page(take.recreate().get(), 0), R.id.tv_question));
        }
        // Started again, the text test scores the answers given on its new pages.
        list(take.get(), R.id.rv_test, 2).getChildAt(0).performClick();
        take.get().findViewById(R.id.btn_start).performClick();
        // Only the first question is answered and the other two are left blank, so the expected
        // score is "1/3".
        page(take.get(), 0).findViewById(R.id.tv_option1).performClick(); // right
        submit(take.get(), "1/3");
    }

    @Test
    public void takeTestWithNothingSavedSaysSoAndStartNeedsAPick() {
        // Nothing is saved in this test, so the empty-state text shows, and Start with no row
        // chosen only shows a toast.
        TakeTestActivity take = Robolectric.buildActivity(TakeTestActivity.class).setup().get();
        assertTrue(text(take.getWindow().getDecorView(), R.id.tv_no_test).startsWith("No test saved on this device"));
        take.findViewById(R.id.btn_start).performClick();
        assertEquals("Select a test to start", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void scoreLogDeletesCheckedAndClears() {
        MyDatabaseHelper db = new MyDatabaseHelper(RuntimeEnvironment.getApplication());
        // Scores are written straight through the database helper with fixed dates. The list shows
        // them in save order and displays the stored strings unchanged.
        db.saveScoreCard("Fractions quiz", "2/3", "01-02-2026");
        db.saveScoreCard("Plants basics", "1/1", "02-02-2026");
        ScoreLogActivity a = Robolectric.buildActivity(ScoreLogActivity.class).setup().get();
        RecyclerView rv = list(a, R.id.rv_score, 2);
        assertEquals("Plants basics", text(rv.getChildAt(1), R.id.tv_test_name));
        // Delete with no box checked shows a toast and removes nothing.
        a.findViewById(R.id.btn_delete).performClick();
        assertEquals("Select a score to delete", ShadowToast.getTextOfLatestToast());
        // Checking the first row and deleting leaves only "Plants basics", whose name, marks and
        // date are joined for one comparison.
        rv.getChildAt(0).findViewById(R.id.cb_score).performClick();
        a.findViewById(R.id.btn_delete).performClick();
        rv = list(a, R.id.rv_score, 1);
        assertEquals("Plants basics 1/1 02-02-2026", text(rv.getChildAt(0), R.id.tv_test_name) + " "
                + text(rv.getChildAt(0), R.id.tv_obtain_marks) + " " + text(rv.getChildAt(0), R.id.tv_obtain_date));
        // Clear empties the list and the table alike.
        a.findViewById(R.id.btn_clear).performClick();
        list(a, R.id.rv_score, 0);
        assertEquals(0, db.getScoreCard().size());
    }
}
