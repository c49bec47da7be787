/*
 * Stand-in for the pdfengine native library, Java side: stubs/native/pdfengine.c hands each of
 * PDF_Engine's natives on to the static method of the same name here, which does the work with
 * Apache PDFBox. One canvas at a time, as PDF_Engine's single shared engine has.
 */
package pdfengine;

import java.io.File;
import java.io.IOException;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentInformation;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.pdfbox.pdmodel.graphics.state.RenderingMode;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationText;

public class PdfBoxCanvas {
    static final int SUCCESS = 0, ERROR = -1, FILE_ACCESS = -2, WRITE_ERROR = -5;
    private static final String[] STYLED = {"Helvetica", "Helvetica-Bold", "Helvetica-Oblique", "Helvetica-BoldOblique"};

    private static PDDocument document;
    private static String path;
    private static PDRectangle canvasSize;
    private static PDPage page;
    private static PDPageContentStream content;
    private static int failure;
    private static PDType1Font font = new PDType1Font(Standard14Fonts.FontName.HELVETICA);
    private static String defaultFont = "Helvetica";
    private static float fontSize = 12;
    private static int strokeColor = 0xFF000000, fillColor = 0xFF000000, renderingMode;
    private static float lineWidth = 1, ppi = 72;
    private static String ownerPassword, userPassword;
    static int logLevel;

    public static void setLogLevel(int level) {
        logLevel = level;
    }

    public static int createCanvas(String filePath, float width, float height) {
        releaseCanvas();
        document = new PDDocument();
        path = filePath;
        canvasSize = width > 0 && height > 0 ? new PDRectangle(width, height) : PDRectangle.A4;
        return SUCCESS;
    }

    public static void releaseCanvas() {
        try {
            closeContent();
            if (document != null) {
                document.close();
            }
        } catch (IOException ignored) {
        }
        document = null;
        page = null;
        failure = SUCCESS;
        ownerPassword = userPassword = null;
    }

    public static int setProperties(String title, String author, String subject, String keywords, String creator, String producer) {
        if (document == null) {
            return ERROR;
        }
        PDDocumentInformation info = document.getDocumentInformation();
        info.setTitle(title);
        info.setAuthor(author);
        info.setSubject(subject);
        info.setKeywords(keywords);
        info.setCreator(creator);
        info.setProducer(producer);
        return SUCCESS;
    }

    private static Standard14Fonts.FontName fontName(String name) {
        return name != null && Standard14Fonts.containsName(name) ? Standard14Fonts.getMappedFontName(name) : null;
    }

    public static int setDefaultFont(String name) {
        if (fontName(name) == null) {
            return ERROR;
        }
        defaultFont = name;
        return SUCCESS;
    }

    /** Only the standard fonts are known: their name comes back, anything else null. */
    public static String loadFont(String name, boolean usingParagraphs) {
        return fontName(name) == null ? null : name;
    }

    public static int setFont(String name, float size) {
        Standard14Fonts.FontName known = fontName(name);
        if (known == null) {
            known = fontName(defaultFont);
        }
        font = new PDType1Font(known);
        fontSize = size;
        return fontName(name) == null ? ERROR : SUCCESS;
    }

    public static int setPassword(String masterPass, String userPass) {
        ownerPassword = masterPass;
        userPassword = userPass;
        return SUCCESS;
    }

    public static void setTextRenderingMode(int mode) {
        renderingMode = mode;
    }

    public static void setPPI(float value) {
        ppi = value;
    }

    public static void setFillColor(int color) {
        fillColor = color;
    }

    public static void setStrokeColor(int color) {
        strokeColor = color;
    }

    public static void setLineWidth(float width) {
        lineWidth = width;
    }

    public static void newPage() {
        newPage(canvasSize.getWidth(), canvasSize.getHeight());
    }

    public static void newPage(float width, float height) {
        if (document == null) {
            failure = ERROR;
            return;
        }
        try {
            closeContent();
            page = new PDPage(new PDRectangle(width, height));
            document.addPage(page);
            content = new PDPageContentStream(document, page);
        } catch (IOException e) {
            failure = ERROR;
        }
    }

    private static void closeContent() throws IOException {
        if (content != null) {
            content.close();
            content = null;
        }
    }

    private static float[] rgb(int color) {
        return new float[] {(color >> 16 & 0xFF) / 255f, (color >> 8 & 0xFF) / 255f, (color & 0xFF) / 255f};
    }

    public static void addNote(String text, float llx, float lly, float urx, float ury) {
        if (page == null) {
            failure = ERROR;
            return;
        }
        try {
            PDAnnotationText note = new PDAnnotationText();
            note.setContents(text);
            note.setRectangle(new PDRectangle(llx, lly, urx - llx, ury - lly));
            page.getAnnotations().add(note);
        } catch (IOException e) {
            failure = ERROR;
        }
    }

    /** y is the baseline measured from the top of the page; the style picks the Helvetica face. */
    public static void drawText(String text, float x, float y, int style) {
        if (content == null) {
            failure = ERROR;
            return;
        }
        try {
            PDType1Font face = (style & 3) == 0 ? font : new PDType1Font(fontName(STYLED[style & 3]));
            float[] color = rgb(strokeColor);
            content.beginText();
            content.setFont(face, fontSize);
            content.setRenderingMode(RenderingMode.fromInt(renderingMode));
            content.setNonStrokingColor(color[0], color[1], color[2]);
            content.setStrokingColor(color[0], color[1], color[2]);
            content.newLineAtOffset(x, page.getMediaBox().getHeight() - y);
            content.showText(text);
            content.endText();
        } catch (IOException | IllegalArgumentException e) {
            failure = ERROR;
        }
    }

    public static void drawLine(float x0, float y0, float x1, float y1) {
        stroke(() -> {
            content.moveTo(x0, y0);
            content.lineTo(x1, y1);
        });
    }

    public static void drawRect(float x, float y, float width, float height) {
        stroke(() -> content.addRect(x, y, width, height));
    }

    private interface Shape {
        void add() throws IOException;
    }

    private static void stroke(Shape shape) {
        if (content == null) {
            failure = ERROR;
            return;
        }
        try {
            float[] color = rgb(strokeColor);
            content.setStrokingColor(color[0], color[1], color[2]);
            content.setLineWidth(lineWidth);
            shape.add();
            content.stroke();
        } catch (IOException e) {
            failure = ERROR;
        }
    }

    /** An image that can't be read fails the canvas: the save then reports a file access error. */
    public static void drawImage(String filePath, float left, float bottom, float width, float height, float oriWidth) {
        if (content == null) {
            failure = ERROR;
            return;
        }
        try {
            content.drawImage(PDImageXObject.createFromFile(filePath, document), left, bottom, width, height);
        } catch (IOException | IllegalArgumentException e) {
            failure = FILE_ACCESS;
        }
    }

    /** The glyph box of a character at the current font size: left, bottom, right, top. */
    public static float[] getCharBox(char symbol) {
        float scale = fontSize / 1000f;
        try {
            return new float[] {0, font.getBoundingBox().getLowerLeftY() * scale, getCharWidth(symbol),
                    font.getBoundingBox().getUpperRightY() * scale};
        } catch (IOException e) {
            return new float[4];
        }
    }

    public static float getCharWidth(char symbol) {
        return getStringWidth(String.valueOf(symbol));
    }

    public static float getCharHeight(char symbol) {
        float[] box = getCharBox(symbol);
        return box[3] - box[1];
    }

    public static float getStringWidth(String text) {
        try {
            return font.getStringWidth(text) * fontSize / 1000f;
        } catch (IOException | IllegalArgumentException e) {
            return 0;
        }
    }

    /** How many leading characters of the string fit in the width. */
    public static int getTrimStringNum(String text, float width) {
        int count = 0;
        while (count < text.length() && getStringWidth(text.substring(0, count + 1)) <= width) {
            count++;
        }
        return count;
    }

    public static void releaseSImage(int canvasIndex) {
    }

    public static int save2PdfFile() {
        if (document == null) {
            return ERROR;
        }
        try {
            closeContent();
        } catch (IOException e) {
            return WRITE_ERROR;
        }
        if (failure != SUCCESS) {
            return failure;
        }
        File file = new File(path);
        if (file.getParentFile() != null && !file.getParentFile().isDirectory()) {
            return FILE_ACCESS;
        }
        try {
            if (ownerPassword != null || userPassword != null) {
                StandardProtectionPolicy policy = new StandardProtectionPolicy(ownerPassword, userPassword, new AccessPermission());
                policy.setEncryptionKeyLength(128);
                document.protect(policy);
            }
            document.save(file);
            return SUCCESS;
        } catch (IOException e) {
            return WRITE_ERROR;
        }
    }
}
