/*
 * Robolectric tests that build a one-page note holding an ink stroke, a photo, a shadowed text
 * box, an image background and a voice file, save it through NoteUtils2, and check that it reads
 * back the same. Three paths are covered: a plain save and load; a close that leaves the note
 * under ".tmp" and a createNote that restores it; and a hand-written JSON document and page that
 * are loaded, saved again and reloaded. Before each test, setUp installs a StandardFormat on
 * NoteFileStore. The newNote and assertContent helpers fix what is written and what must come
 * back, and every test uses the same directory name, DIR.
 */
package com.pelrofen.note.engine.document;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.pelrofen.note.engine.NoteDemoApplication;
import com.pelrofen.note.engine.NoteUtils;
import com.pelrofen.note.engine.NoteUtils2;
import com.pelrofen.note.engine.element.DrawElement;
import com.pelrofen.note.engine.element.DrawList;
import com.pelrofen.note.engine.element.InkStroke;
import com.pelrofen.note.engine.element.PictureElement;
import com.pelrofen.note.engine.element.ShadowTextPaint;
import com.pelrofen.note.engine.element.StrokePoint;
import com.pelrofen.note.engine.element.TextElement;
import com.pelrofen.note.engine.element.ViewTransform;
import com.pelrofen.note.engine.shading.ImageShading;
import com.pelrofen.note.engine.storage.NoteFileStore;
import com.pelrofen.note.engine.storage.StandardFormat;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = NoteDemoApplication.class)
public class NoteStorageTest {
    /**
     * The note's directory name, passed to NoteFileStore for every path; newNote also passes the
     * same digits as a long to the Document constructor.
     */
    private static final String DIR = "1400000000000";

    @Before
    public void setUp() {
        // Reset before each test so that every helper below reads and writes through the same
        // StandardFormat.
        NoteFileStore.setFormat(new StandardFormat());
    }

    /**
     * Writes the raw bytes to the store's tmp directory, replacing any file of that name, and
     * returns the file.
     */
    static File newFile(String name, byte[] data) throws Exception {
        File file = new File(NoteFileStore.getTmpDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
        return file;
    }

    /**
     * Writes a solid red w by h JPEG at quality 90, so code that decodes images gets a real
     * picture rather than arbitrary bytes.
     */
    static File newJpeg(String name, int w, int h) throws Exception {
        File file = new File(NoteFileStore.getTmpDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** A note with one page that holds every kind of content, saved to its files. */
    static Document newNote() throws Exception {
        Document doc = new Document("Trip", DIR, 1400000000000L);
        // A 600 by 800 page, which is the 480,000 pixels the photo comment below compares against.
        Page page = doc.appendPage(600, 800, false);
        // Page 0 is made current before the save; the restore test sets the same index before its
        // own saveNote.
        doc.setCurrentPageIndex(0);
        DrawList list = page.getDrawList();

        // Pen type 4, blue and width 5.5 are each checked again in assertContent.
        InkStroke stroke = new InkStroke(list, 4, Color.BLUE, 5.5f, 200);
        stroke.addPoint(new StrokePoint(10, 20, 0, 0));
        // The fractional coordinates test that x and y keep their fractions through storage, to
        // within 0.01.
        stroke.addPoint(new StrokePoint(30.5f, 40.25f, 2, 16));
        // assertContent reads this point's action, 1, back as points.get(2).action.
        stroke.addPoint(new StrokePoint(50, 60, 1, 16));
        list.addElement(stroke, true);
        // 560,000 pixels, more than the page's 480,000, so the photo is decoded at half size.
        list.addElement(new PictureElement(newJpeg("photo.jpg", 800, 700), list), true);
        TextElement text = new TextElement(list);
        TextPaint paint = new ShadowTextPaint();
        paint.setTextSize(24);
        // A dy of 3 is read back by casting the loaded paint to ShadowTextPaint, so the paint's
        // class must survive the save as well.
        paint.setShadowLayer(2f, 1f, 3f, Color.GRAY);
        text.setLayout(new StaticLayout("Hello", paint, 200, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, true), 1f);
        // Only the left edge, 100, is checked after loading.
        text.setRect(100, 100, 300, 150);
        list.addElement(text, true);

        // assertContent expects this shading back as an ImageShading with background id 3 and line
        // height 80.
        page.applyShading(new ImageShading(newJpeg("paper_80_10_20_30_40.jpg", 600, 800), 3));
        // The attachment is read back as the bare name "voice.amr", and the first test expects a
        // copy at resource/voice.amr.
        NoteUtils2.addRecord(page, newFile("voice.amr", new byte[] {1, 2, 3}).getPath());
        NoteUtils2.saveNote(doc);
        return doc;
    }

    static void assertContent(Page page) {
        // The page's items are loaded by open, so the getDrawItems calls come after it.
        page.open();
        List<DrawElement> strokes = page.getDrawItems(InkStroke.class);
        assertEquals(1, strokes.size());
        InkStroke stroke = (InkStroke) strokes.get(0);
        assertEquals(Color.BLUE, stroke.getColor());
        assertEquals(4, stroke.getPenType());
        assertEquals(5.5f, stroke.getStrokeWidth(), 0.001f);
        List<StrokePoint> points = stroke.getPoints();
        assertEquals(3, points.size());
        assertEquals(30.5f, points.get(1).x, 0.01f);
        assertEquals(40.25f, points.get(1).y, 0.01f);
        assertEquals(1, points.get(2).action);

        List<DrawElement> pictures = page.getDrawItems(PictureElement.class);
        assertEquals(1, pictures.size());
        // Only the picture's rect width, 300, and the presence of a decoded bitmap are checked.
        assertEquals(300, pictures.get(0).getRectCopy().width());
        assertTrue(((PictureElement) pictures.get(0)).getBitmap() != null);

        List<DrawElement> texts = page.getDrawItems(TextElement.class);
        assertEquals(1, texts.size());
        TextElement text = (TextElement) texts.get(0);
        assertEquals("Hello", text.getLayout().getText().toString());
        assertEquals(100, text.getLeft());
        assertEquals(3f, ((ShadowTextPaint) text.getLayout().getPaint()).shadowDy, 0.001f);

        assertTrue(page.getShading() instanceof ImageShading);
        assertEquals(3, page.getShading().getBackgroundId());
        assertEquals(80f, page.getShading().getLineHeight(), 0.001f);
        assertEquals("voice.amr", page.getTextAttachment());
    }

    @Test
    public void noteSavesAndReloadsFromItsFiles() throws Exception {
        Document doc = newNote();
        String noteDir = NoteFileStore.getNoteDir(DIR);
        // saveNote is expected to leave the document file and a resource copy of each attached
        // file in the note directory.
        assertTrue(new File(noteDir, "document").exists());
        assertTrue(new File(noteDir, "resource/photo.jpg").exists());
        assertTrue(new File(noteDir, "resource/voice.amr").exists());
        // The page's ink cache, which is decoded at the view's size.
        String cacheDir = NoteFileStore.getCacheDir(DIR);
        // The cache directory may not exist yet, so it is created before the blank 600 by 800 PNG
        // is written under the page's file name.
        NoteUtils.createDirectoryIfNotExists(cacheDir);
        NoteUtils.saveBitmap(Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888),
                cacheDir + "/" + doc.getPage(0).getFileName(), Bitmap.CompressFormat.PNG);
        ViewTransform.setSize(600, 800);

        Document loaded = NoteUtils2.loadNote(DIR);
        assertEquals("Trip", loaded.getTitle());
        assertEquals(1, loaded.getPageCount());
        // A page written by saveNote reports zoom 1.1; the old-format test shows 1.0 before its
        // save and 1.1 after.
        assertEquals(1.1f, loaded.getPage(0).getZoom(), 0.001f);
        assertContent(loaded.getPage(0));
        // The cache PNG is 600 wide, the same as the view width set above.
        assertEquals(600, loaded.getPage(0).getCacheLayer().getThumbnail().getWidth());
    }

    @Test
    public void noteClosesToTmpAndComesBack() throws Exception {
        Document doc = newNote();
        // The dirty flag set here is expected back on the restored page further down.
        doc.getPage(0).setDirty(true);
        NoteUtils2.closeNote(doc);
        // closeNote puts the document under .tmp in the note directory instead of in its final
        // place.
        assertTrue(new File(NoteFileStore.getNoteDir(DIR), ".tmp/document").exists());

        Document restored = NoteUtils2.createNote(DIR);
        assertEquals(1, restored.getPageCount());
        Page page = restored.getPage(0);
        // The restored page's storage path starts with "/.tmp/", so its content comes from the
        // closed copy.
        assertTrue(page.getStoragePath().startsWith("/.tmp/"));
        assertTrue(page.isDirty());
        assertContent(page);

        // Saving moves the tmp page to its final place, which then loads as well.
        restored.setCurrentPageIndex(0);
        NoteUtils2.saveNote(restored);
        assertContent(NoteUtils2.loadNote(DIR).getPage(0));
    }

    @Test
    public void oldFormatPageIsReadAndConverted() throws Exception {
        String noteDir = NoteFileStore.getNoteDir(DIR);
        new File(noteDir, "pages").mkdirs();
        // A document in the old JSON layout: format-version 1.0 and one marked page stored at
        // /pages/100.
        NoteUtils.writeTextFile("{\"meta\":{\"format-version\":1.0,\"cover\":2,\"title\":\"Old\","
                + "\"creation-date\":1,\"modification-date\":2,\"editing-cycles\":3,"
                + "\"generator\":\"x\"},\"page\":[{\"path\":\"/pages/100\",\"mark\":true}]}", noteDir + "/document");
        // The page file holds a 600 by 800 page with one stroke of two points and no attachments.
        NoteUtils.writeTextFile("{\"width\":600,\"height\":800,\"mark\":true,\"creation-date\":100,"
                + "\"thumbnail\":\"/thumbnails/100.jpg\",\"preview\":\"/preview/100.jpg\",\"vector-stroke\":true,"
                + "\"shading\":{\"background\":\"none.png\",\"style\":1,\"line-height\":80,"
                + "\"padding-left\":0,\"padding-top\":0,\"padding-right\":0,\"padding-bottom\":0,\"color\":0},"
                + "\"attachment\":[],\"draw-element\":[{\"type\":\"stroke\",\"stroke-width\":3,\"style\":1,"
                + "\"color\":-16777216,\"alpha\":255,\"scale\":1,\"points\":[{\"x\":1,\"y\":2,\"type\":0,\"interval\":0},"
                + "{\"x\":5,\"y\":6,\"type\":1,\"interval\":9}]}]}", noteDir + "/pages/100");

        Document doc = NoteUtils2.loadNote(DIR);
        assertEquals("Old", doc.getTitle());
        Page page = doc.getPage(0);
        // The page loaded from JSON reports zoom 1.0 and keeps its mark.
        assertEquals(1.0f, page.getZoom(), 0.001f);
        assertTrue(page.isMarked());
        page.open();
        assertEquals(1, page.getDrawItems(InkStroke.class).size());

        // The next save writes the page in the stream format, and it reads back the same.
        page.setDirty(true);
        NoteUtils2.saveNote(doc);
        // After the save the same Page object reports 1.1, the zoom seen for stream-format pages.
        assertEquals(1.1f, page.getZoom(), 0.001f);
        // Closing and reopening the same Page object checks that the stroke is still there after
        // the save.
        page.close();
        page.open();
        assertEquals(1, page.getDrawItems(InkStroke.class).size());
        Page reloaded = NoteUtils2.loadNote(DIR).getPage(0);
        assertEquals(1.1f, reloaded.getZoom(), 0.001f);
        reloaded.open();
        List<DrawElement> strokes = reloaded.getDrawItems(InkStroke.class);
        // Both points of the hand-written stroke survive the conversion.
        assertEquals(2, ((InkStroke) strokes.get(0)).getPoints().size());
        // Under Robolectric the external storage state is a non-empty string.
        assertFalse(Environment.getExternalStorageState().isEmpty());
        assertNotNull(reloaded.getShading());
    }
}
