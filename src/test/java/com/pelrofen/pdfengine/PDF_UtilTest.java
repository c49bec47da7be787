/*
 * Tests PDF export from lists of image files and from a saved note, reading every result back with
 * PDFBox. It checks page count, the A4 media box of 595 by 842 points, embedded image size,
 * extracted text, password protection, cleanup after failure, and the file name built from the
 * title. setUp installs StandardFormat on NoteFileStore before any of its directories are used.
 * Every export's progress callback appends to ticks.
 */
package com.pelrofen.pdfengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.pelrofen.note.engine.NoteDemoApplication;
import com.pelrofen.note.engine.NoteUtils2;
import com.pelrofen.note.engine.document.Document;
import com.pelrofen.note.engine.document.Page;
import com.pelrofen.note.engine.element.TextElementFactory;
import com.pelrofen.note.engine.shading.ImageShading;
import com.pelrofen.note.engine.storage.NoteFileStore;
import com.pelrofen.note.engine.storage.StandardFormat;
import com.pelrofen.notes.provider.NotesTable;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = NoteDemoApplication.class)
public class PDF_UtilTest {
    private Context context;
    /**
     * The callback adds one entry per call, and JUnit makes a new instance for each test, so the
     * list starts empty each time.
     */
    private final List<String> ticks = new ArrayList<String>();

    @Before
    public void setUp() {
        // Must come before getTmpDir and getPdfDir are called, because the helpers and expected
        // paths come from the store.
        NoteFileStore.setFormat(new StandardFormat());
        context = RuntimeEnvironment.getApplication();
    }

    /**
     * Writes a 60 by 80 bitmap filled with one colour as a JPEG at quality 90 into the store's tmp
     * directory and returns the path. That pixel size is what assertTwoA4PagesWithImages expects.
     */
    private String jpeg(String name, int color) throws Exception {
        File file = new File(NoteFileStore.getTmpDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getPath();
    }

    private List<String> pages() throws Exception {
        return Arrays.asList(jpeg("p1.jpg", Color.RED), jpeg("p2.jpg", Color.BLUE));
    }

    /**
     * Takes the first XObject name on each page and casts it to an image. The check passes only if
     * each page carries the image at its source size of 60 by 80.
     */
    private static void assertTwoA4PagesWithImages(PDDocument pdf) throws Exception {
        assertEquals(2, pdf.getNumberOfPages());
        for (PDPage page : pdf.getPages()) {
            assertEquals(595f, page.getMediaBox().getWidth(), 0.01f);
            assertEquals(842f, page.getMediaBox().getHeight(), 0.01f);
            PDImageXObject image = (PDImageXObject) page.getResources().getXObject(page.getResources().getXObjectNames().iterator().next());
            assertEquals(60, image.getWidth());
            assertEquals(80, image.getHeight());
        }
    }

    @Test
    public void exportsPagesToPdf() throws Exception {
        // The title alone gives the name Trip.pdf in the PDF directory. Id 7 does not appear
        // because no note claims that path.
        String path = PDF_Util.createPdfPath(context, 7L, "Trip");
        assertEquals(NoteFileStore.getPdfDir() + "/Trip.pdf", path);

        // With two image paths the progress callback is expected twice, once per page.
        assertTrue(PDF_Util.exportPages2Pdf(pages(), path, PageSize.A4, true, false, null, () -> ticks.add("page")));
        assertEquals(2, ticks.size());
        try (PDDocument pdf = Loader.loadPDF(new File(path))) {
            assertFalse(pdf.isEncrypted());
            assertTwoA4PagesWithImages(pdf);
        }
    }

    /** A saved note exports page by page, its text box written as text that can be read back. */
    @Test
    public void exportsSavedNoteWithItsText() throws Exception {
        // Builds a one-page note with a white shading and a single text element, then saves it so
        // exportNote2Pdf can load it by the name "wordsnote".
        Document note = new Document("Words", "wordsnote", 1000L);
        Page page = note.appendPage(600, 800, false);
        page.applyShading(new ImageShading(0, 0, 0, 0, 0, Color.WHITE));
        TextElementFactory text = new TextElementFactory();
        text.setTextWithOrigin("Hello PDF", 300, 400, 0, 24);
        page.getDrawList().addElement(text.create(page.getDrawList()), false);
        NoteUtils2.saveNote(note);

        String path = PDF_Util.createPdfPath(context, 8L, "Words");
        assertTrue(PDF_Util.exportNote2Pdf("wordsnote", path, PageSize.A4, true, false, null, () -> ticks.add("page")));
        try (PDDocument pdf = Loader.loadPDF(new File(path))) {
            assertEquals(1, pdf.getNumberOfPages());
            // PDFTextStripper finding the words shows they were written as PDF text, not only
            // drawn into an image.
            assertTrue(new PDFTextStripper().getText(pdf).contains("Hello PDF"));
        }
    }

    @Test
    public void exportsWithAPassword() throws Exception {
        String path = PDF_Util.createPdfPath(context, 7L, "Secret");
        // With a password, loading without it must throw InvalidPasswordException. Loading with it
        // gives an encrypted document with the same two pages.
        assertTrue(PDF_Util.exportPages2Pdf(pages(), path, PageSize.A4, false, false, "s3cret", () -> ticks.add("page")));
        try {
            Loader.loadPDF(new File(path)).close();
            fail();
        } catch (InvalidPasswordException expected) {
        }
        try (PDDocument pdf = Loader.loadPDF(new File(path), "s3cret")) {
            assertTrue(pdf.isEncrypted());
            assertTwoA4PagesWithImages(pdf);
        }
    }

    @Test
    public void missingImageFailsAndLeavesNoFile() throws Exception {
        String path = PDF_Util.createPdfPath(context, 7L, "Broken");
        // The second path does not exist, so the export must return false and leave nothing at the
        // target path, even though the first image is valid.
        List<String> images = Arrays.asList(jpeg("p1.jpg", Color.RED), "/no/such/page.jpg");
        assertFalse(PDF_Util.exportPages2Pdf(images, path, PageSize.A4, false, false, null, () -> ticks.add("page")));
        assertFalse(new File(path).exists());
    }

    @Test
    public void pdfNameIsCleanedAndMadeUniqueWhenTaken() {
        // "a/b?" becomes "ab": the slash and question mark are dropped.
        String plain = NoteFileStore.getPdfDir() + "/ab.pdf";
        assertEquals(plain, PDF_Util.createPdfPath(context, 99L, "a/b?"));
        ContentValues values = new ContentValues();
        values.put("title", "ab");
        // A note whose other_3 holds the upper-cased path still counts as taking it, so the name
        // check ignores case. The new name then gets _99, the note id passed in.
        values.put("other_3", plain.toUpperCase());
        context.getContentResolver().insert(NotesTable.notesUri, values);
        assertEquals(NoteFileStore.getPdfDir() + "/ab_99.pdf", PDF_Util.createPdfPath(context, 99L, "a/b?"));
    }
}
