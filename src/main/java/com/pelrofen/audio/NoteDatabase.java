/*
 * Maps note Documents to the notes and pages tables of the content provider and removes the files
 * that belong to notes and pages. A note row keeps its directory in _data and the first page's
 * scaled size as "width,height" in other_1. It also has a modified flag in other_2, which
 * queryPendingNotes selects on, and a delete flag in other_4 with a file path in other_3. Page
 * rows point at their note through note_id. Inserts and updates write the note row first and then
 * one row per page, so the note id is known before any page is added.
 */
package com.pelrofen.audio;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.pelrofen.note.engine.NoteUtils2;
import com.pelrofen.note.engine.document.Document;
import com.pelrofen.note.engine.document.Page;
import com.pelrofen.note.engine.storage.NoteFileStore;
import com.pelrofen.notes.provider.NotesTable;
import com.pelrofen.notes.provider.PagesTable;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class NoteDatabase {
    public static Uri insertNote(Context context, Document document) {
	if (context == null || document == null)
	    return null;

	ContentValues values = new ContentValues();
	values.put("cover_id", document.getDataVersion());
	values.put("title", document.getTitle());
	values.put("_data", document.getDirectory());
	values.put("created_time", document.getCreationTime());
	if (document.isModified()) {
	    values.put("other_2", 1);
	}
	if (document.getPageCount() > 0) {
	    // use first page.
	    Page page = document.getPage(0);
	    values.put("other_1", "" + page.getScaledWidth() + ","
		    + page.getScaledHeight());
	}
	Uri resultUri = context.getContentResolver().insert(
		NotesTable.notesUri, values);
	// The last path segment of the returned URI is parsed as the new note id, which every page row
	// then gets as note_id.
	long noteId = Long.parseLong(resultUri.getLastPathSegment());
	Iterator<Page> pageIterator = document.getPages().iterator();
	while (pageIterator.hasNext()) {
	    insertPage(context, pageIterator.next(), noteId);
	}
	return resultUri;
    }

    public static Uri insertPage(Context context, Page page, long noteId) {
	if (page == null || context == null)
	    return null;

	ContentValues values = new ContentValues();
	values.put("_data", page.getStoragePath());
	values.put("note_id", noteId);
	values.put("thumb_uri", page.getThumbnailPath());
	values.put("image_uri", page.getPreviewPath());
	values.put("mark", page.isMarked());
	// Only a non-empty attachment is written, so audio_uri stays unset for pages without one.
	String audioUri = page.getTextAttachment();
	if (!TextUtils.isEmpty(audioUri)) {
	    values.put("audio_uri", audioUri);
	}
	Uri resultUri = context.getContentResolver().insert(
		PagesTable.pagesUri, values);
	return resultUri;
    }

    public static Uri updateNote(Context context, Document doc, long noteId) {
	if (context == null || doc == null) {
	    return null;
	}
	Uri noteUri = ContentUris.withAppendedId(NotesTable.notesUri, noteId);
	// Without pending pages nothing is written and only the note URI is returned. With them, pages
	// are replaced wholesale: every page row of the note is deleted and each current page is
	// inserted again, so page ids change on every such update.
	if (doc.hasPendingPages()) {
	    context.getContentResolver().delete(
		    ContentUris.withAppendedId(PagesTable.pagesOfNoteUri,
			    noteId), null, null);

	    ContentValues noteValues = new ContentValues();
	    noteValues.put("cover_id", doc.getDataVersion());
	    noteValues.put("title", doc.getTitle());
	    noteValues.put("_data", doc.getDirectory());
	    noteValues.put("created_time", doc.getCreationTime());
	    noteValues.put("modified_time", doc.getModificationTime());
	    // Writing 0 here also clears a delete flag set by setDeleteFlag.
	    noteValues.put("other_4", 0);
	    if (doc.getPageCount() > 0) {
		// use first page.
		Page page = doc.getPage(0);
		noteValues.put("other_1", "" + page.getScaledWidth()
			+ "," + page.getScaledHeight());
	    }
	    context.getContentResolver().update(noteUri, noteValues, null, null);

	    Iterator<Page> pageIterator = doc.getPages().iterator();
	    while (pageIterator.hasNext()) {
		insertPage(context, pageIterator.next(), noteId);
	    }
	}
	return noteUri;
    }

    public static boolean deleteNote(Context context, long noteId) {
	if (context == null || noteId < 1) {
	    return false;
	}
	String notePath = null;
	Cursor cursor = queryNote(context, noteId, new String[] {
		"_data", "other_4",
		"other_3" });
	if (cursor != null) {
	    if (cursor.getCount() == 1) {
		cursor.moveToFirst();
		notePath = cursor.getString(0);
		long flag = cursor.getLong(1);
		String flagPath = cursor.getString(2);
		// A set delete flag means the file recorded in other_3 is removed before the row.
		if (flag > 0 && flagPath != null) {
		    File file = new File(flagPath);
		    file.delete();
		}
	    }
	    cursor.close();
	}
	int deleteCount = context.getContentResolver().delete(
		ContentUris.withAppendedId(NotesTable.notesUri, noteId), null,
		null);

	// delete files
	if (notePath != null) {
	    // The directory is removed after the row delete, and only when the query found exactly one
	    // row; the method returns true only if exactly one row was deleted.
	    CommonUtil.deleteDir(NoteFileStore.getNoteDir(notePath));
	}

	return deleteCount == 1;
    }

    public static boolean deletePage(Context context, long pageId) {
	if (context == null || pageId < 1) {
	    return false;
	} else {
	    int deleteCount = context.getContentResolver().delete(
		    ContentUris.withAppendedId(PagesTable.pagesUri, pageId),
		    null, null);
	    return deleteCount == 1;
	}
    }

    /**
     * Deletes a page of a note with its files, as the view screen and the page manager do.
     */
    public static void deletePageAndFiles(Context context, long noteId, String notePath, long pageId) {
	// Deletes each of the page's files that exists as a regular file: the stored image, thumbnail
	// and preview under the note directory, the audio file in the resource directory, and the
	// cached copy named after the image. The combined result is only logged.
	Cursor cursor = context.getContentResolver().query(
		ContentUris.withAppendedId(PagesTable.pagesUri, pageId),
		new String[] { "_data", "thumb_uri", "image_uri", "audio_uri" }, null, null, null);
	if (cursor != null && cursor.moveToFirst()) {
	    String noteDir = NoteFileStore.getNoteDir(notePath);
	    boolean success = true;
	    String imageFile = noteDir + cursor.getString(0);
	    String[] fileList = {
		    imageFile,
		    noteDir + cursor.getString(1),
		    noteDir + cursor.getString(2),
		    NoteFileStore.getResourceDir(notePath) + "/" + cursor.getString(3),
		    NoteFileStore.getCacheDir(notePath) + "/" + (new File(imageFile)).getName(),
	    };
	    for (String filePath : fileList) {
		File file = new File(filePath);
		if (file.exists() && file.isFile()) {
		    // Using &= keeps success false once any single delete fails.
		    success &= file.delete();
		}
	    }
	    CommonUtil.logInfo("NoteDatabase",
		    "delete all page files " + (success ? "succeed" : "failed"));
	}
	if (cursor != null) {
	    cursor.close();
	}
	deletePage(context, pageId);
	// Runs even when no page row was found, so the note's delete flag is cleared and modified_time
	// updated either way.
	setDeleteFlag(context, noteId, false, null);
    }

    public static Cursor queryNote(Context context, long noteId,
	    String[] projection) {
	if (context == null || noteId < 1)
	    return null;
	else
	    return context.getContentResolver().query(
		    ContentUris.withAppendedId(NotesTable.notesUri, noteId),
		    projection, null, null, null);
    }

    /**
     * Runs the deletion on a new, unmanaged thread; the caller gets no signal when it finishes.
     */
    public static void deleteNotesAsync(Context context, List<Long> noteIds) {
	new Thread(new NoteDeleteTask(context, noteIds)).start();
    }

    public static Cursor queryNotes(Context context, List<Long> ids,
	    String[] projection) {
	return queryNotesSorted(context, ids, projection, null);
    }

    public static int[] getPageSize(Context context, long noteId) {
	Cursor cursor = queryNote(context, noteId,
		new String[] { "other_1" });
	if (cursor != null) {
	    if (cursor.moveToNext()) {
		String sizeStr = cursor.getString(0);
		if (sizeStr != null) {
		    // A stored "1200,1600" yields {1200, 1600}; null comes back when the note, the row or
		    // the value is missing.
		    String sizes[] = sizeStr.split(",");
		    cursor.close();
		    return new int[] { Integer.valueOf(sizes[0]),
			    Integer.valueOf(sizes[1]) };
		}
	    }
	    cursor.close();
	}
	return null;
    }

    public static Cursor queryNotesSorted(Context context, List<Long> ids,
	    String[] projection, String sortOrder) {
	if (context != null && ids != null && ids.size() >= 1) {
	    // List.toString gives "[3, 7, 12]", which is rewritten to "(3,7,12)" to build the clause
	    // _id in (3,7,12); a null or empty list returns null instead of a cursor.
	    String idString = ids.toString();
	    return context.getContentResolver().query(
		    NotesTable.notesUri,
		    projection,
		    "_id in "
			    + idString.replace("[", "(").replace("]", ")")
				    .replace(" ", ""), null, sortOrder);
	}
	return null;
    }

    public static boolean isTitleAvailable(Context context, String title) {
	if (context == null || TextUtils.isEmpty(title)) {
	    return false;
	}
	Cursor cursor = context.getContentResolver().query(NotesTable.notesUri,
		new String[] { "_id", "title" },
		"title = ?", new String[] { title }, null);
	if (cursor != null) {
	    // A title is available only when no note has exactly that title; an empty title or a
	    // failed query counts as unavailable.
	    boolean available = cursor.getCount() == 0;
	    cursor.close();
	    return available;
	}
	return false;
    }

    public static void setDeleteFlag(Context context, long noteId,
	    boolean deleted, String filePath) {
	// An id of -1 skips the update; other ids are passed through without a range check.
	if ((context != null) && (noteId != -1)) {
	    ContentValues values = new ContentValues();
	    // Setting the flag records the path in other_3; clearing it leaves other_3 as it is and
	    // stamps modified_time instead.
	    if (deleted) {
		values.put("other_4", Integer.valueOf(1));
		values.put("other_3", filePath);
	    } else {
		values.put("other_4", Integer.valueOf(0));
		values.put("modified_time",
			Long.valueOf(System.currentTimeMillis()));
	    }
	    context.getContentResolver().update(
		    ContentUris.withAppendedId(NotesTable.notesUri, noteId),
		    values, null, null);
	}
    }

    public static String generateUniqueTitle(Context context, String title) {
	if (context == null || TextUtils.isEmpty(title)) {
	    return null;
	}
	Cursor cursor = context.getContentResolver().query(NotesTable.notesUri,
		new String[] { "title" },
		"title LIKE ?", new String[] { title + "%" }, null);
	if (cursor == null || cursor.getCount() < 1) {
	    if (cursor != null)
		cursor.close();
	    return title;
	}

	List<Integer> suffixList = new ArrayList<Integer>();
	boolean match = false;
	while (cursor.moveToNext()) {
	    String otherTitle = cursor.getString(0);
	    if (otherTitle.equals(title)) {
		match = true;
	    }
	    int start = otherTitle.indexOf(title) + title.length();
	    try {
		suffixList
			.add(Integer.parseInt(otherTitle.substring(start,
				otherTitle.length())));
	    } catch (NumberFormatException e) {
		// ignore invalid
	    }
	}
	cursor.close();
	if (match) {
	    int suffix = 1;
	    while (suffixList.contains(suffix)) {
		suffix++;
	    }
	    return title + suffix;
	} else {
	    return title;
	}
    }

    /**
     * Writes cover, title and modified_time to the note row, and the same values under the keys
     * cover, title and modification-date to the note's own params through NoteUtils2.
     * resetPendingFlag also clears other_4. notePath is null when no row is found.
     */
    public static void updateNoteCover(Context context, long noteId,
	    int coverId, String title, boolean resetPendingFlag)
	    throws java.io.IOException, org.xmlpull.v1.XmlPullParserException {
	if (context == null || noteId < 1) {
	    return;
	}
	String notePath = null;
	Cursor cursor = queryNote(context, noteId,
		new String[] { "_data" });
	if (cursor != null) {
	    if (cursor.moveToFirst()) {
		notePath = cursor.getString(0);
	    }
	    cursor.close();
	}
	ContentValues values = new ContentValues();
	HashMap<String, Object> changedParams = new HashMap<String, Object>();
	values.put("cover_id", coverId);
	changedParams.put("cover", coverId);
	values.put("title", title);
	changedParams.put("title", title);
	long now = System.currentTimeMillis();
	values.put("modified_time", now);
	changedParams.put("modification-date", now);
	if (resetPendingFlag) {
	    values.put("other_4", 0);
	}
	context.getContentResolver().update(
		ContentUris.withAppendedId(NotesTable.notesUri, noteId), values,
		null, null);
	NoteUtils2.putNoteParams(notePath, changedParams);
    }

    /**
     * Only mark goes to the page row; the page index is written only to the note params, under the
     * key page.
     */
    public static void updatePageInfo(Context context, long pageId,
	    int pageIndex, String notePath, boolean mark) {
	if (context == null || pageId < 1) {
	    return;
	}
	ContentValues values = new ContentValues();
	HashMap<String, Object> changedParams = new HashMap<String, Object>();
	changedParams.put("page", pageIndex);
	values.put("mark", mark);
	changedParams.put("mark", mark);
	context.getContentResolver().update(
		ContentUris.withAppendedId(PagesTable.pagesUri, pageId), values,
		null, null);
	NoteUtils2.putNoteParams(notePath, changedParams);
    }

    /**
     * Returns all columns of the notes whose other_2 is positive, the value insertNote sets for
     * modified documents.
     */
    public static Cursor queryPendingNotes(Context context) {
	if (context == null) {
	    return null;
	}
	return context.getContentResolver().query(NotesTable.notesUri, null,
		"other_2> 0", null, null);
    }
}
