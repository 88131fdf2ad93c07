package com.fensatro.hdclass.student.database.dao;

import android.arch.b.b.j;
import android.database.Cursor;

import com.fensatro.hdclass.student.database.entity.NoteCategory;

import io.a.i;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class NoteCategoryDaoImpl implements NoteCategoryDao {
  private final android.arch.b.b.f_2 __db;

  private final android.arch.b.b.c_2 __insertionAdapterOfNoteCategory;

  private final android.arch.b.b.b_2 __deletionAdapterOfNoteCategory;

  private final android.arch.b.b.b_2 __updateAdapterOfNoteCategory;

  public NoteCategoryDaoImpl(android.arch.b.b.f_2 __db) {
    this.__db = __db;
    this.__insertionAdapterOfNoteCategory = new android.arch.b.b.c_2<NoteCategory>(__db) {
      @Override
      public String a() {
        // nullif turns an id of 0 into NULL, so the database assigns the id, while any other id is
        // inserted as given. OR ABORT fails the statement on a constraint conflict instead of
        // replacing a row.
        return "INSERT OR ABORT INTO `note_category`(`id`,`name`,`user_id`,`type`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void a(android.arch.b.a.f_2 stmt, NoteCategory value) {
        stmt.a(1, value.getId());
        if (value.getName() == null) {
          stmt.a(2);
        } else {
          stmt.a(2, value.getName());
        }
        if (value.getUserId() == null) {
          stmt.a(3);
        } else {
          stmt.a(3, value.getUserId());
        }
        stmt.a(4, value.getType());
      }
    };
    this.__deletionAdapterOfNoteCategory = new android.arch.b.b.b_2<NoteCategory>(__db) {
      @Override
      public String a() {
        // Deletion matches on id only.
        return "DELETE FROM `note_category` WHERE `id` = ?";
      }

      @Override
      public void a(android.arch.b.a.f_2 stmt, NoteCategory value) {
        stmt.a(1, value.getId());
      }
    };
    this.__updateAdapterOfNoteCategory = new android.arch.b.b.b_2<NoteCategory>(__db) {
      @Override
      public String a() {
        // id is bound twice with the same value, so the key never changes. A category whose id
        // matches no row updates nothing.
        return "UPDATE OR ABORT `note_category` SET `id` = ?,`name` = ?,`user_id` = ?,`type` = ? WHERE `id` = ?";
      }

      @Override
      public void a(android.arch.b.a.f_2 stmt, NoteCategory value) {
        stmt.a(1, value.getId());
        if (value.getName() == null) {
          stmt.a(2);
        } else {
          stmt.a(2, value.getName());
        }
        if (value.getUserId() == null) {
          stmt.a(3);
        } else {
          stmt.a(3, value.getUserId());
        }
        stmt.a(4, value.getType());
        stmt.a(5, value.getId());
      }
    };
  }

  @Override
  public NoteCategory findNoteCategory(String userId, String categoryName, int type) {
    // ORDER BY id DESC makes the newest of several matching rows win. A null userId or name binds
    // NULL, which "= ?" never matches, so the result is then always null.
    final String _sql = "SELECT * FROM note_category WHERE user_id = ? AND name = ? AND type = ? ORDER BY id DESC";
    final android.arch.b.b.i _statement = android.arch.b.b.i.a(_sql, 3);
    int _argIndex = 1;
    if (userId == null) {
      _statement.a(_argIndex);
    } else {
      _statement.a(_argIndex, userId);
    }
    _argIndex = 2;
    if (categoryName == null) {
      _statement.a(_argIndex);
    } else {
      _statement.a(_argIndex, categoryName);
    }
    _argIndex = 3;
    _statement.a(_argIndex, type);
    final Cursor _cursor = __db.a(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("user_id");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final NoteCategory _result;
      // Only the first row is read, and no row gives null.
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
        _result = null;
      }
      return _result;
    } finally {
      // This runs even when a column lookup throws, so the cursor is never left open.
      _cursor.close();
      _statement.b();
    }
  }

  @Override
  public i<List<NoteCategory>> getNoteCategories(String userId, int type) {
    final String _sql = "SELECT * FROM note_category WHERE user_id = ? AND type = ? ORDER BY id DESC";
    final android.arch.b.b.i _statement = android.arch.b.b.i.a(_sql, 2);
    // Arguments are bound once here, so every run of the query below reuses the same userId and
    // type.
    int _argIndex = 1;
    if (userId == null) {
      _statement.a(_argIndex);
    } else {
      _statement.a(_argIndex, userId);
    }
    _argIndex = 2;
    _statement.a(_argIndex, type);
    return j.a(__db, new String[]{"note_category"}, new Callable<List<NoteCategory>>() {
      @Override
      public List<NoteCategory> call() throws Exception {
        final Cursor _cursor = __db.a(_statement);
        try {
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
          final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("user_id");
          final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
          // The list is sized from the row count so it does not regrow. An empty result yields an
          // empty list, not null.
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
        _statement.b();
      }
    });
  }

  @Override
  public void insertNoteCategories(NoteCategory... nc) {
    // The whole varargs batch goes through one adapter call inside this try, and the finally block
    // runs even when the insert throws.
    __db.f();
    try {
      __insertionAdapterOfNoteCategory.a(nc);
      __db.h();
    } finally {
      __db.g();
    }
  }

  @Override
  public void deleteNoteCategories(NoteCategory... nc) {
    __db.f();
    try {
      __deletionAdapterOfNoteCategory.a(nc);
      __db.h();
    } finally {
      __db.g();
    }
  }
}
