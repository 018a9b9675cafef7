/*
 * Drives the two answer-review screens under Robolectric from prepared answers placed in shared
 * static lists. It checks the Previous/Next buttons, which options are ticked and highlighted, and
 * the feedback text on each page, and that the first page is shown again after the screen is
 * recreated. `open` starts a screen and `rotate` rebuilds it. The other helpers read views from
 * the page the pager currently shows, so every lookup follows the latest `open`, `tap` or
 * `rotate`.
 */
package com.valvavo.flextutor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.valvavo.flextutor.activity.MediaReviewTestActivity;
import com.valvavo.flextutor.activity.ReviewTestActivity;
import com.valvavo.flextutor.pojo.MediaTest;
import com.valvavo.flextutor.pojo.RunningTest;
import com.valvavo.flextutor.utility.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ReviewTestTest {
    /**
     * The live activity; `rotate` replaces it because recreation destroys the old instance.
     */
    private AppCompatActivity a;
    /**
     * Kept so `rotate` can recreate the same screen it started.
     */
    private ActivityController<? extends AppCompatActivity> screen;

    private <T extends AppCompatActivity> void open(Class<T> c, int count) {
        // The question count is passed as a string extra, and `setup` takes the activity through
        // create, start and resume.
        screen = Robolectric.buildActivity(c, new Intent().putExtra("assign_questions", "" + count)).setup();
        a = screen.get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Recreates the screen as a rotation does: its pages are rebuilt by the system. */
    private void rotate() {
        a = screen.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View page(int id) {
        // The pager keeps neighbouring pages alive with the same view ids, so lookups go through
        // the fragment tag FragmentPagerAdapter gives position `item`; `a.findViewById` could
        // return a hidden page's view.
        int item = ((android.support.v4.view.ViewPager) a.findViewById(R.id.vp_question)).getCurrentItem();
        return a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_question + ":" + item)
                .getView().findViewById(id);
    }

    private void tap(int id) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Previous and Next shown: "PN", "-N", "P-". */
    private String buttons() {
        return (a.findViewById(R.id.btn_previous).getVisibility() == View.VISIBLE ? "P" : "-")
                + (a.findViewById(R.id.btn_next).getVisibility() == View.VISIBLE ? "N" : "-");
    }

    private boolean checked(int id) {
        return ((CheckBox) page(id)).isChecked();
    }

    private int colour(int id) {
        // Fails with a ClassCastException unless the background is a plain colour; 0 is the fully
        // transparent colour.
        return ((ColorDrawable) page(id).getBackground()).getColor();
    }

    private String text(int id) {
        return ((TextView) page(id)).getText().toString();
    }

    @Test
    public void pagesTextReview() {
        // The list is static and outlives a test, so it is emptied before filling.
        Constant.RUNNING_TEST_ARRAYLIST.clear();
        // Question i gets "i" as its eighth argument; on question 2 the test later finds option 2
        // highlighted.
        for (int i = 1; i <= 3; i++)
            Constant.RUNNING_TEST_ARRAYLIST.add(new RunningTest("" + i, "1", "Question " + i, "A", "B", "C", "D", "" + i, "", "", "text"));
        // Index 1 is question 2: option 4 is marked as chosen, but the highlight stays on option 2
        // and option 4 keeps a transparent background.
        Constant.RUNNING_TEST_ARRAYLIST.get(1).setOption4Select(true);
        open(ReviewTestActivity.class, 3);
        int light = a.getResources().getColor(R.color.colorPrimaryLight);
        assertEquals("-N", buttons());
        tap(R.id.btn_next);
        assertEquals("PN", buttons());
        assertEquals("Q 2. Question 2", text(R.id.tv_question));
        assertEquals(true, checked(R.id.cb_option4));
        assertEquals(light, colour(R.id.rl_option2));
        assertEquals(0, colour(R.id.rl_option4));
        tap(R.id.btn_next);
        assertEquals("P-", buttons());
        tap(R.id.btn_previous);
        assertEquals("PN", buttons());
        tap(R.id.btn_previous);
        assertEquals("-N", buttons());
        // Recreated while on page 1, the screen must still show question 1.
        rotate();
        assertEquals("Q 1. Question 1", text(R.id.tv_question));
    }

    private static MediaTest media(String type, String answer) {
        // Only the type and the thirteenth argument vary; "Right" and "Wrong" are the feedback
        // texts the page later shows.
        return new MediaTest("4", "2", type, "Question", "", "1", "2", "3", "4", "Right", "Wrong", "1", answer, "", "");
    }

    @Test
    public void pagesMediaReview() {
        Constant.MEDIA_RUNNING_TEST_ARRAYLIST.clear();
        // True/false expects "true" but gets option 2, so it shows Wrong with option 1
        // highlighted; choice expects "2" and gets it, so it shows Right; "Six" against "six"
        // still counts as Right.
        MediaTest tf = media("TF", "true"), mc = media("MC", "2"), fb = media("FB", "six");
        tf.setTfOption2Selected(true);
        mc.setOption2Selected(true);
        fb.setFillText("Six");
        Constant.MEDIA_RUNNING_TEST_ARRAYLIST.addAll(java.util.List.of(tf, mc, fb));
        open(MediaReviewTestActivity.class, 3);
        int light = a.getResources().getColor(R.color.colorPrimaryLight);
        assertEquals("-N", buttons());
        assertEquals(true, checked(R.id.cb_tf_option2));
        assertEquals(light, colour(R.id.cb_tf_option1));
        assertEquals("Wrong", text(R.id.tv_feedback));
        tap(R.id.btn_next);
        assertEquals("PN", buttons());
        assertEquals(true, checked(R.id.cb_option2));
        assertEquals(light, colour(R.id.cb_option2));
        assertEquals("Right", text(R.id.tv_feedback));
        tap(R.id.btn_next);
        assertEquals("P-", buttons());
        assertEquals("Six", text(R.id.et_user_ans));
        // The fill-in page shows the expected answer after "Answer : " beside the typed one.
        assertEquals("Answer : six", text(R.id.tv_fb_correct_ans));
        assertEquals("Right", text(R.id.tv_feedback));
        tap(R.id.btn_previous);
        tap(R.id.btn_previous);
        assertEquals("-N", buttons());
        rotate();
        // Back on the first page after recreation, the true/false feedback is rebuilt as Wrong.
        assertEquals("Wrong", text(R.id.tv_feedback));
    }
}
