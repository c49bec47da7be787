/*
 * Exports the notes checked in the grid to PDF files on a background thread and then offers them
 * for sharing. It queries all pages of those notes, ordered by note id and page order. It then
 * walks the notes in id order while advancing one shared page cursor, and collects one PDF path
 * per note. A progress dialog is shown before the work, advanced through ExportProgressRunnable,
 * and dismissed before the share intent is built.
 */
package com.pelrofen.notes.fragment;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;

import com.hosecar.trainsimulate.R;
import com.pelrofen.audio.CommonUtil;
import com.pelrofen.audio.NoteDatabase;
import com.pelrofen.note.engine.storage.NoteFileStore;
import com.pelrofen.notes.provider.PagesTable;
import com.pelrofen.pdfengine.PDF_Util;
import com.pelrofen.pdfengine.PageSize;

import java.util.ArrayList;
import java.util.List;

class ExportPdfTask extends AsyncTask<Void, Integer, Boolean> {
    final NoteGridFragment fragment;

    /**
     * Holds one path per note in note order. It is filled in doInBackground and read in sharePdfs.
     */
    List<String> exportedPaths;
    ProgressDialog progressDialog;
    /**
     * Counts the progress callbacks so far; ExportProgressRunnable raises it.
     */
    int progress;
    /**
     * Holds the number of page rows found, and serves as the divisor for the progress percent.
     */
    int noteCount;

    ExportPdfTask(final NoteGridFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Handed to the PDF exporter for each note; each call advances progress by one.
     */
    Runnable progressListener = new ExportProgressRunnable(this);

    @Override
    protected Boolean doInBackground(final Void... voids) {
        boolean success = false;
        List<Long> noteIds = fragment.adapter.getCheckedIds();
        // Turns the list's string form into an SQL IN list, so [3, 7, 12] becomes (3,7,12).
        String noteIdStr = noteIds.toString();
        noteIdStr = noteIdStr.replace("[", "(");
        noteIdStr = noteIdStr.replace("]", ")");
        noteIdStr = noteIdStr.replace(" ", "");
        String selection = "note_id in " + noteIdStr;
        // Pages come ordered by note id and then order_stub, and notes are sorted by _id. Each
        // note's pages therefore form one run of rows that the note loop consumes in turn.
        final Cursor pageCursor = fragment.getActivity().getContentResolver().query(
                PagesTable.pagesUri,
                new String[] {
                        "_id",
                        "image_uri",
                        "note_id"
                },
                selection,
                null,
                "note_id,order_stub");
        // A null page cursor ends the task with false before the notes are queried.
        if (pageCursor == null) {
            return false;
        } else {
            noteCount = pageCursor.getCount();
        }
        Cursor noteCursor = NoteDatabase.queryNotesSorted(
                fragment.getActivity(),
                noteIds,
                new String[] {
                        "_id",
                        "title",
                        "_data",
                        "other_4",
                        "other_3"
                },
                "_id");
        exportedPaths = new ArrayList<String>();
        List<String> pathList = new ArrayList<String>();
        if (noteCursor != null) {
            while (noteCursor.moveToNext()) {
                long noteId;
                // A note with a positive other_4 is not exported again. Its page rows are skipped
                // and the path stored in other_3 is reported as exported.
                if (noteCursor.getLong(3) > 0) {
                    noteId = noteCursor.getLong(0);
                    // Reads past this note's page rows. On the first row of another note, the
                    // cursor steps back one so the next note starts there.
                    while (pageCursor.moveToNext()) {
                        long noteId2 = pageCursor.getLong(2);
                        if (noteId2 != noteId) {
                            // move cursor back to same position
                            pageCursor.moveToPrevious();
                            break;
                        }
                    }
                    exportedPaths.add(noteCursor.getString(4));
                    success = true;
                    continue;
                }
                pathList.clear();
                noteId = noteCursor.getLong(0);
                String noteTitle = noteCursor.getString(1);
                String notePath = NoteFileStore.getNoteDir(noteCursor.getString(2));
                while (pageCursor.moveToNext()) {
                    long noteId2 = pageCursor.getLong(2);
                    if (noteId2 != noteId) {
                        // move cursor back to same position
                        pageCursor.moveToPrevious();
                        break;
                    }
                    String imagePath = pageCursor.getString(1);
                    pathList.add(notePath + imagePath);
                }
                // Each note gets its own PDF path from its id and title. The path is added before
                // the export runs, so it stays in the list even if that export fails.
                String pdfPath = PDF_Util.createPdfPath(fragment.getActivity(), noteId, noteTitle);
                exportedPaths.add(pdfPath);
                boolean ret = PDF_Util.exportPages2Pdf(
                        pathList, pdfPath, PageSize.A4, false, false, null, progressListener);
                // The task succeeds if any note either exported now or had been exported already.
                // A successful export calls setDeleteFlag with true and the PDF path.
                success = success || ret;
                if (ret) {
                    NoteDatabase.setDeleteFlag(fragment.getActivity(), noteId, true, pdfPath);
                }
            }
            CommonUtil.logInfo("NoteGridFragment", "export " + noteCount + " note to pdf " +
                    (success ? "success" : "failed"));
            noteCursor.close();
        }
        pageCursor.close();
        return success;
    }

    /**
     * Lets the progress runnable reach publishProgress, which is protected in AsyncTask.
     */
    void reportProgress(final Integer... values) {
        publishProgress(values);
    }

    @Override
    protected void onPreExecute() {
        progressDialog = new ProgressDialog(fragment.getActivity());
        // Not cancelable, so the dialog stays until the export ends.
        progressDialog.setCancelable(false);
        progressDialog.setMax(100);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.show();
    }

    @Override
    protected void onProgressUpdate(final Integer... values) {
        // Ignores the published values and takes the percent from the shared counter: 6 calls over
        // 24 pages gives 25.
        int percent = progress * 100 / noteCount;
        progressDialog.setProgress(percent);
    }

    @Override
    protected void onPostExecute(final Boolean success) {
        sharePdfs(success);
    }

    protected void sharePdfs(Boolean success) {
        progressDialog.dismiss();
        // Nothing is shared when no note succeeded.
        if (success) {
            Intent shareIntent = new Intent();
            // A single file goes out with ACTION_SEND and one stream Uri; several files go as a
            // Uri list with ACTION_SEND_MULTIPLE.
            if (exportedPaths.size() == 1) {
                Uri shareUri = Uri.parse("file://" + exportedPaths.get(0));
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType("application/pdf");
                shareIntent.putExtra(Intent.EXTRA_TEXT,
                        fragment.getString(R.string.a_msg_share_text,
                                exportedPaths.size()));
                shareIntent.putExtra(Intent.EXTRA_STREAM, shareUri);
            } else {
                ArrayList<Uri> shareUris = new ArrayList<Uri>();
                for (String path : exportedPaths) {
                    shareUris.add(Uri.parse("file://" + path));
                }
                shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
                shareIntent.setType("application/pdf");
                shareIntent.putExtra(Intent.EXTRA_TEXT,
                        fragment.getString(R.string.a_msg_share_text,
                                exportedPaths.size()));
                shareIntent.putExtra(Intent.EXTRA_STREAM, shareUris);
            }
            // If no activity can handle the chooser, the failure is only logged.
            try {
                fragment.startActivity(Intent.createChooser(
                        shareIntent,
                        fragment.getString(R.string.a_title_share_pdf)));
            } catch (ActivityNotFoundException e) {
                CommonUtil.logWarn("NoteGridFragment", e.getMessage());
            }
        }
    }
}
