package com.fensatro.hdclass.student.database;

import android.content.Context;
import android.graphics.Bitmap;

import com.fensatro.hdclass.student.data.NoteFiles;
import com.fensatro.hdclass.student.database.entity.ImageRecord;
import com.fensatro.hdclass.student.database.entity.NoteCategory;
import com.fensatro.hdclass.student.database.entity.NotebookRecord;
import com.fensatro.hdclass.student.database.entity.ResourceTag;
import com.fensatro.hdclass.student.database.dao.NoteCategoryDao;
import com.fensatro.hdclass.student.database.dao.ResourceTagDao;

import io.a.b_2;
import io.a.c_2;
import io.a.e_2;
import io.a.f_2;
import io.a.g_2;
import io.a.i;
import io.a.m;
import io.a.o;
import io.a.p;
import io.a.q;
import io.a.r;
import io.a.s;

import java.util.List;

/**
 * 数据库操作的Rx封装，调用方无需直接访问Dao
 */

public class DatabaseRx {

    /**
     * 删除笔记图片
     */
    public static b_2 deleteNote(final Context context, final ImageRecord ir) {
        // Both files are deleted before the row, using paths read from ir, so ir must still carry
        // its pic and thumbnail paths.
        return b_2.a(new e_2() {
            @Override
            public void a(c_2 e) {
                NoteFiles.deleteFile(ir.getPicUrl());
                NoteFiles.deleteFile(ir.getThumbnailUrl());
                StudentDatabase.getInstance(context).getNoteDao().deleteNotes(ir);    //在数据库中删除该笔记
                e.c();
            }
        }).a(DatabaseRx.<Object>applyCompletableSchedulers());      //设置线程调度
    }

    /**
     * 保存笔记图片
     */
    public static b_2 saveNote(final Context context, final ImageRecord ir, final Bitmap b) {
        return b_2.a(new e_2() {
            @Override
            public void a(c_2 e) {
                // With no bitmap, only the row is written and no files are created for the paths
                // in ir.
                if (b != null) {
                    NoteFiles.saveBitmap(b, ir.getPicUrl(), ir.getThumbnailUrl());    //保存笔记图片，分为原图和缩略图
                }
                StudentDatabase.getInstance(context).getNoteDao().insertNotes(ir);  //存储笔记，除了图片还包括笔记属性
                e.c();
            }
        }).a(DatabaseRx.<Object>applyCompletableSchedulers());
    }

    /**
     * 更新笔记图片
     */
    public static b_2 updateNote(final Context context, final ImageRecord ir, final Bitmap b) {
        return b_2.a(new e_2() {
            @Override
            public void a(c_2 e) {
                // A null bitmap leaves the existing image files as they are and updates only the
                // row.
                if (b != null) {
                    NoteFiles.saveBitmap(b, ir.getPicUrl(), ir.getThumbnailUrl());
                }
                StudentDatabase.getInstance(context).getNoteDao().updateNotes(ir);
                e.c();
            }
        }).a(DatabaseRx.<Object>applyCompletableSchedulers());
    }

    /**
     * 根据类别id获取相应的笔记图片
     */
    public static i<List<ImageRecord>> getNotesByCategory(Context context, int categoryId) {
        // Rows come back with the newest id first, as the DAO query orders them.
        return StudentDatabase.getInstance(context).getNoteDao().getNotesByCategory(categoryId)
                .a(DatabaseRx.<List<ImageRecord>>applyFlowableSchedulers());
    }


    /**
     * 获取指定用户、指定类型的笔记图片类别
     */
    public static i<List<NoteCategory>> getNoteCategories(Context context, String userId, int type) {
        return StudentDatabase.getInstance(context).getNoteCategoryDao().getNoteCategories(userId, type)
                .a(DatabaseRx.<List<NoteCategory>>applyFlowableSchedulers());
    }

    /**
     * 存储带类别的笔记图片
     */
    public static o<Object> saveNoteWithCategory(final Context context, final ImageRecord ir,
                                                 final String categoryName, final String userId,
                                                 final int type) {
        // This finds or creates the category for this user, name and type. It then stamps the
        // category's id, name and type onto ir before inserting it, overwriting any category
        // fields ir already held.
        return o.a(new q<Object>() {
            @Override
            public void a(p<Object> e) {
                // 先查看是否存在该类别，若存在，得到该类别相关信息
                NoteCategory nc = StudentDatabase.getInstance(context).getNoteCategoryDao()
                        .findNoteCategory(userId, categoryName, type);
                if (nc == null) {       //不存在则插入该类别，再重新查找该类别
                    NoteCategory c = new NoteCategory(categoryName, userId, type);
                    StudentDatabase.getInstance(context).getNoteCategoryDao().insertNoteCategories(c);
                    // The category is read again because insertNoteCategories returns nothing and
                    // c keeps its constructor id. The stored row carries the id the database
                    // assigned.
                    nc = StudentDatabase.getInstance(context).getNoteCategoryDao()
                            .findNoteCategory(userId, categoryName, type);
                }
                // userId and categoryName must be non-null. A NULL bound to "= ?" never matches in
                // SQL, so the re-read would return null here.
                ir.setCategoryId(nc.getId());       //种类id
                ir.setCategoryName(nc.getName());       //种类名称
                ir.setType(nc.getType());
                StudentDatabase.getInstance(context).getNoteDao().insertNotes(ir);  //在表note中插入该笔记图片的属性值
                e.c();
            }
        }).a(DatabaseRx.applyObservableSchedulers());   //设置线程调度
    }


    /**
     * 当指定笔记图片类别不存在时，进行存储并返回0，否则存放失败，返回-1
     */
    public static o<Integer> insertNoteCategoryIfAbsent(final Context context, final NoteCategory nc) {
        return o.a(new q<Integer>() {
            @Override
            public void a(p<Integer> e) {
                NoteCategoryDao dao = StudentDatabase.getInstance(context).getNoteCategoryDao();
                // Presence is decided by user id, name and type only; the id of nc plays no part.
                if (dao.findNoteCategory(nc.getUserId(), nc.getName(), nc.getType()) == null) {
                    dao.insertNoteCategories(nc);
                    e.a(0);
                }
                else {
                    e.a(-1);
                }
                e.c();
            }
        }).a(DatabaseRx.applyObservableSchedulers());
    }

    /**
     * 删除若干笔记图片类别，根据类别id在表note_category中查找并进行删除
     */
    public static b_2 deleteNoteCategories(final Context context, final NoteCategory... ncs) {
        return b_2.a(new e_2() {
            @Override
            public void a(c_2 e) {
                // Rows are matched by id alone, and the other fields of each category are ignored.
                StudentDatabase.getInstance(context).getNoteCategoryDao().deleteNoteCategories(ncs);
                e.c();
            }
        }).a(DatabaseRx.<Object>applyCompletableSchedulers());
    }


    /**
     * This follows the same order as deleteNote: both files are deleted before the notebook row.
     */
    public static b_2 deleteResource(final Context context, final NotebookRecord nr) {
        return b_2.a(new e_2() {
            @Override
            public void a(c_2 e) {
                NoteFiles.deleteFile(nr.getPicUrl());
                NoteFiles.deleteFile(nr.getThumbnailUrl());
                StudentDatabase.getInstance(context).getQuestionDao().deleteNotebookRecords(nr);
                e.c();
            }
        }).a(DatabaseRx.<Object>applyCompletableSchedulers());
    }

    public static b_2 saveResource(final Context context, final NotebookRecord nr, final Bitmap b) {
        return b_2.a(new e_2() {
            @Override
            public void a(c_2 e) {
                // As in saveNote, a null bitmap writes only the row.
                if (b != null) {
                    NoteFiles.saveBitmap(b, nr.getPicUrl(), nr.getThumbnailUrl());
                }
                StudentDatabase.getInstance(context).getQuestionDao().insertNotebookRecords(nr);
                e.c();
            }
        }).a(DatabaseRx.<Object>applyCompletableSchedulers());
    }

    public static b_2 updateResource(final Context context, final NotebookRecord nr, final Bitmap b) {
        return b_2.a(new e_2() {
            @Override
            public void a(c_2 e) {
                if (b != null) {
                    NoteFiles.saveBitmap(b, nr.getPicUrl(), nr.getThumbnailUrl());
                }
                StudentDatabase.getInstance(context).getQuestionDao().updateNotebookRecords(nr);
                e.c();
            }
        }).a(DatabaseRx.<Object>applyCompletableSchedulers());
    }

    public static i<List<NotebookRecord>> getResourcesByCategory(Context context, int categoryId) {
        return StudentDatabase.getInstance(context).getQuestionDao().getNotebookRecordsByCategory(categoryId)
                .a(DatabaseRx.<List<NotebookRecord>>applyFlowableSchedulers());
    }

    /**
     * Tags come from getResourceTagDao.
     */
    public static i<List<ResourceTag>> getTags(Context context, String userId, int tagtype) {
        return StudentDatabase.getInstance(context).getResourceTagDao().getTags(userId, tagtype)
                .a(DatabaseRx.<List<ResourceTag>>applyFlowableSchedulers());
    }

    public static o<Object> saveResourceWithTag(final Context context, final NotebookRecord nr,
                                                final String tagName, final String userId,
                                                final int tagType) {
        // This uses the same find-or-create flow as saveNoteWithCategory, with a tag in place of a
        // category. The re-read after inserting is what supplies the database-assigned tag id.
        return o.a(new q<Object>() {
            @Override
            public void a(p<Object> e) {
                ResourceTag tag = StudentDatabase.getInstance(context).getResourceTagDao()
                        .findTag(userId, tagName, tagType);
                if (tag == null) {
                    ResourceTag t = new ResourceTag(tagName, userId, tagType);
                    StudentDatabase.getInstance(context).getResourceTagDao().insertTags(t);
                    tag = StudentDatabase.getInstance(context).getResourceTagDao()
                            .findTag(userId, tagName, tagType);
                }
                // The tag id, name and type on nr are overwritten with the stored tag's values.
                nr.setTagId(tag.getId());
                nr.setTagName(tag.getName());
                nr.setType(tag.getType());
                StudentDatabase.getInstance(context).getQuestionDao().insertNotebookRecords(nr);
                e.c();
            }
        }).a(DatabaseRx.applyObservableSchedulers());
    }

    public static o<Integer> insertTagIfAbsent(final Context context, final ResourceTag tag) {
        return o.a(new q<Integer>() {
            @Override
            public void a(p<Integer> e) {
                ResourceTagDao dao = StudentDatabase.getInstance(context).getResourceTagDao();
                // 0 means the tag was inserted, and -1 means a tag with this user, name and type
                // already existed.
                if (dao.findTag(tag.getUserId(), tag.getName(), tag.getType()) == null) {
                    dao.insertTags(tag);
                    e.a(0);
                }
                else {
                    e.a(-1);
                }
                e.c();
            }
        }).a(DatabaseRx.applyObservableSchedulers());
    }

    public static b_2 deleteTags(final Context context, final ResourceTag... tags) {
        return b_2.a(new e_2() {
            @Override
            public void a(c_2 e) {
                StudentDatabase.getInstance(context).getResourceTagDao().deleteTags(tags);
                e.c();
            }
        }).a(DatabaseRx.<Object>applyCompletableSchedulers());
    }


    // 为Completable设置线程调度
    private static <T> g_2 applyCompletableSchedulers() {
        // All three scheduler helpers apply the same three calls, so any threading change has to
        // be made in each of them.
        return new g_2() {
            @Override
            public f_2 a(b_2 completable) {
                return completable.b(io.a.h.a_2.b())
                        .a(io.a.a.b.a_2.a())
                        .c(io.a.a.b.a_2.a());
            }
        };
    }

    private static <T> s<T, T> applyObservableSchedulers() {
        return new s<T, T>() {
            @Override
            public r<T> a(o<T> upstream) {
                return upstream.b(io.a.h.a_2.b())
                        .a(io.a.a.b.a_2.a())
                        .c(io.a.a.b.a_2.a());
            }
        };
    }

    private static <T> m<T, T> applyFlowableSchedulers() {
        return new m<T, T>() {
            @Override
            public org.a.a_2<T> a(i<T> upstream) {
                return upstream.b(io.a.h.a_2.b())
                        .a(io.a.a.b.a_2.a())
                        .c(io.a.a.b.a_2.a());
            }
        };
    }
}
