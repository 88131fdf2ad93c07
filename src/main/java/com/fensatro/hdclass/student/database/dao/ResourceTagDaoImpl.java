package com.fensatro.hdclass.student.database.dao;

import android.arch.b.b.j;
import android.database.Cursor;

import com.fensatro.hdclass.student.database.entity.ResourceTag;

import io.a.i;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * ResourceTagDao over table wq_category, in the shape of NoteCategoryDaoImpl.
 */
public class ResourceTagDaoImpl implements ResourceTagDao {
  private final android.arch.b.b.f_2 __db;

  private final android.arch.b.b.c_2 __insertionAdapterOfResourceTag;

  private final android.arch.b.b.b_2 __deletionAdapterOfResourceTag;

  public ResourceTagDaoImpl(android.arch.b.b.f_2 __db) {
    this.__db = __db;
    this.__insertionAdapterOfResourceTag = new android.arch.b.b.c_2<ResourceTag>(__db) {
      @Override
      public String a() {
        return "INSERT OR ABORT INTO `wq_category`(`id`,`name`,`user_id`,`type`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void a(android.arch.b.a.f_2 stmt, ResourceTag value) {
        stmt.a(1, value.getId());
        bindString(stmt, 2, value.getName());
        bindString(stmt, 3, value.getUserId());
        stmt.a(4, value.getType());
      }
    };
    this.__deletionAdapterOfResourceTag = new android.arch.b.b.b_2<ResourceTag>(__db) {
      @Override
      public String a() {
        return "DELETE FROM `wq_category` WHERE `id` = ?";
      }

      @Override
      public void a(android.arch.b.a.f_2 stmt, ResourceTag value) {
        stmt.a(1, value.getId());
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

  private static void bindString(android.arch.b.b.i stmt, int index, String value) {
    if (value == null) {
      stmt.a(index);
    } else {
      stmt.a(index, value);
    }
  }

  private List<ResourceTag> readTags(android.arch.b.b.i _statement) {
    final Cursor _cursor = __db.a(_statement);
    try {
      final List<ResourceTag> _result = new ArrayList<ResourceTag>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        _result.add(new ResourceTag(_cursor.getInt(_cursor.getColumnIndexOrThrow("id")),
            _cursor.getString(_cursor.getColumnIndexOrThrow("name")),
            _cursor.getString(_cursor.getColumnIndexOrThrow("user_id")),
            _cursor.getInt(_cursor.getColumnIndexOrThrow("type"))));
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }

  @Override
  public ResourceTag findTag(String userId, String tagName, int tagType) {
    final android.arch.b.b.i _statement = android.arch.b.b.i.a("SELECT * FROM wq_category WHERE user_id = ? AND name = ? AND type = ? ORDER BY id DESC", 3);
    bindString(_statement, 1, userId);
    bindString(_statement, 2, tagName);
    _statement.a(3, tagType);
    try {
      final List<ResourceTag> _result = readTags(_statement);
      return _result.isEmpty() ? null : _result.get(0);
    } finally {
      _statement.b();
    }
  }

  @Override
  public i<List<ResourceTag>> getTags(String userId, int tagType) {
    final android.arch.b.b.i _statement = android.arch.b.b.i.a("SELECT * FROM wq_category WHERE user_id = ? AND type = ? ORDER BY id DESC", 2);
    bindString(_statement, 1, userId);
    _statement.a(2, tagType);
    return j.a(__db, new String[]{"wq_category"}, new Callable<List<ResourceTag>>() {
      @Override
      public List<ResourceTag> call() throws Exception {
        return readTags(_statement);
      }

      @Override
      protected void finalize() {
        _statement.b();
      }
    });
  }

  @Override
  public void insertTags(ResourceTag... tags) {
    __db.f();
    try {
      __insertionAdapterOfResourceTag.a(tags);
      __db.h();
    } finally {
      __db.g();
    }
  }

  @Override
  public void deleteTags(ResourceTag... tags) {
    __db.f();
    try {
      __deletionAdapterOfResourceTag.a(tags);
      __db.h();
    } finally {
      __db.g();
    }
  }
}
