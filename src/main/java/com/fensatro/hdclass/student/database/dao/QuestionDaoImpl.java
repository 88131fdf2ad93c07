package com.fensatro.hdclass.student.database.dao;

import android.arch.b.b.j;
import android.database.Cursor;

import com.fensatro.hdclass.student.database.entity.NotebookRecord;

import io.a.i;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class QuestionDaoImpl implements QuestionDao {
  private final android.arch.b.b.f_2 __db;

  private final android.arch.b.b.c_2 __insertionAdapterOfNotebookRecord;

  private final android.arch.b.b.b_2 __deletionAdapterOfNotebookRecord;

  private final android.arch.b.b.b_2 __updateAdapterOfNotebookRecord;

  public QuestionDaoImpl(android.arch.b.b.f_2 __db) {
    this.__db = __db;
    this.__insertionAdapterOfNotebookRecord = new android.arch.b.b.c_2<NotebookRecord>(__db) {
      @Override
      public String a() {
        return "INSERT OR ABORT INTO `wquestion`(`id`,`name`,`pic_url`,`thumbnail_url`,`category_id`,`category_name`,`type`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
      }

      @Override
      public void a(android.arch.b.a.f_2 stmt, NotebookRecord value) {
        bindRecord(stmt, value);
      }
    };
    this.__deletionAdapterOfNotebookRecord = new android.arch.b.b.b_2<NotebookRecord>(__db) {
      @Override
      public String a() {
        return "DELETE FROM `wquestion` WHERE `id` = ?";
      }

      @Override
      public void a(android.arch.b.a.f_2 stmt, NotebookRecord value) {
        stmt.a(1, value.getId());
      }
    };
    this.__updateAdapterOfNotebookRecord = new android.arch.b.b.b_2<NotebookRecord>(__db) {
      @Override
      public String a() {
        return "UPDATE OR ABORT `wquestion` SET `id` = ?,`name` = ?,`pic_url` = ?,`thumbnail_url` = ?,`category_id` = ?,`category_name` = ?,`type` = ? WHERE `id` = ?";
      }

      @Override
      public void a(android.arch.b.a.f_2 stmt, NotebookRecord value) {
        bindRecord(stmt, value);
        stmt.a(8, value.getId());
      }
    };
  }

  private static void bindString(android.arch.b.a.f_2 stmt, int index, String value) {
    if (value == null) {
      stmt.a(index);
    } else {
      stmt.a(index, value);
    }
  }

  private static void bindRecord(android.arch.b.a.f_2 stmt, NotebookRecord value) {
    stmt.a(1, value.getId());
    bindString(stmt, 2, value.getName());
    bindString(stmt, 3, value.getPicUrl());
    bindString(stmt, 4, value.getThumbnailUrl());
    stmt.a(5, value.getCategoryId());
    bindString(stmt, 6, value.getCategoryName());
    stmt.a(7, value.getType());
  }

  @Override
  public i<List<NotebookRecord>> getNotebookRecordsByCategory(int categoryId) {
    final String _sql = "SELECT * FROM wquestion WHERE category_id = ? ORDER BY id DESC";
    final android.arch.b.b.i _statement = android.arch.b.b.i.a(_sql, 1);
    _statement.a(1, categoryId);
    return j.a(__db, new String[]{"wquestion"}, new Callable<List<NotebookRecord>>() {
      @Override
      public List<NotebookRecord> call() throws Exception {
        final Cursor _cursor = __db.a(_statement);
        try {
          final List<NotebookRecord> _result = new ArrayList<NotebookRecord>(_cursor.getCount());
          while(_cursor.moveToNext()) {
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
  public void insertNotebookRecords(NotebookRecord... records) {
    __db.f();
    try {
      __insertionAdapterOfNotebookRecord.a(records);
      __db.h();
    } finally {
      __db.g();
    }
  }

  @Override
  public void updateNotebookRecords(NotebookRecord... records) {
    __db.f();
    try {
      __updateAdapterOfNotebookRecord.a(records);
      __db.h();
    } finally {
      __db.g();
    }
  }

  @Override
  public void deleteNotebookRecords(NotebookRecord... records) {
    __db.f();
    try {
      __deletionAdapterOfNotebookRecord.a(records);
      __db.h();
    } finally {
      __db.g();
    }
  }
}
