/*
 * Implements NoteDao on a Room database, with hand-bound SQLite statements on the note table. The
 * constructor prepares insert, delete and update adapters that bind an ImageRecord's seven fields,
 * or only its id for delete, to numbered placeholders. insertNotes, updateNotes and deleteNotes
 * each run their adapter over every passed record inside one transaction. getNotesByCategory binds
 * the category id once and returns a Flowable that Room re-runs whenever the note table changes,
 * mapping each row back into an ImageRecord.
 */
package com.fensatro.hdclass.student.database.dao;

import android.database.Cursor;
import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.RxRoom;

import com.fensatro.hdclass.student.database.entity.ImageRecord;

import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class NoteDaoImpl implements NoteDao {
  /**
   * Database handle shared by the transactions, the query and all three adapters.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfImageRecord;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfImageRecord;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfImageRecord;

  public NoteDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    // nullif(?, 0) sends NULL in place of an id of 0, leaving the key for the database to fill in.
    // The columns are bound in the order id, name, pic_url, thumbnail_url, category_id,
    // category_name, type.
    this.__insertionAdapterOfImageRecord = new EntityInsertionAdapter<ImageRecord>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `note`(`id`,`name`,`pic_url`,`thumbnail_url`,`category_id`,`category_name`,`type`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ImageRecord value) {
        stmt.bindLong(1, value.getId());
        // Null strings go in as SQL NULL, since bindString rejects null. category_id and type are
        // ints, so they are always bound as numbers.
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getPicUrl() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getPicUrl());
        }
        if (value.getThumbnailUrl() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getThumbnailUrl());
        }
        stmt.bindLong(5, value.getCategoryId());
        if (value.getCategoryName() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getCategoryName());
        }
        stmt.bindLong(7, value.getType());
      }
    };
    this.__deletionAdapterOfImageRecord = new EntityDeletionOrUpdateAdapter<ImageRecord>(__db) {
      @Override
      public String createQuery() {
        // Matches on id alone, so only the record's id has to be right for deleteNotes.
        return "DELETE FROM `note` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ImageRecord value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfImageRecord = new EntityDeletionOrUpdateAdapter<ImageRecord>(__db) {
      @Override
      public String createQuery() {
        // SET and WHERE both take the record's id, so the key stays the same while every other
        // column is replaced with the object's values, nulls included.
        return "UPDATE OR ABORT `note` SET `id` = ?,`name` = ?,`pic_url` = ?,`thumbnail_url` = ?,`category_id` = ?,`category_name` = ?,`type` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ImageRecord value) {
        stmt.bindLong(1, value.getId());
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getPicUrl() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getPicUrl());
        }
        if (value.getThumbnailUrl() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getThumbnailUrl());
        }
        stmt.bindLong(5, value.getCategoryId());
        if (value.getCategoryName() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getCategoryName());
        }
        stmt.bindLong(7, value.getType());
        // Placeholder 8 feeds the WHERE clause and selects the row to change.
        stmt.bindLong(8, value.getId());
      }
    };
  }

  @Override
  public Flowable<List<ImageRecord>> getNotesByCategory(int categoryId) {
    // Rows come back newest id first.
    final String _sql = "SELECT * FROM note WHERE category_id = ? ORDER BY id DESC";
    // Bound once when the Flowable is built, so every re-query reuses the same category id.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, categoryId);
    // Only the note table is watched, so changes to note_category alone do not produce a new list.
    return RxRoom.createFlowable(__db, new String[]{"note"}, new Callable<List<ImageRecord>>() {
      @Override
      public List<ImageRecord> call() throws Exception {
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
          final int _cursorIndexOfPicUrl = _cursor.getColumnIndexOrThrow("pic_url");
          final int _cursorIndexOfThumbnailUrl = _cursor.getColumnIndexOrThrow("thumbnail_url");
          final int _cursorIndexOfCategoryId = _cursor.getColumnIndexOrThrow("category_id");
          final int _cursorIndexOfCategoryName = _cursor.getColumnIndexOrThrow("category_name");
          final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
          // Presized to the row count; a category with no notes gives an empty list.
          final List<ImageRecord> _result = new ArrayList<ImageRecord>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final ImageRecord _item;
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final String _tmpPicUrl;
            _tmpPicUrl = _cursor.getString(_cursorIndexOfPicUrl);
            final String _tmpThumbnailUrl;
            _tmpThumbnailUrl = _cursor.getString(_cursorIndexOfThumbnailUrl);
            final int _tmpCategoryId;
            _tmpCategoryId = _cursor.getInt(_cursorIndexOfCategoryId);
            final String _tmpCategoryName;
            _tmpCategoryName = _cursor.getString(_cursorIndexOfCategoryName);
            final int _tmpType;
            _tmpType = _cursor.getInt(_cursorIndexOfType);
            // The cursor values are passed in the order of ImageRecord's seven-argument
            // constructor; that order has to stay in step with the entity.
            _item = new ImageRecord(_tmpId,_tmpName,_tmpPicUrl,_tmpThumbnailUrl,_tmpCategoryId,_tmpCategoryName,_tmpType);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The pooled statement is released only when the callable is garbage-collected, since each
        // re-query reuses it.
        _statement.release();
      }
    });
  }

  @Override
  public void insertNotes(ImageRecord... irs) {
    // One transaction per call. An exception from any insert skips setTransactionSuccessful, so
    // endTransaction rolls back every record in the call.
    __db.beginTransaction();
    try {
      __insertionAdapterOfImageRecord.insert(irs);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateNotes(ImageRecord... irs) {
    __db.beginTransaction();
    try {
      // Each record is updated through its id; records with no matching row are skipped, and the
      // rest still commit.
      __updateAdapterOfImageRecord.handleMultiple(irs);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteNotes(ImageRecord... irs) {
    __db.beginTransaction();
    try {
      // Only rows are deleted here; DatabaseRx.deleteNote removes the image files itself before
      // calling this.
      __deletionAdapterOfImageRecord.handleMultiple(irs);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
