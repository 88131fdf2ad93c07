/*
 * Room data access for the wquestion table, mapping each NotebookRecord to one row. The three
 * statement adapters are built once in the constructor, and insert and update share bindRecord for
 * columns 1 to 7. Each write method runs its adapter inside a transaction, so a batch is applied
 * completely or not at all. The category query returns a Flowable that Room runs again whenever
 * wquestion changes, and it emits the new list each time.
 */
package com.fensatro.hdclass.student.database.dao;

import android.database.Cursor;
import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.RxRoom;

import com.fensatro.hdclass.student.database.entity.NotebookRecord;

import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class QuestionDaoImpl implements QuestionDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfNotebookRecord;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfNotebookRecord;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfNotebookRecord;

  public QuestionDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfNotebookRecord = new EntityInsertionAdapter<NotebookRecord>(__db) {
      @Override
      public String createQuery() {
        // nullif sends an id of 0 as NULL, so the table's own key handling applies, while any
        // other id is inserted as given. OR ABORT makes a conflicting row fail the statement, and
        // through the transaction it fails the whole batch.
        return "INSERT OR ABORT INTO `wquestion`(`id`,`name`,`pic_url`,`thumbnail_url`,`category_id`,`category_name`,`type`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, NotebookRecord value) {
        bindRecord(stmt, value);
      }
    };
    this.__deletionAdapterOfNotebookRecord = new EntityDeletionOrUpdateAdapter<NotebookRecord>(__db) {
      @Override
      public String createQuery() {
        // Only the id is bound, so a record's other fields do not affect which row is deleted.
        return "DELETE FROM `wquestion` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, NotebookRecord value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfNotebookRecord = new EntityDeletionOrUpdateAdapter<NotebookRecord>(__db) {
      @Override
      public String createQuery() {
        // id is also set, to the same value that the WHERE clause matches, so it stays unchanged.
        // A record whose id matches no row updates nothing and raises no error.
        return "UPDATE OR ABORT `wquestion` SET `id` = ?,`name` = ?,`pic_url` = ?,`thumbnail_url` = ?,`category_id` = ?,`category_name` = ?,`type` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, NotebookRecord value) {
        bindRecord(stmt, value);
        // Placeholder 8 is the WHERE id, which comes after the seven SET values.
        stmt.bindLong(8, value.getId());
      }
    };
  }

  /**
   * The statement's bindString does not accept null, so nullable text columns are bound through
   * here.
   */
  private static void bindString(SupportSQLiteStatement stmt, int index, String value) {
    if (value == null) {
      stmt.bindNull(index);
    } else {
      stmt.bindString(index, value);
    }
  }

  /**
   * These indexes must match the column order in the INSERT and UPDATE statements.
   */
  private static void bindRecord(SupportSQLiteStatement stmt, NotebookRecord value) {
    stmt.bindLong(1, value.getId());
    bindString(stmt, 2, value.getName());
    bindString(stmt, 3, value.getPicUrl());
    bindString(stmt, 4, value.getThumbnailUrl());
    stmt.bindLong(5, value.getCategoryId());
    bindString(stmt, 6, value.getCategoryName());
    stmt.bindLong(7, value.getType());
  }

  @Override
  public Flowable<List<NotebookRecord>> getNotebookRecordsByCategory(int categoryId) {
    final String _sql = "SELECT * FROM wquestion WHERE category_id = ? ORDER BY id DESC";
    // The pooled query is released in the callable's finalize, not after one run, because Room
    // runs the same bound statement again on every table change.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindLong(1, categoryId);
    return RxRoom.createFlowable(__db, new String[]{"wquestion"}, new Callable<List<NotebookRecord>>() {
      @Override
      public List<NotebookRecord> call() throws Exception {
        final Cursor _cursor = __db.query(_statement);
        try {
          // An empty result gives an empty list, not null.
          final List<NotebookRecord> _result = new ArrayList<NotebookRecord>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            // Columns are looked up by name, so their order in SELECT * does not matter, but a
            // missing column throws.
            _result.add(new NotebookRecord(_cursor.getInt(_cursor.getColumnIndexOrThrow("id")),
                _cursor.getString(_cursor.getColumnIndexOrThrow("name")),
                _cursor.getString(_cursor.getColumnIndexOrThrow("pic_url")),
                _cursor.getString(_cursor.getColumnIndexOrThrow("thumbnail_url")),
                _cursor.getInt(_cursor.getColumnIndexOrThrow("category_id")),
                _cursor.getString(_cursor.getColumnIndexOrThrow("category_name")),
                _cursor.getInt(_cursor.getColumnIndexOrThrow("type"))));
          }
          return _result;
        } finally {
          // The cursor is closed even if reading a row throws.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public void insertNotebookRecords(NotebookRecord... records) {
    __db.beginTransaction();
    try {
      // If any record fails, setTransactionSuccessful is skipped and endTransaction rolls back the
      // records already inserted.
      __insertionAdapterOfNotebookRecord.insert(records);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateNotebookRecords(NotebookRecord... records) {
    __db.beginTransaction();
    try {
      // Runs the UPDATE once for each record in the same transaction.
      __updateAdapterOfNotebookRecord.handleMultiple(records);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteNotebookRecords(NotebookRecord... records) {
    __db.beginTransaction();
    try {
      __deletionAdapterOfNotebookRecord.handleMultiple(records);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
