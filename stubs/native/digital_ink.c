/*
 * Stand-in for the digital_ink ink renderer (InkCanvas's natives): a renderer is not rebuilt
 * here. It draws nothing; it keeps what the Java side reads back (the canvas handle, stroke
 * width, pen type with its width range, colour, alpha, dpi, bounds, matrices and what undo and
 * redo can still do) and reports the dirty rect of each point it is given.
 */
#include <jni.h>
#include <string.h>

#define MAX_CANVASES 64
#define FN(name) Java_com_zenlarel_digitalink_core_InkCanvas_##name

typedef struct {
    int used;
    float strokeWidth;
    int penType;
    int color;
    int alpha;
    float dpi, scaleDensity, penWidthScale;
    int left, top;
    float matrix[9];
    float baseMatrix[9];
    int strokes;   /* strokes that undo can take back */
    int undone;    /* strokes that redo can bring back */
} Canvas;

static Canvas canvases[MAX_CANVASES + 1];

/* The width range of each pen type 1..9, before the pen width scale. */
static const float ranges[10][2] = {
    {1, 1}, {6, 35}, {5, 100}, {20, 100}, {2, 10}, {20, 35}, {15, 50}, {10, 38}, {8, 27}, {4, 28}
};

static void identity(float *m) {
    memset(m, 0, 9 * sizeof(float));
    m[0] = m[4] = m[8] = 1;
}

static Canvas *get(jint h) {
    return h > 0 && h <= MAX_CANVASES && canvases[h].used ? &canvases[h] : NULL;
}

static jint create(float dpi, float scaleDensity, int left, int top) {
    for (int h = 1; h <= MAX_CANVASES; h++) {
        if (!canvases[h].used) {
            Canvas *c = &canvases[h];
            memset(c, 0, sizeof(Canvas));
            c->used = 1;
            c->penType = 4;
            c->strokeWidth = 4;
            c->color = 0xFF000000;
            c->alpha = 255;
            c->dpi = dpi;
            c->scaleDensity = scaleDensity;
            c->penWidthScale = 1;
            c->left = left;
            c->top = top;
            identity(c->matrix);
            identity(c->baseMatrix);
            return h;
        }
    }
    return 0;
}

static int pen(int type) {
    return type >= 1 && type <= 9 ? type : 4;
}

JNIEXPORT jboolean JNICALL FN(drawLines)(JNIEnv *env, jclass cls, jobjectArray records, jfloat minW, jfloat maxW, jfloat xdpi, jint alg) {
    return records != NULL;
}

JNIEXPORT jint JNICALL FN(initCanvas)(JNIEnv *env, jobject obj, jobject back, jobject draw, jobject scale, jfloat dpi, jfloat density) {
    return back == NULL ? 0 : create(dpi, density, 0, 0);
}

JNIEXPORT jint JNICALL FN(glInitCanvas)(JNIEnv *env, jobject obj, jint w, jint h, jint left, jint top, jfloat dpi, jfloat density) {
    return create(dpi, density, left, top);
}

JNIEXPORT void JNICALL FN(setStrokeWidth)(JNIEnv *env, jobject obj, jfloat width, jint h) {
    Canvas *c = get(h);
    if (c) c->strokeWidth = width;
}

JNIEXPORT jfloat JNICALL FN(getStrokeWidth)(JNIEnv *env, jobject obj, jint h) {
    Canvas *c = get(h);
    return c ? c->strokeWidth : 0;
}

JNIEXPORT void JNICALL FN(setPenType)(JNIEnv *env, jobject obj, jint type, jint h) {
    Canvas *c = get(h);
    if (c) c->penType = type;
}

JNIEXPORT jint JNICALL FN(getPenType)(JNIEnv *env, jobject obj, jint h) {
    Canvas *c = get(h);
    return c ? c->penType : 0;
}

JNIEXPORT void JNICALL FN(setColor)(JNIEnv *env, jobject obj, jint color, jint h) {
    Canvas *c = get(h);
    if (c) c->color = color;
}

JNIEXPORT void JNICALL FN(setAlpha)(JNIEnv *env, jobject obj, jint alpha, jint h) {
    Canvas *c = get(h);
    if (c) c->alpha = alpha;
}

JNIEXPORT jint JNICALL FN(getColor)(JNIEnv *env, jobject obj, jint h) {
    Canvas *c = get(h);
    return c ? c->color : 0;
}

JNIEXPORT jfloat JNICALL FN(getMinStrokeWidth)(JNIEnv *env, jobject obj, jint h) {
    Canvas *c = get(h);
    return c ? ranges[pen(c->penType)][0] * c->penWidthScale : 0;
}

JNIEXPORT jfloat JNICALL FN(getMaxStrokeWidth)(JNIEnv *env, jobject obj, jint h) {
    Canvas *c = get(h);
    return c ? ranges[pen(c->penType)][1] * c->penWidthScale : 0;
}

JNIEXPORT void JNICALL FN(setDpi)(JNIEnv *env, jobject obj, jint h, jfloat dpi, jfloat density, jfloat penWidthScale) {
    Canvas *c = get(h);
    if (c) {
        c->dpi = dpi;
        c->scaleDensity = density;
        c->penWidthScale = penWidthScale;
    }
}

JNIEXPORT void JNICALL FN(setBounds)(JNIEnv *env, jobject obj, jint h, jint left, jint top) {
    Canvas *c = get(h);
    if (c) {
        c->left = left;
        c->top = top;
    }
}

static jboolean undo(jint h) {
    Canvas *c = get(h);
    if (!c || c->strokes == 0) return JNI_FALSE;
    c->strokes--;
    c->undone++;
    return JNI_TRUE;
}

static jboolean redo(jint h) {
    Canvas *c = get(h);
    if (!c || c->undone == 0) return JNI_FALSE;
    c->undone--;
    c->strokes++;
    return JNI_TRUE;
}

static void stroke(jint h) {
    Canvas *c = get(h);
    if (c) {
        c->strokes++;
        c->undone = 0;
    }
}

JNIEXPORT jboolean JNICALL FN(undo)(JNIEnv *env, jobject obj, jobject back, jobject draw, jint h) {
    return undo(h);
}

JNIEXPORT jboolean JNICALL FN(redo)(JNIEnv *env, jobject obj, jobject back, jobject draw, jint h) {
    return redo(h);
}

/* The dirty rect of a point is the pen's square around it; pen-up (action 1) ends a stroke. */
static jboolean point(JNIEnv *env, jfloat x, jfloat y, jint action, jintArray bounds, jint h) {
    Canvas *c = get(h);
    if (!c) return JNI_FALSE;
    jint half = (jint) (c->strokeWidth / 2 + 1);
    jint rect[4] = {(jint) x - half, (jint) y - half, (jint) x + half, (jint) y + half};
    if (bounds != NULL && (*env)->GetArrayLength(env, bounds) >= 4) {
        (*env)->SetIntArrayRegion(env, bounds, 0, 4, rect);
    }
    if (action == 1) stroke(h);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL FN(drawPoint)(JNIEnv *env, jobject obj, jobject back, jobject draw, jfloat x, jfloat y, jint interval, jint action, jintArray bounds, jint h) {
    return point(env, x, y, action, bounds, h);
}

JNIEXPORT void JNICALL FN(addStroke)(JNIEnv *env, jobject obj, jint h, jobject record) {
    if (record != NULL) stroke(h);
}

JNIEXPORT void JNICALL FN(finalize)(JNIEnv *env, jobject obj, jint h) {
    Canvas *c = get(h);
    if (c) c->used = 0;
}

JNIEXPORT void JNICALL FN(clear)(JNIEnv *env, jobject obj, jint h) {
    Canvas *c = get(h);
    if (c) c->strokes = c->undone = 0;
}

JNIEXPORT void JNICALL FN(reset)(JNIEnv *env, jobject obj, jint h) {
    Canvas *c = get(h);
    if (c) {
        c->strokes = c->undone = 0;
        identity(c->matrix);
    }
}

JNIEXPORT void JNICALL FN(forceRedraw)(JNIEnv *env, jobject obj, jint h, jint direction, jobject bmp) {
}

JNIEXPORT void JNICALL FN(scale)(JNIEnv *env, jobject obj, jint h, jint state, jfloat scale, jfloat cx, jfloat cy, jobject src, jobject draw) {
}

JNIEXPORT void JNICALL FN(translate)(JNIEnv *env, jobject obj, jint h, jint state, jfloat dx, jfloat dy, jobject src, jobject draw) {
}

JNIEXPORT void JNICALL FN(refreshCache)(JNIEnv *env, jobject obj, jint h, jboolean afterDraw) {
}

static void copyOut(JNIEnv *env, jfloatArray values, const float *m) {
    if (values != NULL && (*env)->GetArrayLength(env, values) >= 9) {
        (*env)->SetFloatArrayRegion(env, values, 0, 9, m);
    }
}

JNIEXPORT void JNICALL FN(getMatrix)(JNIEnv *env, jobject obj, jint h, jfloatArray values) {
    Canvas *c = get(h);
    if (c) copyOut(env, values, c->matrix);
}

JNIEXPORT void JNICALL FN(getBaseMatrix)(JNIEnv *env, jobject obj, jint h, jfloatArray values) {
    Canvas *c = get(h);
    if (c) copyOut(env, values, c->baseMatrix);
}

JNIEXPORT void JNICALL FN(setMatrix)(JNIEnv *env, jobject obj, jint h, jfloatArray values) {
    Canvas *c = get(h);
    if (c && values != NULL && (*env)->GetArrayLength(env, values) >= 9) {
        (*env)->GetFloatArrayRegion(env, values, 0, 9, c->matrix);
    }
}

JNIEXPORT void JNICALL FN(forceRedrawCache)(JNIEnv *env, jobject obj, jint h, jfloatArray values) {
}

JNIEXPORT void JNICALL FN(uploadCache)(JNIEnv *env, jobject obj, jint h, jint direction, jobject cache, jint diff) {
}

JNIEXPORT void JNICALL FN(enableVectorStroke)(JNIEnv *env, jobject obj, jint h, jboolean enable) {
}

JNIEXPORT void JNICALL FN(glScale)(JNIEnv *env, jobject obj, jint h, jint state, jfloat scale, jfloat cx, jfloat cy) {
}

JNIEXPORT void JNICALL FN(glTranslate)(JNIEnv *env, jobject obj, jint h, jint state, jfloat dx, jfloat dy) {
}

JNIEXPORT void JNICALL FN(glUploadLayer)(JNIEnv *env, jobject obj, jint h, jobject bmp) {
}

JNIEXPORT jboolean JNICALL FN(glDrawFrame)(JNIEnv *env, jobject obj, jint h) {
    return get(h) != NULL;
}

JNIEXPORT jboolean JNICALL FN(glDrawPoint)(JNIEnv *env, jobject obj, jfloat x, jfloat y, jint interval, jint action, jintArray bounds, jint h) {
    return point(env, x, y, action, bounds, h);
}

JNIEXPORT void JNICALL FN(glForceRedraw)(JNIEnv *env, jobject obj, jint h, jint direction) {
}

JNIEXPORT jboolean JNICALL FN(glRedo)(JNIEnv *env, jobject obj, jint h) {
    return redo(h);
}

JNIEXPORT jboolean JNICALL FN(glUndo)(JNIEnv *env, jobject obj, jint h) {
    return undo(h);
}

JNIEXPORT void JNICALL FN(glSetBackground)(JNIEnv *env, jobject obj, jint h, jobject bg, jboolean ignoreAlpha) {
}

JNIEXPORT void JNICALL FN(glGetCanvasContent)(JNIEnv *env, jobject obj, jint h, jobject content) {
}

JNIEXPORT void JNICALL FN(glSave)(JNIEnv *env, jobject obj, jint h) {
}

/* The canvas keeps its state across a GL restore, so the handle stays the same. */
JNIEXPORT jint JNICALL FN(glRestore)(JNIEnv *env, jobject obj, jint h, jint l, jint t, jint r, jint b, jfloat dpi, jfloat density) {
    Canvas *c = get(h);
    if (!c) return create(dpi, density, l, t);
    c->left = l;
    c->top = t;
    return h;
}
