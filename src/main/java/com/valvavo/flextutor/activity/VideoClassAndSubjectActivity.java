package com.valvavo.flextutor.activity;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;

import com.valvavo.flextutor.R;
import com.valvavo.flextutor.adapter.VideoLibraryAdapter;
import com.valvavo.flextutor.utility.Utility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Lets the user pick a class and subject, lists that subject's videos, and downloads a tapped video
 * as it is into <storage>/FLExTutor/<videos_folder>/, named after its title.
 */
public class VideoClassAndSubjectActivity extends BooksClassAndSubjectActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        library = "Videos";
        listPath = "Listing/getAllVideos";
        listKey = "videolist";
        folderName = R.string.videos_folder;
        super.onCreate(savedInstanceState);
    }

    @Override
    protected RecyclerView.Adapter libraryAdapter(ArrayList<JSONObject> arrayList) {
        return new VideoLibraryAdapter(mActivity, arrayList, item -> download(item, "video"));
    }

    @Override
    protected void save(InputStream in, String folder, String name, String url) throws Exception {
        new File(folder).mkdirs();
        try (InputStream input = in;
             OutputStream out = new FileOutputStream(new File(folder, name + "." + Utility.fileExt(url)))) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = input.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
    }
}
