/*
 * A file picker shown as a dialog list. It starts in "/FLExTutor/<type>" under external storage,
 * or under the "location" extra when that extra is not empty. It returns a result with code 7653
 * that holds the folder path, the chosen file name and the type. Back, or a start folder that
 * cannot be listed, returns "404" in all three extras. loadFileList and the click handler share
 * path, fileList, openedFolders and firstLvl. After each move between folders, the code reloads
 * the list and then removes and shows the dialog again, so onCreateDialog builds it with the new
 * adapter.
 */
package com.valvavo.flextutor.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.valvavo.flextutor.R;
import com.valvavo.flextutor.utility.Log;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;

public class FileExplore extends Activity {

    private String type;
    private String file_location;
    private static final int DIALOG_LOAD_FILE = 1000;
    ListAdapter adapter;
    private String chosenFile;
    private static final String TAG = "F_PATH";
    private File path;
    private Item[] fileList;
    /**
     * A stack of the folder names entered below the start folder. The UP handler pops it to work
     * out the parent path.
     */
    ArrayList<String> openedFolders = new ArrayList<String>();
    /**
     * True while the start folder is shown. In that state no UP entry is added, so the user cannot
     * go above the start folder.
     */
    private Boolean firstLvl = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.type = getIntent().getStringExtra("type");
        this.file_location = getIntent().getStringExtra("location");
        // An empty location falls back to the external storage root. For example, type "notes"
        // gives <external storage>/FLExTutor/notes.
        if(file_location.equalsIgnoreCase(""))
            path = new File(Environment.getExternalStorageDirectory() + "/FLExTutor/" + type);
        else
            path = new File(file_location + "/FLExTutor/" + type);
        loadFileList();
        // The dialog is shown only after the list is loaded. If loading already called finish(),
        // onCreateDialog returns a blank dialog instead.
        showDialog(DIALOG_LOAD_FILE);
    }

    private void loadFileList() {
        // If the folder does not exist or cannot be listed, fileList stays as it was. On first load
        // it is null, which closes the picker with the "404" result.
        if (path.list() != null) {
            FilenameFilter filter = (File dir, String filename) -> {
                File sel = new File(dir, filename);
                // Keeps every entry that is a file or a folder and is not hidden.
                return (sel.isFile()||sel.isDirectory())&&!sel.isHidden();
            };
            String[] fList = path.list(filter);
            this.fileList = new Item[fList.length];
            for (int i = 0; i < fList.length; i++) {
                // Each entry starts with the file icon. Folders are then given the folder icon.
                fileList[i] = new Item(fList[i], R.drawable.icon_file);
                File sel = new File(path, fList[i]);
                if (sel.isDirectory()) {
                    fileList[i].icon = R.drawable.icon_folder;
                }
            }
            if (!firstLvl) {
                // Below the start folder, the list grows by one and "UP" takes index 0. For
                // example, three entries become UP plus those three, shifted by one.
                Item temp[] = new Item[fileList.length + 1];
                System.arraycopy(fileList, 0, temp, 1, fileList.length);
                temp[0] = new Item("UP", R.drawable.icon_previous);
                fileList = temp;
            }
        }
        if (fileList != null) {
             adapter = new ArrayAdapter<Item>(this, R.layout.row_file_list, R.id.tv_file_name, fileList) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View view = super.getView(position, convertView, parent);
                    TextView textView = view.findViewById(R.id.tv_file_name);
                    // The icon is looked up in fileList by position. This works because the
                    // adapter was built on that same array, so the positions match.
                    textView.setCompoundDrawablesWithIntrinsicBounds(fileList[position].icon, 0, 0, 0);
                    // Converts 5dp to pixels with rounding. At density 2.0 the value is 5*2+0.5 =
                    // 10.5, which becomes 10 px; at 1.5 it is 8 px.
                    int dp5 = (int) (5 * getResources().getDisplayMetrics().density + 0.5f);
                    textView.setCompoundDrawablePadding(dp5);
                    return view;
                }
            };
        } else {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("path", "404");
            returnIntent.putExtra("file_name", "404");
            returnIntent.putExtra("type", "404");
            setResult(7653, returnIntent);
            finish();
        }
    }

    @Override
    protected Dialog onCreateDialog(final int id) {
        AlertDialog dialog = null;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // loadFileList has already set the "404" result and finished, so an empty dialog that
        // cannot be cancelled is returned in place of the list.
        if(fileList == null) {
            dialog = builder.create();
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            return dialog;
        }
        switch (id) {
            case DIALOG_LOAD_FILE:

                builder.setTitle("Choose your "+(type.equalsIgnoreCase("")?"File":type));
                builder.setAdapter(adapter, (DialogInterface dialog1, int which) -> {
                    chosenFile = fileList[which].file;
                    File sel = new File(path + "/" + chosenFile);
                    // A folder tap sets fileList to null before loading. If the new folder cannot
                    // be listed, loadFileList then takes its "404" path and closes the picker.
                    if (sel.isDirectory()) {
                        firstLvl = false;
                        openedFolders.add(chosenFile);
                        fileList = null;
                        path = new File(sel + "");
                        loadFileList();
                        // showDialog reuses a dialog it has cached, so the old one is removed
                        // first. That makes onCreateDialog run again with the new adapter.
                        removeDialog(DIALOG_LOAD_FILE);
                        showDialog(DIALOG_LOAD_FILE);
                        Log.d(TAG, path.getAbsolutePath());
                    } else if (chosenFile.equalsIgnoreCase("up") && !sel.exists()) {
                        String folder = openedFolders.remove(openedFolders.size() - 1);
                        // The path is cut at the last occurrence of the popped name. For example,
                        // ".../FLExTutor/notes/a" with "a" popped becomes ".../FLExTutor/notes/".
                        path = new File(path.toString().substring(0, path.toString().lastIndexOf(folder)));
                        fileList = null;
                        if (openedFolders.isEmpty()) {
                            firstLvl = true;
                        }
                        loadFileList();
                        removeDialog(DIALOG_LOAD_FILE);
                        showDialog(DIALOG_LOAD_FILE);
                        Log.d(TAG, path.getAbsolutePath());
                    } else {
                        Intent returnIntent = new Intent();
                        // The folder's path and the file name are returned separately. The caller
                        // joins them to get the file.
                        returnIntent.putExtra("path", path.getAbsolutePath());
                        returnIntent.putExtra("file_name", chosenFile);
                        returnIntent.putExtra("type", type);
                        setResult(7653, returnIntent);
                        finish();
                    }
                });
                break;
        }
        dialog = builder.show();
        // The listener returns true for every key, so the dialog consumes all key events. Only
        // Back produces a result, the "404" one.
        dialog.setOnKeyListener((dialog1, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                Intent returnIntent = new Intent();
                returnIntent.putExtra("path", "404");
                returnIntent.putExtra("file_name", "404");
                returnIntent.putExtra("type", "404");
                setResult(7653, returnIntent);
                finish();
            }
            return true;
        });
        return dialog;
    }

    @Override
    public void onBackPressed() {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("path", "404");
        returnIntent.putExtra("file_name", "404");
        returnIntent.putExtra("type", "404");
        setResult(7653, returnIntent);
        finish();
    }

    /**
     * A row in the list holding a display name and an icon resource. toString returns the name,
     * which is the text ArrayAdapter puts into tv_file_name.
     */
    private class Item {
        public String file;
        public int icon;

        public Item(String file, Integer icon) {
            this.file = file;
            this.icon = icon;
        }

        @Override
        public String toString() {
            return file;
        }
    }
}
