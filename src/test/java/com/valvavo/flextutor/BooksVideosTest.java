/*
 * Robolectric tests that download a book and a video for a chosen class and subject and then open
 * them again from the home screen's tiles. download drives a library screen to its first item and
 * waits for the success toast. pickFromHome walks the tile's dialogs into the file explorer, hands
 * the explorer's result back to home and returns the intent home starts next. tap, find and layout
 * force a fixed 480×1600 layout before searching for views by exact text, since rows and buttons
 * exist only once laid out.
 */
package com.valvavo.flextutor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.VideoView;

import com.valvavo.flextutor.activity.BooksClassAndSubjectActivity;
import com.valvavo.flextutor.activity.FileExplore;
import com.valvavo.flextutor.activity.HomeActivity;
import com.valvavo.flextutor.activity.PlayVideo;
import com.valvavo.flextutor.activity.ReadPDFOffLineActivity;
import com.valvavo.flextutor.activity.VideoClassAndSubjectActivity;
import com.valvavo.flextutor.utility.Encryptor;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

/** Books and videos: download (books encrypted), then read or watch them from the home tiles. */
public class BooksVideosTest extends PortalTest {

    @Test
    public void downloadsBookEncrypted() throws Exception {
        RecyclerView books = download(BooksClassAndSubjectActivity.class, "Book downloaded");
        // The list shows two books and the second row's title is checked; row 0 is the one that
        // was downloaded.
        assertEquals(2, books.getChildCount());
        assertEquals("Decimals workbook", ((TextView) books.getChildAt(1).findViewById(R.id.tv_title)).getText().toString());
        File saved = new File(Environment.getExternalStorageDirectory(), "FLExTutor/Books/_Fractions made easy");
        byte[] server = Files.readAllBytes(Paths.get("stubs/portal/book.pdf"));
        // The saved bytes differ from the server's, which rules out a plain copy, and decrypting
        // them with the book key gives the server's bytes back exactly.
        assertFalse(java.util.Arrays.equals(server, Files.readAllBytes(saved.toPath())));
        File out = Files.createTempDirectory("book").toFile();
        // Decrypts into a new temporary folder, so the result is compared without touching the
        // saved file.
        Encryptor.decrypt(saved.getPath(), out.getPath(), "b.pdf", "k3Y-4pp-Bo0ks-16");
        assertArrayEquals(server, Files.readAllBytes(new File(out, "b.pdf").toPath()));
    }

    @Test
    public void readsDownloadedBook() throws Exception {
        download(BooksClassAndSubjectActivity.class, "Book downloaded");
        Intent read = pickFromHome(R.id.cv_container_books, "_Fractions made easy");
        // Reading goes through a file under the app's private files/books folder, and that file's
        // bytes equal the unencrypted server PDF.
        String path = RuntimeEnvironment.getApplication().getFilesDir() + "/books/_Fractions made easy";
        assertEquals(ReadPDFOffLineActivity.class.getName(), read.getComponent().getClassName());
        // The title extra drops the leading underscore of the stored file name.
        assertEquals("Fractions made easy", read.getStringExtra("title"));
        assertEquals(path, read.getStringExtra("uri"));
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/portal/book.pdf")), Files.readAllBytes(Paths.get(path)));
        ReadPDFOffLineActivity reader = Robolectric.buildActivity(ReadPDFOffLineActivity.class, read).setup().get();
        assertEquals("Fractions made easy", reader.getSupportActionBar().getTitle());
        android.view.ViewGroup pages = reader.findViewById(R.id.ll_pages);
        assertEquals(2, pages.getChildCount());
        assertEquals(1224, ((android.widget.ImageView) pages.getChildAt(1)).getDrawable().getIntrinsicWidth());
    }

    @Test
    public void watchesDownloadedVideo() throws Exception {
        RecyclerView videos = download(VideoClassAndSubjectActivity.class, "Video downloaded");
        assertEquals(1, videos.getChildCount());
        Intent play = pickFromHome(R.id.cv_container_videos, "Adding fractions.mp4");
        // Unlike the book, the video is kept unencrypted: the file on external storage equals the
        // server file byte for byte, and the player is given that path and started.
        String path = Environment.getExternalStorageDirectory() + "/FLExTutor/Videos/Adding fractions.mp4";
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/portal/video.mp4")), Files.readAllBytes(Paths.get(path)));
        VideoView video = Robolectric.buildActivity(PlayVideo.class, play).setup().get().findViewById(R.id.vv_video);
        assertEquals(path, shadowOf(video).getVideoPath());
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
    }

    /** Signed up, picks Class 6 / Mathematics on the screen, taps the first item listed; returns the list. */
    private RecyclerView download(Class<? extends Activity> screen, String toast) {
        signedUp("STU-1001", "Asha Rao", "student");
        Activity activity = Robolectric.buildActivity(screen).setup().get();
        View root = activity.getWindow().getDecorView();
        RecyclerView list = activity.findViewById(R.id.rv_library);
        tap(root, "Class 6");
        tap(root, "Mathematics");
        // The list's adapter is set asynchronously after both choices, so the test waits for it
        // before laying out and clicking row 0.
        waitFor(() -> list.getAdapter() != null);
        // A layout pass is needed for the RecyclerView to create the child row that gets clicked.
        layout(root);
        list.getChildAt(0).performClick();
        waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
        return list;
    }

    /** Home tile → second button (READ BOOK / VIEW VIDEO) → PHONE → FileExplore picks the file; returns what home starts. */
    private Intent pickFromHome(int tile, String file) {
        // A non-empty location makes Utility.isExternalStorageAvailable return true while home
        // runs; the finally block puts back "" so other tests see no card.
        ApplicationController.EXTERNAL_FILE_LOCATION = "/sdcard-card";
        try {
            HomeActivity host = Robolectric.buildActivity(HomeActivity.class).setup().get();
            host.findViewById(tile).performClick();
            // Each button call clicks the newest dialog, so these two clicks reach the tile's
            // dialog and then the one it opens, in that order.
            button(DialogInterface.BUTTON_NEGATIVE);
            button(DialogInterface.BUTTON_POSITIVE);
            Intent pick = shadowOf(host).getNextStartedActivity();
            FileExplore explorer = Robolectric.buildActivity(FileExplore.class, pick).setup().get();
            // FileExplore lists the folder in an alert dialog; clicking the item whose text equals
            // the file name sets the explorer's result.
            ListAdapter files = ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter();
            for (int i = 0; i < files.getCount(); i++) {
                if (files.getItem(i).toString().equals(file)) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(i);
            }
            // Robolectric does not pass results between activities by itself, so the explorer's
            // result code and intent are handed to home here, and home then starts the reader or
            // player.
            shadowOf(host).receiveResult(pick, shadowOf(explorer).getResultCode(), shadowOf(explorer).getResultIntent());
            // A one-slot array lets the lambda keep the started intent, since a lambda can only
            // capture effectively final locals.
            Intent[] next = new Intent[1];
            waitFor(() -> (next[0] = shadowOf(host).getNextStartedActivity()) != null);
            return next[0];
        } finally {
            ApplicationController.EXTERNAL_FILE_LOCATION = "";
        }
    }

    private static void button(int which) {
        // Idling before the click lets the dialog appear; idling after it runs whatever the click
        // posted.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void tap(View root, String text) {
        layout(root);
        find(root, text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View find(View view, String text) {
        // Depth-first search that returns the first TextView, buttons included, whose whole text
        // matches, or null; when it returns null, tap throws NullPointerException.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void layout(View root) {
        shadowOf(Looper.getMainLooper()).idle();
        // Exact 480×1600 specs give every view a size, so lists bind their rows and views can be
        // found and clicked.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 1600);
    }
}
