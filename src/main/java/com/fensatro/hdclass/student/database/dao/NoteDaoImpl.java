package com.fensatro.hdclass.student.database.dao;

import android.arch.b.b.j;
import android.database.Cursor;

import com.fensatro.hdclass.student.database.entity.ImageRecord;

import io.a.i;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class NoteDaoImpl implements NoteDao {
  private final android.arch.b.b.f_2 __db;

  private final android.arch.b.b.c_2 __insertionAdapterOfImageRecord;

  private final android.arch.b.b.b_2 __deletionAdapterOfImageRecord;

  private final android.arch.b.b.b_2 __updateAdapterOfImageRecord;

  public NoteDaoImpl(android.arch.b.b.f_2 __db) {
    this.__db = __db;
    this.__insertionAdapterOfImageRecord = new android.arch.b.b.c_2<ImageRecord>(__db) {
      @Override
      public String a() {
        // The same id rule applies as for categories: 0 becomes NULL and is assigned by the
        // database, and a conflict aborts the insert.
        return "INSERT OR ABORT INTO `note`(`id`,`name`,`pic_url`,`thumbnail_url`,`category_id`,`category_name`,`type`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
      }

      @Override
      public void a(android.arch.b.a.f_2 stmt, ImageRecord value) {
        stmt.a(1, value.getId());
        if (value.getName() == null) {
          stmt.a(2);
        } else {
          stmt.a(2, value.getName());
        }
        if (value.getPicUrl() == null) {
          stmt.a(3);
        } else {
          stmt.a(3, value.getPicUrl());
        }
        if (value.getThumbnailUrl() == null) {
          stmt.a(4);
        } else {
          stmt.a(4, value.getThumbnailUrl());
        }
        // category_id and type are bound without a null check, unlike the string columns.
        stmt.a(5, value.getCategoryId());
        if (value.getCategoryName() == null) {
          stmt.a(6);
        } else {
          stmt.a(6, value.getCategoryName());
        }
        stmt.a(7, value.getType());
      }
    };
    this.__deletionAdapterOfImageRecord = new android.arch.b.b.b_2<ImageRecord>(__db) {
      @Override
      public String a() {
        return "DELETE FROM `note` WHERE `id` = ?";
      }

      @Override
      public void a(android.arch.b.a.f_2 stmt, ImageRecord value) {
        stmt.a(1, value.getId());
      }
    };
    this.__updateAdapterOfImageRecord = new android.arch.b.b.b_2<ImageRecord>(__db) {
      @Override
      public String a() {
        // id appears in both SET and WHERE with the same value, so an update never moves a note to
        // another id.
        return "UPDATE OR ABORT `note` SET `id` = ?,`name` = ?,`pic_url` = ?,`thumbnail_url` = ?,`category_id` = ?,`category_name` = ?,`type` = ? WHERE `id` = ?";
      }

      @Override
      public void a(android.arch.b.a.f_2 stmt, ImageRecord value) {
        stmt.a(1, value.getId());
        if (value.getName() == null) {
          stmt.a(2);
        } else {
          stmt.a(2, value.getName());
        }
        if (value.getPicUrl() == null) {
          stmt.a(3);
        } else {
          stmt.a(3, value.getPicUrl());
        }
        if (value.getThumbnailUrl() == null) {
          stmt.a(4);
        } else {
          stmt.a(4, value.getThumbnailUrl());
        }
        stmt.a(5, value.getCategoryId());
        if (value.getCategoryName() == null) {
          stmt.a(6);
        } else {
          stmt.a(6, value.getCategoryName());
        }
        stmt.a(7, value.getType());
        stmt.a(8, value.getId());
      }
    };
  }

  @Override
  public i<List<ImageRecord>> getNotesByCategory(int categoryId) {
    final String _sql = "SELECT * FROM note WHERE category_id = ? ORDER BY id DESC";
    final android.arch.b.b.i _statement = android.arch.b.b.i.a(_sql, 1);
    int _argIndex = 1;
    // The argument is bound once, so each run of the query below uses this categoryId.
    _statement.a(_argIndex, categoryId);
    return j.a(__db, new String[]{"note"}, new Callable<List<ImageRecord>>() {
      @Override
      public List<ImageRecord> call() throws Exception {
        final Cursor _cursor = __db.a(_statement);
        try {
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
          final int _cursorIndexOfPicUrl = _cursor.getColumnIndexOrThrow("pic_url");
          final int _cursorIndexOfThumbnailUrl = _cursor.getColumnIndexOrThrow("thumbnail_url");
          final int _cursorIndexOfCategoryId = _cursor.getColumnIndexOrThrow("category_id");
          final int _cursorIndexOfCategoryName = _cursor.getColumnIndexOrThrow("category_name");
          final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
          // An empty category yields an empty list, not null.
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
        _statement.b();
      }
    });
  }

  @Override
  public void insertNotes(ImageRecord... irs) {
    // The whole batch goes through one adapter call inside the try, and the finally block runs
    // even if a row fails.
    __db.f();
    try {
      __insertionAdapterOfImageRecord.a(irs);
      __db.h();
    } finally {
      __db.g();
    }
  }

  @Override
  public void updateNotes(ImageRecord... irs) {
    __db.f();
    try {
      __updateAdapterOfImageRecord.a(irs);
      __db.h();
    } finally {
      __db.g();
    }
  }

  @Override
  public void deleteNotes(ImageRecord... irs) {
    // Deletion uses only each record's id and does not touch its file paths, which is why
    // DatabaseRx removes the files itself.
    __db.f();
    try {
      __deletionAdapterOfImageRecord.a(irs);
      __db.h();
    } finally {
      __db.g();
    }
  }
}
