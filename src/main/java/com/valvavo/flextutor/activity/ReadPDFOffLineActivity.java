/*
 * Renders a PDF file on disk into a vertical list of images when the screen opens. The "uri" extra
 * is used as a plain file path and is not parsed as a URI. PdfRenderer opens the file read-only,
 * and each page is drawn into its own bitmap inside its own ImageView in ll_pages.
 */
package com.valvavo.flextutor.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valvavo.flextutor.R;
import com.valvavo.flextutor.utility.Log;

import java.io.File;

/**
 * Shows the decrypted book at the "uri" extra, one image per page, under a toolbar with the
 * "title" extra.
 */
public class ReadPDFOffLineActivity extends AppCompatActivity {

    private static final String TAG = ReadPDFOffLineActivity.class.getSimpleName();
    private LinearLayout pagesLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_read_pdf_off_line);
        setupToolbar();
        init();
        // Runs after init() because showPages adds views to pagesLayout.
        showPages();
    }

    private void init() {
        pagesLayout = findViewById(R.id.ll_pages);
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(getIntent().getStringExtra("title"));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** Draws every page at twice its size in points on white and adds it to the page list. */
    private void showPages() {
        // try-with-resources closes the renderer, and with it the file descriptor, whether the
        // loop finishes or fails.
        try (PdfRenderer renderer = new PdfRenderer(ParcelFileDescriptor.open(
                new File(getIntent().getStringExtra("uri")), ParcelFileDescriptor.MODE_READ_ONLY))) {
            for (int i = 0; i < renderer.getPageCount(); i++) {
                // PdfRenderer allows only one open page at a time, so each page is closed before
                // the next one is opened.
                try (PdfRenderer.Page page = renderer.openPage(i)) {
                    // Page sizes are in points. A 612x792 page gives a 1224x1584 bitmap, about 7.8
                    // MB at 4 bytes per pixel, and the bitmap of every page is kept.
                    Bitmap bitmap = Bitmap.createBitmap(page.getWidth() * 2, page.getHeight() * 2, Bitmap.Config.ARGB_8888);
                    // Rendering leaves transparent any area the PDF does not paint, so the bitmap
                    // is filled with white first.
                    bitmap.eraseColor(Color.WHITE);
                    page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                    ImageView imageView = new ImageView(this);
                    // Keeps the page's aspect ratio when the image is scaled to fit the width.
                    imageView.setAdjustViewBounds(true);
                    imageView.setImageBitmap(bitmap);
                    pagesLayout.addView(imageView);
                }
            }
        } catch (Exception e) {
            // Any failure, such as a missing file or no "uri" extra, is only logged, and pages
            // drawn before the error stay on screen.
            Log.e(TAG, "Error in showPages: " + e);
        }
    }
}
