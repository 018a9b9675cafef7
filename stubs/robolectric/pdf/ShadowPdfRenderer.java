// Stand-in for the PDF engine that Android's PdfRenderer runs on and Robolectric lacks: it reads
// the document's page count and page size from the file and leaves each rendered page blank.
// Registered for every Robolectric run in src/test/resources/robolectric.properties.
package pdf;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(PdfRenderer.class)
public class ShadowPdfRenderer {
    @RealObject
    private PdfRenderer realRenderer;
    private String document;

    @Implementation
    protected void __constructor__(ParcelFileDescriptor input) throws IOException {
        try (FileInputStream in = new FileInputStream(input.getFileDescriptor())) {
            document = new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
        }
    }

    @Implementation
    protected int getPageCount() {
        Matcher pages = Pattern.compile("/Type\\s*/Page(?![a-z])").matcher(document);
        int count = 0;
        while (pages.find()) {
            count++;
        }
        return count;
    }

    /**
     * Unlike Android's PdfRenderer, which throws when the index is outside the document or another
     * page is still open, this stub checks neither.
     */
    @Implementation
    protected PdfRenderer.Page openPage(int index) {
        return ReflectionHelpers.callConstructor(PdfRenderer.Page.class,
                ClassParameter.from(PdfRenderer.class, realRenderer), ClassParameter.from(int.class, index));
    }

    /**
     * This stub releases nothing and leaves the renderer usable, unlike Android, where later calls
     * on a closed renderer throw.
     */
    @Implementation
    protected void close() {
    }

    /** A page is as large as the document's first MediaBox (in points); rendering draws nothing. */
    @Implements(PdfRenderer.Page.class)
    public static class ShadowPage {
        private int width, height;

        @Implementation
        protected void __constructor__(PdfRenderer renderer, int index) {
            ShadowPdfRenderer shadow = Shadow.extract(renderer);
            Matcher box = Pattern.compile("/MediaBox\\s*\\[\\s*0\\s+0\\s+(\\d+)\\s+(\\d+)").matcher(shadow.document);
            if (box.find()) {
                width = Integer.parseInt(box.group(1));
                height = Integer.parseInt(box.group(2));
            }
        }

        @Implementation
        protected int getWidth() {
            return width;
        }

        @Implementation
        protected int getHeight() {
            return height;
        }

        @Implementation
        protected void render(Bitmap destination, Rect destClip, Matrix transform, int renderMode) {
        }

        @Implementation
        protected void close() {
        }
    }
}
