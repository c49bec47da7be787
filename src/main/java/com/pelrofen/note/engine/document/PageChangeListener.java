/*
 * Receives current-page changes from Document: old index, new index, total pages.
 */
package com.pelrofen.note.engine.document;

public interface PageChangeListener {

	void onPageChanged(int oldPageIndex, int currentPageIndex, int totalPageCount);

}
