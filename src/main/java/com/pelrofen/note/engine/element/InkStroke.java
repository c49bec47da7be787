/*
 * Records one ink stroke while it is being drawn, so that it can later be replayed or saved.
 * onTouch2 takes the touch events, and DOWN configures the InkCanvas pen. Points that arrive
 * before startDrawing turns drawing on wait in pendingPoints in screen coordinates, until the
 * first drawMove or finishStroke flushes them to the InkCanvas. Alongside, points receives a
 * page-coordinate copy of each handled event, which toPenRecordScaled turns into a PenRecord for
 * redraws and which the JSON and stream methods save and load. Point actions use the MotionEvent
 * codes 0 (down), 2 (move) and 1 (up).
 */
package com.pelrofen.note.engine.element;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.zenlarel.digitalink.core.InkCanvas;
import com.zenlarel.digitalink.core.PenRecord;
import com.pelrofen.note.engine.NoteUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InkStroke extends DrawElement {
    private boolean dirty;
    private boolean multiTouch;
    /**
     * Holds screen-coordinate points waiting for drawing to start; drawMove and finishStroke send
     * them to the InkCanvas in order and then clear the list.
     */
    private List<StrokePoint> pendingPoints;
    private Path strokePath;
    private Path tailPath;
    private Paint paint;
    private float scale;
    private float initialWidth;

    private Rect dirtyRect;
    private long lastEventTime;
    private int pointerId;

    /**
     * Turned on by startDrawing and off when the stroke finishes; while it is off, MOVE events are
     * queued instead of drawn.
     */
    private boolean drawing = false;
    float[] pointBuffer2 = new float[2];
    Point lastPoint = new Point();

    protected Matrix inverseMatrix2;

    private int penType;
    /**
     * Holds the saved stroke in page coordinates: each touch position is mapped through the
     * inverse view matrix and divided by the notebook scale.
     */
    private List<StrokePoint> points;
    /**
     * Sets the decimal digits kept by writeStreamTo; 2 means coordinates are stored multiplied by
     * 100.
     */
    private int precision;

    private int color;
    private int alpha;
    private float strokeWidth;


    public InkStroke(JSONObject obj, DrawList parent, String dataPath) throws JSONException {
        super(obj, parent, dataPath);
    }
    
    public InkStroke(JsonReader obj, DrawList parent, String dataPath) throws IOException {
        super(obj, parent, dataPath);
    }
    
    /**
     * Builds a new stroke for live drawing with precision 2; init runs last because it reads color
     * into the paint and strokeWidth into initialWidth.
     */
    public InkStroke(DrawList parent, int penType, int color, float strokeWidth, int alpha) {
        super(parent);
        this.penType = penType;
        this.color = color;
        this.strokeWidth = strokeWidth;
        this.alpha = alpha;
        this.precision = 2;
        init();
    }

    public void startDrawing() {
        drawing = true;
    }

    public int getPenType() {
        return penType;
    }

    public int getColor() {
        return color;
    }

    public int getAlpha() {
        return alpha;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public List<StrokePoint> getPoints() {
        return points;
    }

    /**
     * Appends the point without any mapping, so it must already be in page coordinates.
     */
    public void addPoint(StrokePoint point) {
        points.add(point);
        dirty = true;
    }



    public PenRecord toPenRecord() {
        return toPenRecordScaled(1f);
    }

    /**
     * Each point becomes three ints: x and y multiplied by scaleX times the notebook scale and
     * rounded, then the action. For example, with two points, scaleX 1 and notebook scale 1.5, the
     * point (10.2, 4) gives 15, 6 and recordSize is 6.
     */
    public PenRecord toPenRecordScaled(float scaleX) {
        PenRecord r = new PenRecord();
        // With a positive alpha, the stored color's RGB is rebuilt with that alpha; otherwise the
        // color is used as it is, including its own alpha byte.
        if (alpha > 0) {
            r.penColor = Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
        } else {
            r.penColor = color;
        }

        float scale = scaleX * drawList.getNoteCanvas().getNotebookScale();
        r.penType = penType;

        r.penWidth = strokeWidth * scale;

        r.recordSize = 3 * points.size();
        r.penRecords = new int[r.recordSize];

        // Uses 1 while scale is still 0, as it is for a live stroke before its UP event.
        r.scale = (this.scale != 0) ? this.scale : 1;

        for (int i = 0; i < points.size(); i++) {
            StrokePoint point = points.get(i);
            r.penRecords[3 * i] = (int) Math.round(point.x * scale);
            r.penRecords[3 * i + 1] = (int)Math.round(point.y * scale);
            r.penRecords[3 * i + 2] = point.action;
        }

        return r;
    }

    /**
     * Creates fresh paths, paint and lists; readJson and readStream call it first, so loaded
     * points never append to older ones.
     */
    private void init() {
        strokePath = new Path();
        tailPath = new Path();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setColor(color);

        initialWidth = strokeWidth;

        pendingPoints = new ArrayList<>();
        points = new ArrayList<>();
        inverseMatrix2 = new Matrix();

        dirtyRect = new Rect();

    }

    public boolean isSelectable() {
        return true;
    }

    @Override
    public boolean drawsOnInkCanvas() {
        return true;
    }

    @Override
    public void drawContent(Canvas c, InkCanvas ik, ViewTransform vt) {
        ik.addStroke(toPenRecord());
    }

    /**
     * Only records the point with action 0 (down); the point reaches the InkCanvas later, when
     * drawMove or finishStroke flushes pendingPoints.
     */
    private void queuePoint(InkCanvas mInkCanvas, float x, float y, int interval, Rect dirtyRect) {
        pendingPoints.add(new StrokePoint(x, y, 0, interval));
    }

    /**
     * Resets the caller's rect, then unions into it the area the InkCanvas reports for each
     * flushed point and for this move, so it ends up covering everything this call redrew. The
     * parameter shadows the field of the same name, which only receives each single report.
     */
    private boolean drawMove(InkCanvas mInkCanvas, float x, float y, int interval, Rect dirtyRect) {
        dirtyRect.setEmpty();

        long move = System.currentTimeMillis();

        // flush the points queued before drawing started
        if (pendingPoints.size()>0) {
            for (StrokePoint p : pendingPoints) {
                mInkCanvas.drawPoint(p.x, p.y, p.interval, p.action, this.dirtyRect);
                dirtyRect.union(this.dirtyRect);

            }
            pendingPoints.clear();
        }

        // Action 2 is a move; its result becomes part of what onTouch2 returns as handled.
        boolean ret = mInkCanvas.drawPoint(x, y, interval, 2, this.dirtyRect);
        dirtyRect.union(this.dirtyRect);

        return ret;
    }

    /**
     * Does the same flush as drawMove, then sends the final point with action 1 (up) and turns
     * drawing off.
     */
    private void finishStroke(InkCanvas mInkCanvas, float x, float y, int interval, Rect dirtyRect) {
        dirtyRect.setEmpty();

        long move = System.currentTimeMillis();
        if (pendingPoints.size()>0) {
            for (StrokePoint p : pendingPoints) {
                mInkCanvas.drawPoint(p.x, p.y, p.interval, p.action, this.dirtyRect);
                dirtyRect.union(this.dirtyRect);
            }
            pendingPoints.clear();
        }

        mInkCanvas.drawPoint(x, y, interval, 1, this.dirtyRect);
        dirtyRect.union(this.dirtyRect);

        drawing = false;
    }

    /**
     * Uses two coordinate spaces: the InkCanvas gets the raw screen position, while points gets
     * pts mapped back through the view matrix and divided by the notebook scale. For example, with
     * a view matrix scaling by 2 and notebook scale 1, a touch at (200, 100) stores (100, 50).
     */
    @Override
    public boolean onTouch2(MotionEvent ev, InkCanvas ic, ViewTransform vt) {
        float scale = drawList.getNoteCanvas().getNotebookScale();
        long move = System.currentTimeMillis();
        float x1 = ev.getX();
        float y1 = ev.getY();
        float[] pts = {x1, y1};
        // map the touch point back through the inverse view matrix
        Matrix m = vt.matrix;
        // If m cannot be inverted, Matrix.invert leaves its target unchanged, so inverseMatrix2
        // keeps this plain copy of m.
        inverseMatrix2.set(m);
        m.invert(inverseMatrix2);
        inverseMatrix2.mapPoints(pts);

        long t = ev.getEventTime();

        boolean handled = true;

        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
            	
            	// The pen is configured before the first point so the InkCanvas draws it with this
            	// stroke's type, color, alpha and width.
            	ic.setPenType(penType);
            	ic.setStrokeColor(color);
            	ic.setStrokeAlpha(alpha);
            	ic.setStrokeWidth(strokeWidth);
            	
                pointerId = ev.getPointerId(0);
                NoteUtils.logInfo("InkElement", "draw penType:"+penType+" color:"+color+" width:"+strokeWidth*vt.scale+" alpha:"+alpha+" scaleValue:"+vt.scale);
                queuePoint(ic, ev.getX(), ev.getY(), (int) 0, bounds);
                // The down point always gets interval 0.
                points.add(new StrokePoint(pts[0] / scale, pts[1] / scale, 0, (int) (0 / vt.scale)));

                break;

            case MotionEvent.ACTION_MOVE:

                // Measures the time since the previous event, since lastEventTime is updated after
                // every event. The stored copy is divided by the view scale; for example, 16 ms at
                // scale 2 gives 8.
                long interval = t - lastEventTime;
                if (drawing) {
                    handled &= drawMove(ic, ev.getX(), ev.getY(), (int) interval, bounds);
                    points.add(new StrokePoint(pts[0] / scale, pts[1] / scale, 2, (int) (interval / vt.scale)));
                } else {
                    // Once a second pointer has lifted, moves made with drawing off are neither
                    // queued nor stored.
                    if (!multiTouch) {
                        StrokePoint e = new StrokePoint(ev.getX(), ev.getY(), 2, (int) interval);
                        pendingPoints.add(e);
                        points.add(new StrokePoint(pts[0] / scale, pts[1] / scale, 2, (int) (interval / vt.scale)));
                    }
                }

                break;

            case MotionEvent.ACTION_UP:
                // After a POINTER_UP has ended the stroke, the final UP adds nothing.
                if (drawing && !multiTouch) {
                    long interval2 = t - lastEventTime;
                    // Keeps the view scale at stroke end; it later becomes the PenRecord scale and
                    // is saved.
                    this.scale = vt.scale;

                    finishStroke(ic, ev.getX(), ev.getY(), (int) interval2, bounds);
                    points.add(new StrokePoint(pts[0] / scale, pts[1] / scale, 1, (int) (interval2 / vt.scale)));

                    dirty = true;
                    drawing = false;
                }

                break;

            case MotionEvent.ACTION_POINTER_UP:
                // Reads the lifted pointer's index from the action bits and maps that pointer's
                // own position for the stored end point, reusing inverseMatrix2 from above.
                final int pointerIndex4 = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                pts[0] = ev.getX(pointerIndex4);
                pts[1] = ev.getY(pointerIndex4);
                inverseMatrix2.mapPoints(pts);

                long interval3 = t - lastEventTime;
                this.scale = vt.scale;

                finishStroke(ic, ev.getX(), ev.getY(), (int) interval3, bounds);
                points.add(new StrokePoint(pts[0] / scale, pts[1] / scale, 1, (int) (interval3 / vt.scale)));

                dirty = true;
                drawing = false;

                // Marks the gesture as multi-touch, so that with drawing off, the following MOVE
                // events are dropped and UP adds no point.
                multiTouch = true;
                break;

        }
        lastEventTime = t;

        return handled;
    }

    @Override
    public void logState(String tag) {
        NoteUtils.logInfo(tag, "dump mPenType:" + penType + " mColor:" + color + " mStrokeWidth:" + strokeWidth + " mAlpha:" + alpha);
    }

    @Override
    public boolean isResizable() {
        return false;
    }

    public boolean initDefaults() {
        return true;
    }

    /**
     * Rounds coordinates to whole page units here, while writeStreamTo keeps precision digits; the
     * action is saved as "type" next to its interval.
     */
    @Override
    public void writeJson(JSONObject obj, Object parent, String dataPath) throws JSONException {
        JSONArray pointArray = new JSONArray();

        for (StrokePoint p : points) {
            JSONObject o = new JSONObject();
            o.put("x", Math.round(p.x));
            o.put("y", Math.round(p.y));
            o.put("type", p.action);
            o.put("interval", p.interval);
            pointArray.put(o);
        }

        obj.put("type", "stroke");
        obj.put("points", pointArray);
        obj.put("stroke-width", strokeWidth);

        obj.put("style", penType);
        obj.put("color", color);
        obj.put("alpha", alpha);
        obj.put("scale", scale);

    }

    /**
     * Rebuilds the stroke from writeJson's layout; a missing scale reads as 1, while any other
     * missing key throws JSONException.
     */
    @Override
    public void readJson(JSONObject obj, Object parent, String dataPath) throws JSONException {
        init();

        this.strokeWidth = (float) obj.getDouble("stroke-width");
        this.color = obj.getInt("color");
        this.penType = obj.getInt("style");
        this.alpha = obj.getInt("alpha");
        this.scale = (float) obj.optDouble("scale", 1);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(color);

        JSONArray pointArray = obj.getJSONArray("points");

        for (int i = 0; i < pointArray.length(); i++) {
            JSONObject o = pointArray.getJSONObject(i);
            StrokePoint point = new StrokePoint((float) o.getDouble("x"), (float) o.getDouble("y"), o.getInt("type"), o.getInt("interval"));
            this.points.add(point);
        }

        dirty = true;
    }

    /**
     * Writes the point list as one comma-separated string of x, y, action triples, scaled by 10 to
     * the power of precision. For example, precision 2 with the points (1.234, 5.678, down) and
     * (2, 3, up) gives "123,568,0,200,300,1". Intervals are not written.
     */
    @Override
    public void writeStreamTo(JsonWriter w, Object parent, String dataPath) throws IOException {
        w.name("type").value("stroke");

        w.name("content");
        w.beginObject();
        w.name("precision").value(precision);

        w.name("stroke-width").value(this.strokeWidth);

        w.name("style").value(this.penType);   // the pen type is stored under "style"

        w.name("color").value(this.color);

        w.name("alpha").value(this.alpha);

        w.name("scale").value(this.scale);


        StringBuilder builder = new StringBuilder();


        float scale = 1.f;
        // A precision of 0 or less keeps the factor at 1, so coordinates are rounded to integers.
        if (precision > 0) {
            scale = (float) Math.pow(10, precision);
        }

        for (int i = 0; i < points.size(); i++) {
            StrokePoint p = points.get(i);

            int start = (int) Math.round(p.x * scale);

            builder.append(start + "," + (int) (Math.round(p.y * scale)) + "," + p.action);
            builder.append(",");

        }
        // Removes the trailing comma. With an empty point list there is nothing to remove.
        if (builder.length() > 0) {
            builder.deleteCharAt(builder.length() - 1);
        }

        w.name("points").value(builder.toString());
        w.endObject();
    }

    /**
     * Reads the fields of the content object written by writeStreamTo and skips any unknown name.
     */
    @Override
    public void readStream(JsonReader r, Object parent, String dataPath) throws IOException {
        init();

        r.beginObject();
        
        while(r.hasNext()) {
            
            String n = r.nextName();
            if ("precision".equals(n)) {
                precision  = r.nextInt();
            }
            else if ("stroke-width".equals(n)) {
                this.strokeWidth  = (float) r.nextDouble();
            }
            
            else if ("color".equals(n)) {
                this.color  = r.nextInt();
            }else if ("style".equals(n)) {
                this.penType  = r.nextInt();
            }else if ("alpha".equals(n)) {
                this.alpha  = r.nextInt();
            } else  if ("scale".equals(n)) {
                this.scale  = (float)r.nextDouble();
            } else if ("points".equals(n)) {
                String pointString = r.nextString();
                String[] points = pointString.split(",");

                // Assigns the action by position: the first triple is DOWN, the triple starting at
                // length-3 is UP and the rest are MOVE, so a single triple gives only DOWN. The
                // third value of each triple is passed as the StrokePoint's last argument. For
                // example, nine values give DOWN, MOVE, UP.
                for (int i=0; i<points.length; i+=3) {
                    int action = MotionEvent.ACTION_MOVE;
                    if (i==0) action = MotionEvent.ACTION_DOWN;
                    else if (i==points.length-3) action = MotionEvent.ACTION_UP;


                    // Uses the precision read so far, so points are divided by the right factor
                    // only if precision came earlier in the object, which is the order
                    // writeStreamTo uses.
                    float scale = 1;
                    if (precision > 0) {
                        scale = (float)Math.pow(10, precision);
                    }

                    StrokePoint p = new StrokePoint (Float.valueOf(points[i])/scale,  Float.valueOf(points[i+1])/scale, action, Integer.valueOf(points[i+2]));

                    this.points.add(p);
                }
                
            } else {
                r.skipValue();
            }
        }

        r.endObject();


        dirty = true;

        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(color);
    }
}
