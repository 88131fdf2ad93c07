/*
 * Implements NoteCategoryDao on a Room database, with hand-bound SQLite statements on the
 * note_category table. The constructor builds insert, delete and update adapters once; each
 * supplies its SQL text and binds an entity's fields to numbered placeholders, and the write
 * methods run these adapters inside a transaction. findNoteCategory queries on the caller's thread
 * and returns at most one row. getNoteCategories returns a Flowable that Room re-runs whenever
 * note_category changes. Both reads map the columns id, name, user_id and type into NoteCategory
 * through its four-argument constructor.
 */
package com.fensatro.hdclass.student.database.dao;

import android.database.Cursor;
import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.RxRoom;

import com.fensatro.hdclass.student.database.entity.NoteCategory;

import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class NoteCategoryDaoImpl implements NoteCategoryDao {
  /**
   * Database handle shared by the transactions, the queries and all three adapters.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfNoteCategory;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfNoteCategory;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfNoteCategory;

  public NoteCategoryDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    // nullif(?, 0) binds NULL instead of an id of 0, leaving the key for the database to fill in,
    // so a new NoteCategory with id 0 can be inserted. OR ABORT makes a constraint violation
    // throw.
    this.__insertionAdapterOfNoteCategory = new EntityInsertionAdapter<NoteCategory>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `note_category`(`id`,`name`,`user_id`,`type`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, NoteCategory value) {
        stmt.bindLong(1, value.getId());
        // Null strings are bound as SQL NULL, because bindString does not accept null.
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getUserId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getUserId());
        }
        stmt.bindLong(4, value.getType());
      }
    };
    // Deletes match on id only; the other fields of the passed object are ignored.
    this.__deletionAdapterOfNoteCategory = new EntityDeletionOrUpdateAdapter<NoteCategory>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `note_category` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, NoteCategory value) {
        stmt.bindLong(1, value.getId());
      }
    };
    // The id is bound twice, as the new value and in the WHERE clause. The row therefore keeps its
    // key, and a category whose id matches no row changes nothing.
    this.__updateAdapterOfNoteCategory = new EntityDeletionOrUpdateAdapter<NoteCategory>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `note_category` SET `id` = ?,`name` = ?,`user_id` = ?,`type` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, NoteCategory value) {
        stmt.bindLong(1, value.getId());
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getUserId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getUserId());
        }
        stmt.bindLong(4, value.getType());
        stmt.bindLong(5, value.getId());
      }
    };
  }

  @Override
  public NoteCategory findNoteCategory(String userId, String categoryName, int type) {
    // ORDER BY id DESC, together with moveToFirst below, picks the row with the highest id when
    // several share user, name and type.
    final String _sql = "SELECT * FROM note_category WHERE user_id = ? AND name = ? AND type = ? ORDER BY id DESC";
    // acquire takes a pooled query with room for 3 arguments. It is handed back by release in the
    // finally block, after the cursor is closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    // A null userId or categoryName binds NULL. Since user_id = NULL is never true in SQL, such a
    // lookup returns null.
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    _argIndex = 2;
    if (categoryName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, categoryName);
    }
    _argIndex = 3;
    _statement.bindLong(_argIndex, type);
    // Runs synchronously on the calling thread; DatabaseRx calls it from bodies subscribed on the
    // io scheduler.
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column positions are resolved by name once, before any row is read; getColumnIndexOrThrow
      // throws if a column is missing.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("user_id");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final NoteCategory _result;
      if(_cursor.moveToFirst()) {
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpUserId;
        _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        _result = new NoteCategory(_tmpId,_tmpName,_tmpUserId,_tmpType);
      } else {
        // No matching row yields null, which DatabaseRx tests to decide whether to insert.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Flowable<List<NoteCategory>> getNoteCategories(String userId, int type) {
    final String _sql = "SELECT * FROM note_category WHERE user_id = ? AND type = ? ORDER BY id DESC";
    // The statement is bound once here and reused on every re-run of the query below, so the
    // arguments stay fixed for the life of the Flowable.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, type);
    // Room calls this callable again and emits a fresh list each time the note_category table is
    // modified.
    return RxRoom.createFlowable(__db, new String[]{"note_category"}, new Callable<List<NoteCategory>>() {
      @Override
      public List<NoteCategory> call() throws Exception {
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
          final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("user_id");
          final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
          // The list is presized to the row count. With no rows, an empty list is emitted, never
          // null.
          final List<NoteCategory> _result = new ArrayList<NoteCategory>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final NoteCategory _item;
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final String _tmpUserId;
            _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
            final int _tmpType;
            _tmpType = _cursor.getInt(_cursorIndexOfType);
            _item = new NoteCategory(_tmpId,_tmpName,_tmpUserId,_tmpType);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The pooled statement is returned only when the callable is garbage-collected, because
        // every re-query needs it until then.
        _statement.release();
      }
    });
  }

  @Override
  public void insertNoteCategories(NoteCategory... nc) {
    // All entities go in one transaction. If any insert throws, setTransactionSuccessful is
    // skipped and endTransaction rolls back every row of the call.
    __db.beginTransaction();
    try {
      __insertionAdapterOfNoteCategory.insert(nc);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteNoteCategories(NoteCategory... nc) {
    __db.beginTransaction();
    try {
      // handleMultiple runs the delete once per entity; an id with no row deletes nothing and
      // raises no error.
      __deletionAdapterOfNoteCategory.handleMultiple(nc);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
