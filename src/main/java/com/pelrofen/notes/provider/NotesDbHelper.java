/*
 * Creates the notes database at schema version 1, with a notes table, a pages table that points to
 * notes through note_id, two indexes on notes, and two triggers. One trigger deletes a note's
 * pages when the note is deleted. The other fills in each new page's order value.
 */
package com.pelrofen.notes.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelrofen.audio.CommonUtil;

public class NotesDbHelper extends SQLiteOpenHelper {
    Context context;

    NotesDbHelper(Context context) {
        super(context, "notes.db", null, 1);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // title is NOT NULL, so any insert into notes without a title fails.
        db.execSQL("CREATE TABLE IF NOT EXISTS notes (_id INTEGER PRIMARY KEY AUTOINCREMENT,_data TEXT ,created_time INTEGER,modified_time INTEGER,cover_id INTEGER,title TEXT NOT NULL,other_1 TEXT,other_2 INTEGER,other_3 TEXT,other_4 INTEGER);");
        db.execSQL("CREATE TABLE IF NOT EXISTS pages (_id INTEGER PRIMARY KEY AUTOINCREMENT,note_id INTEGER REFERENCES notes(_id),_data TEXT,order_stub INTEGER,mark INTEGER DEFAULT 0,thumb_uri TEXT,image_uri TEXT,audio_uri TEXT,other_1 TEXT,other_2 INTEGER,other_3 TEXT,other_4 INTEGER);");
        db.execSQL("CREATE INDEX IF NOT EXISTS modified_time_index on notes(modified_time);");
        db.execSQL("CREATE INDEX IF NOT EXISTS title_index on notes(title);");
        db.execSQL("CREATE TRIGGER IF NOT EXISTS pages_cleanup DELETE ON notes BEGIN DELETE FROM pages WHERE note_id = old._id;END");
        // After each page insert, order_stub is set to the row's own _id, which replaces any value
        // the insert supplied. Because _id uses AUTOINCREMENT, later pages get larger values.
        db.execSQL("CREATE TRIGGER IF NOT EXISTS page_order_auto AFTER INSERT ON pages FOR EACH ROW BEGIN UPDATE pages SET order_stub = _id WHERE _id = new._id;END");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // SQLiteOpenHelper calls this when the stored version is lower than the 1 given above.
        // Here it only writes a warning and runs no SQL.
        CommonUtil.logWarn("NoteProvider", "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
    }
}
