package com.pelrofen.notes.fragment;

/**
 * Reports the end of editing, and a saved page's note id, path and index.
 */
public interface EditNoteCallback {
    /*
     *编辑结束的回掉
     */
    void onFinishEdit();

    /**
     * 当前页已经被保存的回调
     */
    void onNoteSaved(long id, String path, int pageIndex);

}
