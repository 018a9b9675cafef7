/*
 * Signs a student up before each test, starts HomeActivity with requests sent to the portal
 * server, then taps tiles, dialog buttons and menu items. The checks cover which screen each tap
 * starts, what dialogs and toasts appear, and how the slider and web pages load online and
 * offline. `startHome` must run first because it sets `home`, which `tap`, `dialogAfter` and the
 * result checks use. The static card location may be set during a test and is cleared after each
 * one.
 */
package com.valvavo.flextutor.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.TextView;

import com.daimajia.slider.library.SliderLayout;
import com.valvavo.flextutor.ApplicationController;
import com.valvavo.flextutor.PortalTest;
import com.valvavo.flextutor.R;
import com.valvavo.flextutor.activity.*;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class HomeActivityTest extends PortalTest {
    /**
     * Short names for dialog buttons in the lists given to `tap`.
     */
    private static final int POS = DialogInterface.BUTTON_POSITIVE, NEG = DialogInterface.BUTTON_NEGATIVE;
    private HomeActivity home;

    @Before
    public void signUp() {
        signedUp("STU-1001", "Asha Rao", "student");
    }

    @After
    public void noCard() {
        // A static field, so a card location set by one test would otherwise carry into the next.
        ApplicationController.EXTERNAL_FILE_LOCATION = "";
    }

    private HomeActivity startHome() {
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Runs work the activity posted during startup before any assertion.
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    private static void offline() {
        Context c = RuntimeEnvironment.getApplication();
        // A null active network makes the app find no connection for the rest of this test.
        shadowOf((ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** Taps a tile, then the given buttons of the dialogs that follow; returns the screen started. */
    private Intent tap(int tile, int... buttons) {
        home.findViewById(tile).performClick();
        // Buttons are pressed in order on whichever dialog is latest, because one button can open
        // the next dialog.
        for (int b : buttons) {
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(b).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Takes the started intent off Robolectric's queue, so it is returned once; null when
        // nothing started.
        return shadowOf(home).getNextStartedActivity();
    }

    private static void assertOpens(Class<?> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    private static void assertPicker(String type, String location, Intent intent) {
        assertOpens(FileExplore.class, intent);
        assertEquals(type, intent.getStringExtra("type"));
        assertEquals(location, intent.getStringExtra("location"));
    }

    /** Taps a networked tile and returns the message of the dialog it then shows. */
    private String dialogAfter(int tile) {
        // The reply arrives later on the main looper, so the wait is for a dialog other than the
        // one already latest, compared by identity.
        Dialog before = ShadowDialog.getLatestDialog();
        home.findViewById(tile).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != before);
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_message)).getText().toString();
    }

    private static String url(Activity activity, int webView) {
        return shadowOf((WebView) activity.findViewById(webView)).getLastLoadedUrl();
    }

    @Test
    public void sliderFillsFromServerOnlineAndFromBundledSlidesOffline() {
        SliderLayout slider = startHome().findViewById(R.id.slider);
        // Two indicator dots mean both slides from the server have arrived.
        waitFor(() -> slider.getPagerIndicator().getChildCount() == 2);
        // Stops auto-cycling so the position set next stays put for the check.
        slider.stopAutoCycle();
        slider.setCurrentPosition(1, false);
        assertEquals(server.url() + "/files/slide2.png", slider.getCurrentSlider().getUrl());

        offline();
        // Offline, a new home screen shows two bundled slides, and these carry no URL.
        SliderLayout offlineSlider = startHome().findViewById(R.id.slider);
        assertEquals(2, offlineSlider.getPagerIndicator().getChildCount());
        assertEquals(null, offlineSlider.getCurrentSlider().getUrl());
    }

    @Test
    public void booksVideosAndTestDialogsOpenTheirScreens() {
        startHome();
        // Without a card location, positive opens the class-and-subject screen and negative opens
        // FileExplore with type "Books" and an empty location.
        assertOpens(BooksClassAndSubjectActivity.class, tap(R.id.cv_container_books, POS));
        assertPicker("Books", "", tap(R.id.cv_container_books, NEG));
        assertOpens(VideoClassAndSubjectActivity.class, tap(R.id.cv_container_videos, POS));
        assertPicker("Videos", "", tap(R.id.cv_container_videos, NEG));
        assertOpens(ClassAndSubjectActivity.class, tap(R.id.cv_container_test_exam, POS));
        assertOpens(TakeTestActivity.class, tap(R.id.cv_container_test_exam, NEG));

        // With a card location, negative asks a second question: positive there keeps the empty
        // location, while negative passes "/storage/1234-5678".
        ApplicationController.EXTERNAL_FILE_LOCATION = "/storage/1234-5678";
        assertPicker("Books", "", tap(R.id.cv_container_books, NEG, POS));
        assertPicker("Books", "/storage/1234-5678", tap(R.id.cv_container_books, NEG, NEG));
        assertPicker("Videos", "", tap(R.id.cv_container_videos, NEG, POS));
        assertPicker("Videos", "/storage/1234-5678", tap(R.id.cv_container_videos, NEG, NEG));
    }

    @Test
    public void otherTilesOpenTheirScreensAndTheLicenceIsRefused() {
        startHome();
        assertOpens(ScoreLogActivity.class, tap(R.id.cv_container_my_score));
        assertOpens(MyAccount.class, tap(R.id.cv_container_view_refresh_profile));
        assertOpens(HelpActivity.class, tap(R.id.cv_container_help));

        // With the package not installed, the tile opens a VIEW intent whose data names that
        // package id.
        Intent store = tap(R.id.cv_container_flexopedia);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().contains("id=org.kiwix.kiwixmobile"));
        PackageInfo kiwix = new PackageInfo();
        kiwix.packageName = "org.kiwix.kiwixmobile";
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = kiwix.packageName;
        launcher.activityInfo.name = "org.kiwix.kiwixmobile.Main";
        // Installing the package and a launcher activity for it makes the same tile start that
        // activity.
        shadowOf(home.getPackageManager()).installPackage(kiwix);
        shadowOf(home.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setPackage(kiwix.packageName), launcher);
        assertEquals("org.kiwix.kiwixmobile.Main", tap(R.id.cv_container_flexopedia).getComponent().getClassName());

        // The server refuses this activation code, and both online tiles show its message in a
        // dialog.
        assertEquals("Activation code is not valid for this device", dialogAfter(R.id.cv_container_online_classes));
        assertEquals("Activation code is not valid for this device", dialogAfter(R.id.cv_container_chat));

        offline();
        for (int tile : new int[]{R.id.cv_container_view_refresh_profile, R.id.cv_container_online_classes, R.id.cv_container_chat}) {
            // Clearing earlier alerts makes the latest alert the one this tile shows; offline,
            // none of these tiles starts a screen.
            ShadowAlertDialog.reset();
            assertEquals(null, tap(tile));
            assertEquals("No internet connection", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        }
    }

    @Test
    public void pickedVideoPlaysAndOtherTypesAreRefused() throws Exception {
        startHome();
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "Videos");
        dir.mkdirs();
        // An empty file is enough, because only its path is passed on to the player.
        new File(dir, "clip.mp4").createNewFile();
        Intent picker = tap(R.id.cv_container_videos, NEG);
        // The answer is matched to the picker's intent and carries result code 7653 with the
        // folder, file name and type.
        shadowOf(home).receiveResult(picker, 7653, new Intent()
                .putExtra("path", dir.getPath()).putExtra("file_name", "clip.mp4").putExtra("type", "Videos"));
        Intent play = shadowOf(home).getNextStartedActivity();
        assertOpens(PlayVideo.class, play);
        // The player receives the folder and file name joined with "/".
        assertEquals(dir.getPath() + "/clip.mp4", play.getStringExtra("url"));

        picker = tap(R.id.cv_container_videos, NEG); // FileExplore's Back answers type "404"
        shadowOf(home).receiveResult(picker, 7653, new Intent()
                .putExtra("path", "404").putExtra("file_name", "404").putExtra("type", "404"));
        assertEquals("Nothing to view, Tap HELP to find out why", ShadowToast.getTextOfLatestToast());

        picker = tap(R.id.cv_container_videos, NEG); // the picker closed with no answer at all
        // A cancelled picker with no data starts nothing.
        shadowOf(home).receiveResult(picker, Activity.RESULT_CANCELED, null);
        assertEquals(null, shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void menuShowsNewsAndContactAndHelpPagesLoad() {
        Toolbar toolbar = startHome().findViewById(R.id.toolbar);
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.action_news, 0));
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView news = home.findViewById(R.id.rv_news);
        waitFor(() -> news.getAdapter() != null);
        // Measuring and laying out makes the RecyclerView create the rows that `getChildAt` reads.
        news.measure(0, 0);
        news.layout(0, 0, 480, 1600);
        assertEquals(2, news.getAdapter().getItemCount());
        assertEquals("Exams start on Monday", ((TextView) news.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());

        // Back leaves the news view and brings the tiles back.
        home.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(home.findViewById(R.id.cv_container_books));
        toolbar.getMenu().performIdentifierAction(R.id.action_contact_us, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("file:///android_asset/html/contact/contact.html", url(home, R.id.wv_contact_us));

        Activity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        assertEquals("file:///android_asset/html/about/about.html", url(about, R.id.wv_about_us));
        Activity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        assertEquals("file:///android_asset/html/faq.html", url(help, R.id.wv_about_us));
        shadowOf(help).clickMenuItem(android.R.id.home);
        // The toolbar's home item finishes the help screen.
        assertTrue(help.isFinishing());
    }

    @Test
    public void onlineClassesLoadsItsPageAndBackWalksTheHistory() {
        Activity classes = Robolectric.buildActivity(OnlineClassesActivity.class).setup().get();
        WebView web = classes.findViewById(R.id.wv_online_classes);
        assertEquals("https://classes.learning-portal.example/", shadowOf(web).getLastLoadedUrl());
        shadowOf(web).pushEntryToHistory("https://classes.learning-portal.example/");
        shadowOf(web).pushEntryToHistory("https://classes.learning-portal.example/lesson");
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // With two history entries, the first Back moves the WebView back one entry and keeps the
        // activity open.
        classes.dispatchKeyEvent(back);
        assertEquals("https://classes.learning-portal.example/", web.getOriginalUrl());
        assertTrue(!classes.isFinishing());
        // With nothing left to go back to, Back finishes the activity.
        classes.dispatchKeyEvent(back);
        assertTrue(classes.isFinishing());
    }
}
