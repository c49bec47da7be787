/*
 * Loads bitmaps for views on a background HandlerThread and keeps them in a size-bounded LRU
 * memory cache keyed by K. display either binds a cached bitmap at once, or binds a placeholder,
 * tags the view with a new BitmapLoadTask and queues it. The worker thread drains the queue by
 * calling each task's load, then posts the task to the main looper, where deliver binds the
 * result. Both handlers share this handleMessage, so the thread that runs a case depends on which
 * handler sent it. The thread and handlers are created lazily by the first queued load.
 */
package com.pelrofen.audio;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.support.v4.util.LruCache;
import android.view.View;

import com.hosecar.trainsimulate.R;

import java.util.concurrent.ConcurrentLinkedQueue;

public class BitmapCacheLoader<K, T> extends HandlerThread implements
	Handler.Callback {
    private Handler mainHandler;
    private Handler workerHandler;
    private boolean scheduled;
    private boolean paused = false;
    /**
     * The caller of display and the worker thread both touch this queue, hence a concurrent queue;
     * a view's earlier task is removed from it when the view is shown again.
     */
    private final ConcurrentLinkedQueue pendingTasks = new ConcurrentLinkedQueue();
    private int cacheSize;
    private LruCache<K, Bitmap> memoryCache;

    public BitmapCacheLoader(int bitmapCacheSize) {
	super("BitmapCacheLoader", Process.THREAD_PRIORITY_BACKGROUND);
	cacheSize = bitmapCacheSize;
    }

    final void putBitmap(K key, Bitmap bitmap) {
	if (bitmap != null) {
	    if (memoryCache == null) {
		// The cache is created lazily on the first non-null bitmap, so removeBitmap and clearAll
		// do nothing before that.
		memoryCache = new BitmapLruCache(this, cacheSize);
	    }
	    memoryCache.put(key, bitmap);
	}
    }

    public void removeBitmap(K key) {
	if (memoryCache != null) {
	    memoryCache.remove(key);
	}
    }

    public void clearAll() {
	if (memoryCache != null) {
	    memoryCache.evictAll();
	}
	if (!pendingTasks.isEmpty()) {
	    pendingTasks.clear();
	}
    }

    public void display(final K key, View view, T param,
	    BitmapLoadCallback<T> loadCallback) {
	if (view != null && key != null) {
	    // The tag holds the view's last queued task; cancelling it keeps a reused view from later
	    // receiving the bitmap of its previous key.
	    Object tag = view.getTag(R.id.note_page);
	    if (tag != null && tag instanceof BitmapLoadTask) {
		BitmapLoadTask task = (BitmapLoadTask) tag;
		task.cancel();
		pendingTasks.remove(task);
	    }
	    Bitmap bitmap = null;
	    if (memoryCache != null) {
		bitmap = memoryCache.get(key);
	    }
	    if (bitmap != null) {
		loadCallback.bindBitmap(bitmap, view);
		view.setTag(R.id.note_page, null);
	    } else {
		if (loadCallback != null) {
		    loadCallback.bindDefault(view);
		    BitmapLoadTask loadTask = new BitmapLoadTask(this, key,
			    view, param, loadCallback);
		    view.setTag(R.id.note_page, loadTask);
		    pendingTasks.add(loadTask);
		    scheduleLoad();
		}
	    }
	}
    }

    private void scheduleLoad() {
	// The flag folds repeated calls into one queued drain message until the worker clears it after
	// draining.
	if (!scheduled) {
	    scheduled = true;
	    initHandlers();
	    workerHandler.sendEmptyMessage(MSG_PROCESS_QUEUE);
	}
    }

    private void initHandlers() {
	if (workerHandler == null) {
	    // start must come before getLooper, which waits until the new thread's looper exists.
	    start();
	    paused = false;
	    workerHandler = new Handler(getLooper(), this);
	    mainHandler = new Handler(Looper.getMainLooper(), this);
	}
    }

    @Override
    public boolean handleMessage(Message msg) {
	boolean handled = false;
	switch (msg.what) {
	case MSG_PROCESS_QUEUE:
	    processQueue();
	    scheduled = false;
	    // This follow-up message picks up tasks added during the drain and schedules another pass
	    // if any remain.
	    workerHandler.sendEmptyMessage(MSG_PROCESS_UNFINISHED);
	    handled = true;
	    break;
	case MSG_DISPATCH_COMPLETE:
	    if (!paused) {
		Object obj = msg.obj;
		if (obj instanceof BitmapLoadTask) {
		    BitmapLoadTask loadTask = (BitmapLoadTask) obj;
		    loadTask.deliver();
		}
	    }
	    handled = true;
	    break;
	case MSG_QUIT:
	    quit();
	    if (memoryCache != null) {
		memoryCache.evictAll();
	    }
	    pendingTasks.clear();
	    workerHandler.removeMessages(MSG_PROCESS_UNFINISHED);
	    workerHandler = null;
	    mainHandler = null;
	    handled = true;
	    break;
	case MSG_PROCESS_UNFINISHED:
	    if (!pendingTasks.isEmpty() && !paused) {
		scheduleLoad();
	    }
	    handled = true;
	    break;
	}
	return handled;
    }

    private void processQueue() {
	BitmapLoadTask task = (BitmapLoadTask) pendingTasks.poll();
	while (task != null && !paused) {
	    task.load();
	    // Each finished task goes to the main looper, so binding runs on the UI thread while the
	    // worker keeps loading.
	    Message msg = mainHandler.obtainMessage(MSG_DISPATCH_COMPLETE, task);
	    mainHandler.sendMessage(msg);
	    task = (BitmapLoadTask) pendingTasks.poll();
	}
    }

    private final static int MSG_PROCESS_QUEUE = 1;
    private final static int MSG_DISPATCH_COMPLETE = 2;
    private final static int MSG_PROCESS_UNFINISHED = 3;
    private final static int MSG_QUIT = 4;
}
