/*
 * Java entry point to the native pdfengine library, which writes PDF files. Every drawing method
 * is native and the class holds no per-export fields, so one export is tied together only by call
 * order. That order is createCanvas, then font and color setup, then newPage followed by draw
 * calls for each page, an optional setPassword, save2PdfFile, and releaseCanvas. Callers reach it
 * through the one instance returned by getInstance.
 */
package com.pelrofen.pdfengine;

public class PDF_Engine {
	static PDF_Engine engine;

	/**
	 * Result codes are zero for success and negative for failure; PDF_Util treats any value from
	 * save2PdfFile other than PDF_SUCCESS as failure and deletes the partial file.
	 */
	public final static int PDF_SUCCESS = 0;
	public final static int PDF_ERROR = -1;
	public final static int PDF_ERROR_FILE_ACCESS = -2;
	public final static int PDF_ERROR_FILE_FORMAT = -3;
	public final static int PDF_ERROR_NO_MEMORY = -4;
	public final static int PDF_ERROR_WRITE_ERROR = -5;

	public static final int LOG_NULL = 0x00;
	public static final int LOG_ERROR = 0x01;
	public static final int LOG_DEBUG = 0x02;
	/**
	 * The fourteen standard PDF base fonts, passed by name to setFont; PDF_Util always uses index
	 * 0, Courier.
	 */
	public static final String[] BaseEmbededFonts = { "Courier", "Courier-Bold",
			"Courier-Oblique", "Courier-BoldOblique", "Helvetica",
			"Helvetica-Bold", "Helvetica-Oblique", "Helvetica-BoldOblique",
			"Times-Roman", "Times-Bold", "Times-Italic", "Times-BoldItalic",
			"Symbol", "ZapfDingbats" };
	/**
	 * Style flags for drawText; apart from TS_NORMAL at 0, each is a separate bit.
	 */
	public static final int TS_NORMAL = 0;
	public static final int TS_BOLD = 1;
	public static final int TS_ITALIC = 2;
	public static final int TS_UNDERLINE = 4;

	/**
	 * Values 0 to 7 follow the PDF text rendering mode numbers used with setTextRenderingMode;
	 * RENDERING_MODE_EOF marks one past the last of them.
	 */
	public static final int FILL = 0;
	public static final int STROKE = 1;
	public static final int FILL_THEN_STROKE = 2;
	public static final int INVISIBLE = 3;
	public static final int FILL_CLIPPING = 4;
	public static final int STROKE_CLIPPING = 5;
	public static final int FILL_STROKE_CLIPPING = 6;
	public static final int CLIPPING = 7;
	public static final int RENDERING_MODE_EOF = 8;
	static {
		// Runs when the class is first used; if the library can't be loaded, the error propagates
		// from that first use and the class can't be used afterwards.
		System.loadLibrary("pdfengine");
	}

	private PDF_Engine() {

	}

	/**
	 * Creates the shared instance on the first call and returns that same object after that.
	 */
	public static PDF_Engine getInstance() {
		if (engine == null) {
			synchronized (PDF_Engine.class) {
				engine = new PDF_Engine();
			}
		}
		return engine;
	}

	public native void setLogLevel(int logLevel);

	public native int setProperties(String title, String author,
			String subject, String keywords, String creator, String producer);

	public native int setDefaultFont(String defaultFontName);

	public native String loadFont(String embeddedFontName,
			boolean usingParagraphs);

	public native int setFont(String fontName, float fontSize);

	public native int setPassword(String masterPass, String userPass);

	public native void releaseCanvas();

	/**
	 * PDF_Util passes 0 for width and height here and sets the real size with newPage(width,
	 * height) on each page.
	 */
	public native int createCanvas(String filePath, float width, float height);

	public native int save2PdfFile();

	public native void setTextRenderingMode(int mode);

	public native void setPPI(float ppi);

	public native void setFillColor(int color);

	public native void setStrokeColor(int color);

	public native void setLineWidth(float width);

	public native void newPage();

	/**
	 * 设定一页PDF的大小
	 * 
	 * @param width
	 * @param height
	 */
	public native void newPage(float width, float height);

	/**
	 * 
	 * @param content
	 * @param llx
	 *            画布左下x
	 * @param lly
	 *            画布左下y
	 * @param urx
	 *            画布右上x
	 * @param ury
	 *            画布右上y
	 */
	public native void addNote(String content, float llx, float lly,
			float urx, float ury);

	/**
	 * 
	 * @param x
	 *            写字初始的坐标x
	 * @param y
	 *            y
	 * @param fontStyle
	 */
	public native void drawText(String str, float x, float y, int fontStyle);

	public native void drawLine(float x0, float y0, float x1, float y1);

	public native void drawRect(float x, float y, float width, float height);

	/**
	 * 要放入画布的图片
	 * 
	 * @param filePath
	 * @param x
	 * @param y
	 * @param newWidth
	 * @param newHeight
	 */
	public void drawImage(String filePath, float x, float y, float newWidth,
			float newHeight) {
		// Passes 0 as oriBitmapWidth to the native overload.
		drawImage(filePath, x, y, newWidth, newHeight, 0);
	}

	/**
	 * 画另一幅图放在图片的某个位置
	 * 
	 * @param filePath
	 * @param imgLeft
	 * @param imgBottom
	 * @param newWidth
	 * @param newHeight
	 * @param oriBitmapWidth
	 */
	public native void drawImage(String filePath, float imgLeft,
			float imgBottom, float newWidth, float newHeight,
			float oriBitmapWidth);

	public native float[] getCharBox(char symbol);

	public native float getCharWidth(char symbol);

	public native float getCharHeight(char symbol);

	public native float getStringWidth(String input);

	public native void releaseSImage(int canvasIndex);

	/**
	 * 计算字符串截取个数
	 * 
	 * @param str
	 * @param width
	 * @return
	 */
	public native int getTrimStringNum(String str, float width);
	
}
