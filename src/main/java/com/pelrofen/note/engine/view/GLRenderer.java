package com.pelrofen.note.engine.view;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The GL view's renderer: a new surface size sets the ink canvas up, and each frame first runs
 * the tasks queued for the GL thread, then draws the ink.
 */
class GLRenderer implements GLSurfaceView.Renderer {
    final GLDrawView view;

    GLRenderer(GLDrawView view) {
        this.view = view;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // The new size reaches the ink canvas through the task queue.
        view.queueResize(width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // Queued tasks all run before the ink is drawn, so this frame shows their changes. The
        // loop ends only once the queue is empty.
        for (Runnable task; (task = view.pendingTasks.poll()) != null;) {
            task.run();
        }
        view.inkCanvas.drawFrame();
    }
}
