/*
 * Exports notes to PDF through PDF_Engine. exportNote2Pdf loads a note and renders each page to
 * two temporary images: a JPEG without text and a PNG of the ink layer. It places both, scaled,
 * into the page's drawing area and writes the text elements as real PDF text over them.
 * exportPages2Pdf instead places ready-made images, one per page. Both compute the drawing area
 * the same way, save, release the canvas and delete the output on failure. createPdfPath builds an
 * output name from a cleaned file name.
 */
package com.pelrofen.pdfengine;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.text.TextUtils;

import com.zenlarel.digitalink.core.InkCanvas;
import com.pelrofen.audio.CommonUtil;
import com.pelrofen.note.engine.NoteUtils;
import com.pelrofen.note.engine.NoteUtils2;
import com.pelrofen.note.engine.element.DrawElement;
import com.pelrofen.note.engine.element.DrawList;
import com.pelrofen.note.engine.element.TextElement;
import com.pelrofen.note.engine.element.ViewTransform;
import com.pelrofen.note.engine.document.Document;
import com.pelrofen.note.engine.document.Page;
import com.pelrofen.note.engine.storage.NoteFileStore;
import com.pelrofen.note.engine.NoteApplication;
import com.pelrofen.notes.provider.NotesTable;
import com.pelrofen.pdfengine.PageSize.Size;

import java.io.File;
import java.util.List;

public class PDF_Util
{
	private static final String TAG = "PDF_Util";
	
	public static boolean exportNote2Pdf(String bookPath, String pdfPath, Size pageSize,
			boolean needMargin, boolean marginForBottom, String password, final Runnable jobTicker)
    {
        // An empty or null output path fails before any engine call.
        if(TextUtils.isEmpty(pdfPath)) {
            return false;
        }
        
        try
        {
            Document document = NoteUtils2.loadNote(bookPath);
            PDF_Engine pdfEngine = PDF_Engine.getInstance();
            pdfEngine.setLogLevel(PDF_Engine.LOG_DEBUG);
            pdfEngine.createCanvas(pdfPath, 0, 0);
            pdfEngine.setFont(PDF_Engine.BaseEmbededFonts[0], 12);
            pdfEngine.setStrokeColor(Color.BLACK);// 设置字体笔颜色

            float pageWidth = pageSize.width;
            float pageHeight = pageSize.height;

            // Example: a 595 x 842 page with both margin options gives a 555 x 782 drawing area,
            // with 20 units off each side and another 20 off the height.
            int margin = needMargin ? 20 : 0;
            int drawingWidth = (int) (pageWidth - 2 * margin);
            int drawingHeight = (int) (pageHeight - 2 * margin - (marginForBottom ? 20 : 0));

            String tmpDir = NoteFileStore.getTmpDir();
            NoteFileStore.getNoteDir(bookPath);
            
            for (Page page : document.getPages())
            {
                pdfEngine.newPage(pageWidth, pageHeight);
                // A loaded page has no draw list until it is opened.
                page.open();
                
                // The temporary files are named after the page file, so each export overwrites
                // them; they are not deleted here.
                String noTextPath = tmpDir + "/" + page.getFileName() + "_notext.jpg";
                String inkPath = tmpDir + "/" + page.getFileName() + "_ink.png";
                
                float scale = createPageNoTextThumb(page, drawingWidth, drawingHeight, noTextPath, inkPath);
                pdfEngine.drawImage(noTextPath, margin, margin, drawingWidth, drawingHeight);
                pdfEngine.drawImage(inkPath, margin, margin, drawingWidth, drawingHeight);

                // Text elements are written as PDF text on top of the images
                for (DrawElement de : page.getDrawItems(TextElement.class))
                {
                    TextElement element = (TextElement)de;
                    String content = element.getText2().toString();
                    RectF rectF = element.getRectF();
                    
                    // Repeats the centering offset used for the images so the text lands over
                    // them. Example: a 555 x 782 area and a 1000 x 1000 page give scale 0.555, so
                    // x = 0 + 20 + left * 0.555 and y = (782 - 555) / 2 + 20 = 133.5.
                    float x = (float)(drawingWidth - scale * page.getWidth()) / 2 + margin + rectF.left * scale;
                    float y = (float)(drawingHeight - scale * page.getHeight()) / 2 + margin;
                    float top = y + rectF.top * scale;
                    
                    // The font size scales with the page, so text size 24 becomes 13.32 at scale
                    // 0.555.
                    pdfEngine.setFont(PDF_Engine.BaseEmbededFonts[0], element.getTextSize2() * scale);
                    pdfEngine.setStrokeColor(element.getLayout().getPaint().getColor());// 设置字体笔颜色
                    pdfEngine.drawText(content, x, top, PDF_Engine.TS_NORMAL);
                }
                page.close();
            }
            
            // The given password goes as the master password, and the same text with an x appended
            // goes as the user password.
            if (!TextUtils.isEmpty(password))
            {
                String ownerPass = password + "x";
                pdfEngine.setPassword(password, ownerPass);
            }
            
            int errorCode = pdfEngine.save2PdfFile();
            CommonUtil.logDebug(TAG, "CreatePdf result code=" + errorCode);
            pdfEngine.releaseCanvas();
            if (errorCode != PDF_Engine.PDF_SUCCESS)
            {
                File file = new File(pdfPath);
                if (file.exists())
                {
                    file.delete();
                }
                return false;
            }
        } catch (Exception e)
        {
            // Any exception, from loading the note or from rendering, deletes a partly written
            // file and returns false.
            e.printStackTrace();
            File file = new File(pdfPath);
            if (file.exists())
            {
                file.delete();
            }
            return false;
        }
        return true;
    }
	
	/**
	 * Each image is drawn at the full drawing-area width and height whatever its own proportions,
	 * and there is no empty-path check here.
	 */
	public static boolean exportPages2Pdf(List<String> images, String pdfPath, Size pageSize,
			boolean needMargin, boolean marginForBottom, String password, final Runnable jobTicker)
	{
	    CommonUtil.logDebug(TAG, "Start CreatePdf src= " + images.toString());

	    PDF_Engine pdfEngine = PDF_Engine.getInstance();
	    pdfEngine.setLogLevel(PDF_Engine.LOG_DEBUG);
	    pdfEngine.createCanvas(pdfPath, 0, 0);
	    pdfEngine.setFont(PDF_Engine.BaseEmbededFonts[0], 12);
	    pdfEngine.setStrokeColor(Color.BLACK);// 设置字体笔颜色

	    float pageWidth = pageSize.width;
	    float pageHeight = pageSize.height;

	    int margin = needMargin ? 20 : 0;
	    int drawingWidth = (int) (pageWidth - 2 * margin);
	    int drawingHeight = (int) (pageHeight - 2 * margin - (marginForBottom ? 20 : 0));

	    for (String imagePath : images)
	    {
	        pdfEngine.newPage(pageWidth, pageHeight);
            pdfEngine.drawImage(imagePath, margin, margin, drawingWidth, drawingHeight);
            // Runs once per placed image, which lets a caller track progress.
            jobTicker.run();
	    }

	    if (!TextUtils.isEmpty(password))
	    {
	        String ownerPass = password + "x";
	        pdfEngine.setPassword(password, ownerPass);
	    }
	    
	    int errorCode = pdfEngine.save2PdfFile();
	    CommonUtil.logDebug(TAG, "CreatePdf result code=" + errorCode);
	    pdfEngine.releaseCanvas();

	    if (errorCode != PDF_Engine.PDF_SUCCESS)
	    {
	        File file = new File(pdfPath);
	        if (file.exists())
	        {
	            file.delete();
	        }
	        return false;
	    }

	    return true;
	}
	
	/**
     * Renders the page without its text elements to a JPEG file, and its ink layer to a PNG file.
     * 
     * @return the scale applied to the page
     */
    private static float createPageNoTextThumb(Page page, int drawingWidth, int drawingHeight, String noTextPath, String inkPath)
    {
        DrawList dl = page.getDrawList();
        System.gc();
        
        ViewTransform viewTransform = new ViewTransform();
        // Fits the page inside the drawing area while keeping its aspect ratio: a 1000 x 1000 page
        // in 555 x 782 gives min(0.555, 0.782) = 0.555.
        float scale = Math.min((float) drawingWidth / page.getWidth(), (float) drawingHeight / page.getHeight());
        
        viewTransform.scale = scale;
        viewTransform.matrix.postScale(scale, scale);
        // Centers the scaled page. In the example the x offset is 0 and the y offset is (782 -
        // 555) / 2 = 113.5, the same offset the text placement adds.
        viewTransform.matrix.postTranslate((drawingWidth - page.getWidth() * scale) / 2, (drawingHeight - page.getHeight() * scale)/  2);
        
        Bitmap noTextBitMap = Bitmap.createBitmap(drawingWidth, drawingHeight, Bitmap.Config.ARGB_8888);
        Bitmap inkBitMap = Bitmap.createBitmap(drawingWidth, drawingHeight, Bitmap.Config.ARGB_8888);
        
        Canvas canvas = new Canvas(noTextBitMap);
        
        // InkCanvas.init takes a highlight bitmap; this one is 1 x 1 and is never saved.
        Bitmap highLightBitMap = Bitmap.createBitmap(1, 1, Config.ALPHA_8);
        InkCanvas inkCanvas = new InkCanvas();
        inkCanvas.init(inkBitMap, highLightBitMap, NoteApplication.getAppContext().getResources().getDisplayMetrics());
        // The JPEG is saved between the two drawExcludingClass passes, run with false and then
        // true, and the PNG after the second, so each file captures the bitmaps at a different
        // point. TextElement items are left out of both passes.
        dl.drawExcludingClass(canvas, inkCanvas, viewTransform, TextElement.class, false);
        NoteUtils.saveBitmap(noTextBitMap, noTextPath, CompressFormat.JPEG);
        dl.drawExcludingClass(canvas, inkCanvas, viewTransform, TextElement.class, true);
        
        NoteUtils.saveBitmap(inkBitMap, inkPath, CompressFormat.PNG);
        // Recycled right away because each page allocates two full ARGB_8888 bitmaps of the
        // drawing area: 555 x 782 x 4 bytes, about 1.7 MB each in the example.
        noTextBitMap.recycle();
        inkBitMap.recycle();
        highLightBitMap.recycle();
        
        return scale;
    }
	
	/**
	 * Puts the file in NoteFileStore's PDF directory; the trailing slash is added here because the
	 * overload joins dir and name directly.
	 */
	public static String createPdfPath(Context context, long timestamp, String fileName)
	{
	    return createPdfPath(context, timestamp, NoteFileStore.getPdfDir() + "/", fileName);
	}
	
	public static String createPdfPath(Context context, long timestamp, String dir, String fileName)
	{
	    String fullName = dir + stringFilter(fileName) + ".pdf";
	    boolean needAddPrefix = isNeedAddPrefix(context, fullName);
	    // Example: name "Trip/notes" and timestamp 12345 give dir + "Tripnotes.pdf", or dir +
	    // "Tripnotes_12345.pdf" when a note already records the first path; the timestamped name
	    // is not checked again.
	    fullName = needAddPrefix ? (dir + stringFilter(fileName) + "_" + timestamp + ".pdf") : fullName;

	    return fullName;
	}
	
	// Looks up notes whose other_3 column matches the path, ignoring case
	public static boolean isNeedAddPrefix(Context context, String fullPath)
	{
	    // The match on other_3 ignores case. The result is true when a note already holds the
	    // path; a null context or cursor gives false.
	    if(context != null) 
	    {
	    	Cursor cursor = context.getContentResolver().query(NotesTable.notesUri, null, " upper(other_3)=?", new String[]{fullPath.toUpperCase()}, null);
	    	if(cursor != null)
	    	{
	    		 boolean addPrefix =  cursor.getCount() > 0;
	    		 cursor.close();
	    		 return addPrefix;
	    	}
	    }
	    return false;
	}
	
	public static String stringFilter(String str){
        if(null == str) {
            str = "";
        }
        // Removes ? * / " : < > | % # and backslash, and a null input becomes an empty string, so
        // "Q3: plan/draft?" becomes "Q3 plandraft".
        str=str.replaceAll("[?*/\":<>|%#\\\\]","");
        return str;
        
    } 
}
