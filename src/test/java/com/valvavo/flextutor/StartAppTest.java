/*
 * Starts the launcher screen with native graphics while the portal server from PortalTest runs,
 * lays its window out at a fixed 480 by 800 size, and draws it into a bitmap. The image is written
 * as a PNG under target/start, and the test passes when the file is non-empty.
 */
package com.valvavo.flextutor;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.valvavo.flextutor.activity.DemoCodeActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/** The README's start command: runs the launcher screen and saves it as target/start/launcher.png. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppTest extends PortalTest {
    @Test
    public void startsLauncherScreen() throws Exception {
        DemoCodeActivity activity = Robolectric.buildActivity(DemoCodeActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        // A test window has no screen size of its own, so exact measure specs fix it before layout
        // and drawing.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/start/launcher.png");
        // Creates target/start if absent; the stream below would fail without it.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertTrue(file.length() > 0);
    }
}
