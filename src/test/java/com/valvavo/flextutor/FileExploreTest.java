/*
 * Tests the FileExplore picker, which lists a folder under external storage, FLExTutor/<type>, as
 * items of an AlertDialog. Tapping a folder lists that folder, with an "UP" entry leading back to
 * its parent. Tapping a file finishes the activity with result code 7653 and the extras path,
 * file_name and type. Pressing back, or opening a type whose folder cannot be listed, finishes
 * with "404" in all three extras. The helpers always read the latest alert dialog, because each
 * folder change shows a new one.
 */
package com.valvavo.flextutor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.widget.ListAdapter;

import com.valvavo.flextutor.activity.FileExplore;

import java.io.File;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class FileExploreTest {
    /**
     * With type "books" and an empty location, the picker opens this folder.
     */
    private File root = new File(Environment.getExternalStorageDirectory(), "FLExTutor/books");

    private FileExplore open() throws Exception {
        // The subfolder is made first because createNewFile does not create missing parent
        // directories.
        new File(root, "sub").mkdirs();
        for (String f : new String[]{"a.pdf", "b.pdf", "sub/c.pdf"}) new File(root, f).createNewFile();
        return Robolectric.buildActivity(FileExplore.class,
                new Intent().putExtra("type", "books").putExtra("location", "")).setup().get();
    }

    private Set<String> shown() {
        ListAdapter list = ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter();
        // A TreeSet sorts the names and drops duplicates, so the checks do not depend on the order
        // of the dialog list.
        Set<String> names = new TreeSet<>();
        for (int i = 0; i < list.getCount(); i++) names.add(list.getItem(i).toString());
        return names;
    }

    private void click(String name) {
        ListAdapter list = ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter();
        for (int i = 0; i < list.getCount(); i++)
            if (list.getItem(i).toString().equals(name)) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(i);
    }

    private void assertResult(FileExplore a, String path, String name, String type) {
        assertTrue(a.isFinishing());
        assertEquals(7653, shadowOf(a).getResultCode());
        Intent r = shadowOf(a).getResultIntent();
        // The three extras are compared as one string, for example root path + "b.pdf" + "books".
        // The path is the folder holding the file, without the file name.
        assertEquals(path + name + type, r.getStringExtra("path") + r.getStringExtra("file_name") + r.getStringExtra("type"));
    }

    @Test
    public void browsesFoldersAndPicksAFile() throws Exception {
        FileExplore a = open();
        assertEquals(new TreeSet<>(Set.of("a.pdf", "b.pdf", "sub")), shown());
        click("sub");
        // Inside a subfolder the list gains "UP". The root listing above has no "UP", and clicking
        // it restores that listing.
        assertEquals(new TreeSet<>(Set.of("UP", "c.pdf")), shown());
        click("UP");
        assertEquals(new TreeSet<>(Set.of("a.pdf", "b.pdf", "sub")), shown());
        click("b.pdf");
        assertResult(a, root.getAbsolutePath(), "b.pdf", "books");
    }

    @Test
    public void backReturns404() throws Exception {
        FileExplore a = open();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // The back key goes to the dialog, not to the activity.
        d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertResult(a, "404", "404", "404");

        // A folder that cannot be listed (here a file in its place) gives the same answer.
        new File(root.getParentFile(), "notes").createNewFile();
        assertResult(Robolectric.buildActivity(FileExplore.class,
                new Intent().putExtra("type", "notes").putExtra("location", "")).setup().get(), "404", "404", "404");
    }
}
