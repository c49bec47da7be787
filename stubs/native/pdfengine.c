/*
 * Stand-in for the pdfengine native library (PDF_Engine's natives): each function hands on to the
 * static method of the same name and signature in stubs/java/pdfengine/PdfBoxCanvas.java, which
 * writes the PDF with Apache PDFBox.
 */
#include <jni.h>

#define FN(name) Java_com_pelrofen_pdfengine_PDF_1Engine_##name

static jmethodID method(JNIEnv *env, jclass *cls, const char *name, const char *sig) {
    *cls = (*env)->FindClass(env, "pdfengine/PdfBoxCanvas");
    return *cls == NULL ? NULL : (*env)->GetStaticMethodID(env, *cls, name, sig);
}

#define CALL_VOID(name, sig, ...) \
    jclass cls; jmethodID m = method(env, &cls, name, sig); \
    if (m != NULL) (*env)->CallStaticVoidMethod(env, cls, m, __VA_ARGS__)
#define CALL(type, fail, name, sig, ...) \
    jclass cls; jmethodID m = method(env, &cls, name, sig); \
    return m == NULL ? fail : (*env)->CallStatic##type##Method(env, cls, m, __VA_ARGS__)

JNIEXPORT void JNICALL FN(setLogLevel)(JNIEnv *env, jobject obj, jint level) {
    CALL_VOID("setLogLevel", "(I)V", level);
}

JNIEXPORT jint JNICALL FN(setProperties)(JNIEnv *env, jobject obj, jstring title, jstring author, jstring subject, jstring keywords, jstring creator, jstring producer) {
    CALL(Int, -1, "setProperties", "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)I",
         title, author, subject, keywords, creator, producer);
}

JNIEXPORT jint JNICALL FN(setDefaultFont)(JNIEnv *env, jobject obj, jstring name) {
    CALL(Int, -1, "setDefaultFont", "(Ljava/lang/String;)I", name);
}

JNIEXPORT jstring JNICALL FN(loadFont)(JNIEnv *env, jobject obj, jstring name, jboolean paragraphs) {
    CALL(Object, NULL, "loadFont", "(Ljava/lang/String;Z)Ljava/lang/String;", name, paragraphs);
}

JNIEXPORT jint JNICALL FN(setFont)(JNIEnv *env, jobject obj, jstring name, jfloat size) {
    CALL(Int, -1, "setFont", "(Ljava/lang/String;F)I", name, (jdouble) size);
}

JNIEXPORT jint JNICALL FN(setPassword)(JNIEnv *env, jobject obj, jstring master, jstring user) {
    CALL(Int, -1, "setPassword", "(Ljava/lang/String;Ljava/lang/String;)I", master, user);
}

JNIEXPORT void JNICALL FN(releaseCanvas)(JNIEnv *env, jobject obj) {
    jclass cls; jmethodID m = method(env, &cls, "releaseCanvas", "()V");
    if (m != NULL) (*env)->CallStaticVoidMethod(env, cls, m);
}

JNIEXPORT jint JNICALL FN(createCanvas)(JNIEnv *env, jobject obj, jstring path, jfloat w, jfloat h) {
    CALL(Int, -1, "createCanvas", "(Ljava/lang/String;FF)I", path, (jdouble) w, (jdouble) h);
}

JNIEXPORT jint JNICALL FN(save2PdfFile)(JNIEnv *env, jobject obj) {
    jclass cls; jmethodID m = method(env, &cls, "save2PdfFile", "()I");
    return m == NULL ? -1 : (*env)->CallStaticIntMethod(env, cls, m);
}

JNIEXPORT void JNICALL FN(setTextRenderingMode)(JNIEnv *env, jobject obj, jint mode) {
    CALL_VOID("setTextRenderingMode", "(I)V", mode);
}

JNIEXPORT void JNICALL FN(setPPI)(JNIEnv *env, jobject obj, jfloat ppi) {
    CALL_VOID("setPPI", "(F)V", (jdouble) ppi);
}

JNIEXPORT void JNICALL FN(setFillColor)(JNIEnv *env, jobject obj, jint color) {
    CALL_VOID("setFillColor", "(I)V", color);
}

JNIEXPORT void JNICALL FN(setStrokeColor)(JNIEnv *env, jobject obj, jint color) {
    CALL_VOID("setStrokeColor", "(I)V", color);
}

JNIEXPORT void JNICALL FN(setLineWidth)(JNIEnv *env, jobject obj, jfloat width) {
    CALL_VOID("setLineWidth", "(F)V", (jdouble) width);
}

JNIEXPORT void JNICALL FN(newPage__)(JNIEnv *env, jobject obj) {
    jclass cls; jmethodID m = method(env, &cls, "newPage", "()V");
    if (m != NULL) (*env)->CallStaticVoidMethod(env, cls, m);
}

JNIEXPORT void JNICALL FN(newPage__FF)(JNIEnv *env, jobject obj, jfloat w, jfloat h) {
    CALL_VOID("newPage", "(FF)V", (jdouble) w, (jdouble) h);
}

JNIEXPORT void JNICALL FN(addNote)(JNIEnv *env, jobject obj, jstring text, jfloat llx, jfloat lly, jfloat urx, jfloat ury) {
    CALL_VOID("addNote", "(Ljava/lang/String;FFFF)V", text, (jdouble) llx, (jdouble) lly, (jdouble) urx, (jdouble) ury);
}

JNIEXPORT void JNICALL FN(drawText)(JNIEnv *env, jobject obj, jstring text, jfloat x, jfloat y, jint style) {
    CALL_VOID("drawText", "(Ljava/lang/String;FFI)V", text, (jdouble) x, (jdouble) y, style);
}

JNIEXPORT void JNICALL FN(drawLine)(JNIEnv *env, jobject obj, jfloat x0, jfloat y0, jfloat x1, jfloat y1) {
    CALL_VOID("drawLine", "(FFFF)V", (jdouble) x0, (jdouble) y0, (jdouble) x1, (jdouble) y1);
}

JNIEXPORT void JNICALL FN(drawRect)(JNIEnv *env, jobject obj, jfloat x, jfloat y, jfloat w, jfloat h) {
    CALL_VOID("drawRect", "(FFFF)V", (jdouble) x, (jdouble) y, (jdouble) w, (jdouble) h);
}

JNIEXPORT void JNICALL FN(drawImage)(JNIEnv *env, jobject obj, jstring path, jfloat left, jfloat bottom, jfloat w, jfloat h, jfloat oriW) {
    CALL_VOID("drawImage", "(Ljava/lang/String;FFFFF)V", path, (jdouble) left, (jdouble) bottom, (jdouble) w, (jdouble) h, (jdouble) oriW);
}

JNIEXPORT jfloatArray JNICALL FN(getCharBox)(JNIEnv *env, jobject obj, jchar c) {
    CALL(Object, NULL, "getCharBox", "(C)[F", c);
}

JNIEXPORT jfloat JNICALL FN(getCharWidth)(JNIEnv *env, jobject obj, jchar c) {
    CALL(Float, 0, "getCharWidth", "(C)F", c);
}

JNIEXPORT jfloat JNICALL FN(getCharHeight)(JNIEnv *env, jobject obj, jchar c) {
    CALL(Float, 0, "getCharHeight", "(C)F", c);
}

JNIEXPORT jfloat JNICALL FN(getStringWidth)(JNIEnv *env, jobject obj, jstring text) {
    CALL(Float, 0, "getStringWidth", "(Ljava/lang/String;)F", text);
}

JNIEXPORT void JNICALL FN(releaseSImage)(JNIEnv *env, jobject obj, jint index) {
    CALL_VOID("releaseSImage", "(I)V", index);
}

JNIEXPORT jint JNICALL FN(getTrimStringNum)(JNIEnv *env, jobject obj, jstring text, jfloat width) {
    CALL(Int, 0, "getTrimStringNum", "(Ljava/lang/String;F)I", text, (jdouble) width);
}
