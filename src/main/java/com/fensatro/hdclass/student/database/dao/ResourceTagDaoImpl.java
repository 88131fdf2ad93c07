package com.fensatro.hdclass.student.database.dao;

import android.database.Cursor;
import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.RxRoom;

import com.fensatro.hdclass.student.database.entity.ResourceTag;

import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * ResourceTagDao over table wq_category, in the shape of NoteCategoryDaoImpl.
 */
public class ResourceTagDaoImpl implements ResourceTagDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfResourceTag;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfResourceTag;

  public ResourceTagDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfResourceTag = new EntityInsertionAdapter<ResourceTag>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `wq_category`(`id`,`name`,`user_id`,`type`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ResourceTag value) {
        stmt.bindLong(1, value.getId());
        bindString(stmt, 2, value.getName());
        bindString(stmt, 3, value.getUserId());
        stmt.bindLong(4, value.getType());
      }
    };
    this.__deletionAdapterOfResourceTag = new EntityDeletionOrUpdateAdapter<ResourceTag>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `wq_category` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ResourceTag value) {
        stmt.bindLong(1, value.getId());
      }
    };
  }

  private static void bindString(SupportSQLiteStatement stmt, int index, String value) {
    if (value == null) {
      stmt.bindNull(index);
    } else {
      stmt.bindString(index, value);
    }
  }

  private static void bindString(RoomSQLiteQuery stmt, int index, String value) {
    if (value == null) {
      stmt.bindNull(index);
    } else {
      stmt.bindString(index, value);
    }
  }

  private List<ResourceTag> readTags(RoomSQLiteQuery _statement) {
    final Cursor _cursor = __db.query(_statement);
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
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM wq_category WHERE user_id = ? AND name = ? AND type = ? ORDER BY id DESC", 3);
    bindString(_statement, 1, userId);
    bindString(_statement, 2, tagName);
    _statement.bindLong(3, tagType);
    try {
      final List<ResourceTag> _result = readTags(_statement);
      return _result.isEmpty() ? null : _result.get(0);
    } finally {
      _statement.release();
    }
  }

  @Override
  public Flowable<List<ResourceTag>> getTags(String userId, int tagType) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM wq_category WHERE user_id = ? AND type = ? ORDER BY id DESC", 2);
    bindString(_statement, 1, userId);
    _statement.bindLong(2, tagType);
    return RxRoom.createFlowable(__db, new String[]{"wq_category"}, new Callable<List<ResourceTag>>() {
      @Override
      public List<ResourceTag> call() throws Exception {
        return readTags(_statement);
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public void insertTags(ResourceTag... tags) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfResourceTag.insert(tags);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteTags(ResourceTag... tags) {
    __db.beginTransaction();
    try {
      __deletionAdapterOfResourceTag.handleMultiple(tags);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
