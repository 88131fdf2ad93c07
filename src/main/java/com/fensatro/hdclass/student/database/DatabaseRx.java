/*
 * Wraps each note, category, notebook-record and tag operation in an RxJava source, so that DAO
 * and file work is subscribed on the io scheduler and results arrive on the Android main thread.
 * Write methods build a Completable or Observable whose body gets a DAO from
 * StudentDatabase.getInstance(context), reads or writes image files through NoteFiles, then
 * signals completion. Read methods pass a DAO Flowable straight through. Every source is composed
 * with one of the three private transformers at the bottom, and all three apply the same
 * subscribeOn, observeOn and unsubscribeOn chain. Nothing runs until a caller subscribes.
 */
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

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.CompletableOnSubscribe;
import io.reactivex.CompletableSource;
import io.reactivex.CompletableTransformer;
import io.reactivex.Flowable;
import io.reactivex.FlowableTransformer;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import org.reactivestreams.Publisher;

/**
 * 数据库操作的Rx封装，调用方无需直接访问Dao
 */

public class DatabaseRx {

    /**
     * 删除笔记图片
     */
    public static Completable deleteNote(final Context context, final ImageRecord ir) {
        // The body runs lazily, once for each subscription. If NoteFiles or the DAO throws inside
        // create, the subscriber gets onError instead of onComplete.
        return Completable.create(new CompletableOnSubscribe() {
            @Override
            public void subscribe(CompletableEmitter e) {
                // Both image files are removed before the row, using the paths stored on the
                // record. The row is then matched only by ir's id, because the DAO's delete
                // statement filters on id alone.
                NoteFiles.deleteFile(ir.getPicUrl());
                NoteFiles.deleteFile(ir.getThumbnailUrl());
                StudentDatabase.getInstance(context).getNoteDao().deleteNotes(ir);    //在数据库中删除该笔记
                e.onComplete();
            }
        }).compose(DatabaseRx.<Object>applyCompletableSchedulers());      //设置线程调度
    }

    /**
     * 保存笔记图片
     */
    public static Completable saveNote(final Context context, final ImageRecord ir, final Bitmap b) {
        // The bitmap is written before the row, so if saveBitmap throws, the insert is never
        // attempted and onError is delivered.
        return Completable.create(new CompletableOnSubscribe() {
            @Override
            public void subscribe(CompletableEmitter e) {
                // With a null bitmap, no file is written and only the row is inserted, with the
                // paths on ir stored as given.
                if (b != null) {
                    NoteFiles.saveBitmap(b, ir.getPicUrl(), ir.getThumbnailUrl());    //保存笔记图片，分为原图和缩略图
                }
                StudentDatabase.getInstance(context).getNoteDao().insertNotes(ir);  //存储笔记，除了图片还包括笔记属性
                e.onComplete();
            }
        }).compose(DatabaseRx.<Object>applyCompletableSchedulers());
    }

    /**
     * 更新笔记图片
     */
    public static Completable updateNote(final Context context, final ImageRecord ir, final Bitmap b) {
        // Overwrites the existing row whose id equals ir's id. A non-null bitmap rewrites the
        // image files at the paths already on ir. A null bitmap leaves the files alone and updates
        // only the stored fields.
        return Completable.create(new CompletableOnSubscribe() {
            @Override
            public void subscribe(CompletableEmitter e) {
                if (b != null) {
                    NoteFiles.saveBitmap(b, ir.getPicUrl(), ir.getThumbnailUrl());
                }
                StudentDatabase.getInstance(context).getNoteDao().updateNotes(ir);
                e.onComplete();
            }
        }).compose(DatabaseRx.<Object>applyCompletableSchedulers());
    }

    /**
     * 根据类别id获取相应的笔记图片
     */
    public static Flowable<List<ImageRecord>> getNotesByCategory(Context context, int categoryId) {
        // This Flowable can emit many lists over time rather than one. The transformer sets the
        // subscription scheduler and moves every emission to the main thread.
        return StudentDatabase.getInstance(context).getNoteDao().getNotesByCategory(categoryId)
                .compose(DatabaseRx.<List<ImageRecord>>applyFlowableSchedulers());
    }


    /**
     * 获取指定用户、指定类型的笔记图片类别
     */
    public static Flowable<List<NoteCategory>> getNoteCategories(Context context, String userId, int type) {
        // Emits the category list for one user and type, newest id first, and emits again after
        // each change to note_category. A null userId matches no row, because SQL equality with
        // NULL is never true.
        return StudentDatabase.getInstance(context).getNoteCategoryDao().getNoteCategories(userId, type)
                .compose(DatabaseRx.<List<NoteCategory>>applyFlowableSchedulers());
    }

    /**
     * 存储带类别的笔记图片
     */
    public static Observable<Object> saveNoteWithCategory(final Context context, final ImageRecord ir,
                                                 final String categoryName, final String userId,
                                                 final int type) {
        // Finds or creates the category for this user, name and type, then stamps its id, name and
        // type onto ir before inserting ir. The Observable emits no items, only completion or an
        // error.
        return Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(ObservableEmitter<Object> e) {
                // 先查看是否存在该类别，若存在，得到该类别相关信息
                NoteCategory nc = StudentDatabase.getInstance(context).getNoteCategoryDao()
                        .findNoteCategory(userId, categoryName, type);
                // Inserting and then querying again is how the new category's id is learned, since
                // insertNoteCategories returns nothing. When several rows share user, name and
                // type, findNoteCategory returns the one with the highest id.
                if (nc == null) {       //不存在则插入该类别，再重新查找该类别
                    NoteCategory c = new NoteCategory(categoryName, userId, type);
                    StudentDatabase.getInstance(context).getNoteCategoryDao().insertNoteCategories(c);
                    nc = StudentDatabase.getInstance(context).getNoteCategoryDao()
                            .findNoteCategory(userId, categoryName, type);
                }
                // ir's own category fields are replaced by the stored values. For example, a
                // category found with id 7 and type 2 gives ir a categoryId of 7 and a type of 2,
                // whatever ir held before.
                ir.setCategoryId(nc.getId());       //种类id
                ir.setCategoryName(nc.getName());       //种类名称
                ir.setType(nc.getType());
                StudentDatabase.getInstance(context).getNoteDao().insertNotes(ir);  //在表note中插入该笔记图片的属性值
                e.onComplete();
            }
        }).compose(DatabaseRx.applyObservableSchedulers());   //设置线程调度
    }


    /**
     * 当指定笔记图片类别不存在时，进行存储并返回0，否则存放失败，返回-1
     */
    public static Observable<Integer> insertNoteCategoryIfAbsent(final Context context, final NoteCategory nc) {
        // Emits one value and then completes. It emits 0 when no category with the same user, name
        // and type existed and nc was inserted, and -1 when one was found and nothing was written.
        return Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> e) {
                NoteCategoryDao dao = StudentDatabase.getInstance(context).getNoteCategoryDao();
                // A match is judged only by user id, name and type; nc's own id plays no part in
                // the check.
                if (dao.findNoteCategory(nc.getUserId(), nc.getName(), nc.getType()) == null) {
                    dao.insertNoteCategories(nc);
                    e.onNext(0);
                }
                else {
                    e.onNext(-1);
                }
                e.onComplete();
            }
        }).compose(DatabaseRx.applyObservableSchedulers());
    }

    /**
     * 删除若干笔记图片类别，根据类别id在表note_category中查找并进行删除
     */
    public static Completable deleteNoteCategories(final Context context, final NoteCategory... ncs) {
        // The DAO deletes by id alone, so each passed category must carry the id of its stored
        // row. Ids that match nothing are skipped without error, and all deletes share one
        // transaction.
        return Completable.create(new CompletableOnSubscribe() {
            @Override
            public void subscribe(CompletableEmitter e) {
                StudentDatabase.getInstance(context).getNoteCategoryDao().deleteNoteCategories(ncs);
                e.onComplete();
            }
        }).compose(DatabaseRx.<Object>applyCompletableSchedulers());
    }


    /**
     * Notebook-record counterpart of deleteNote: removes the record's image and thumbnail files,
     * then deletes its row through the question DAO.
     */
    public static Completable deleteResource(final Context context, final NotebookRecord nr) {
        return Completable.create(new CompletableOnSubscribe() {
            @Override
            public void subscribe(CompletableEmitter e) {
                NoteFiles.deleteFile(nr.getPicUrl());
                NoteFiles.deleteFile(nr.getThumbnailUrl());
                StudentDatabase.getInstance(context).getQuestionDao().deleteNotebookRecords(nr);
                e.onComplete();
            }
        }).compose(DatabaseRx.<Object>applyCompletableSchedulers());
    }

    /**
     * Same flow as saveNote, for a NotebookRecord: any bitmap is written to the record's two paths
     * before the row is inserted through the question DAO.
     */
    public static Completable saveResource(final Context context, final NotebookRecord nr, final Bitmap b) {
        return Completable.create(new CompletableOnSubscribe() {
            @Override
            public void subscribe(CompletableEmitter e) {
                if (b != null) {
                    NoteFiles.saveBitmap(b, nr.getPicUrl(), nr.getThumbnailUrl());
                }
                StudentDatabase.getInstance(context).getQuestionDao().insertNotebookRecords(nr);
                e.onComplete();
            }
        }).compose(DatabaseRx.<Object>applyCompletableSchedulers());
    }

    /**
     * Same flow as updateNote, for a NotebookRecord: with a null bitmap, only the stored fields
     * are updated.
     */
    public static Completable updateResource(final Context context, final NotebookRecord nr, final Bitmap b) {
        return Completable.create(new CompletableOnSubscribe() {
            @Override
            public void subscribe(CompletableEmitter e) {
                if (b != null) {
                    NoteFiles.saveBitmap(b, nr.getPicUrl(), nr.getThumbnailUrl());
                }
                StudentDatabase.getInstance(context).getQuestionDao().updateNotebookRecords(nr);
                e.onComplete();
            }
        }).compose(DatabaseRx.<Object>applyCompletableSchedulers());
    }

    /**
     * Notebook records for one category, composed with the same Flowable scheduling as
     * getNotesByCategory.
     */
    public static Flowable<List<NotebookRecord>> getResourcesByCategory(Context context, int categoryId) {
        return StudentDatabase.getInstance(context).getQuestionDao().getNotebookRecordsByCategory(categoryId)
                .compose(DatabaseRx.<List<NotebookRecord>>applyFlowableSchedulers());
    }

    /**
     * Tags for one user and tag type, with results delivered on the main thread like the other
     * reads.
     */
    public static Flowable<List<ResourceTag>> getTags(Context context, String userId, int tagType) {
        return StudentDatabase.getInstance(context).getResourceTagDao().getTags(userId, tagType)
                .compose(DatabaseRx.<List<ResourceTag>>applyFlowableSchedulers());
    }

    /**
     * Tag counterpart of saveNoteWithCategory: finds or creates the tag for this user, name and
     * tag type, copies its id, name and type onto nr, then inserts nr. It completes without
     * emitting items.
     */
    public static Observable<Object> saveResourceWithTag(final Context context, final NotebookRecord nr,
                                                final String tagName, final String userId,
                                                final int tagType) {
        return Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(ObservableEmitter<Object> e) {
                ResourceTag tag = StudentDatabase.getInstance(context).getResourceTagDao()
                        .findTag(userId, tagName, tagType);
                // No tag exists yet, so one is inserted and then looked up again to learn its id,
                // since insertTags returns nothing.
                if (tag == null) {
                    ResourceTag t = new ResourceTag(tagName, userId, tagType);
                    StudentDatabase.getInstance(context).getResourceTagDao().insertTags(t);
                    tag = StudentDatabase.getInstance(context).getResourceTagDao()
                            .findTag(userId, tagName, tagType);
                }
                // The record's tag fields, and its type as well, come from the stored tag rather
                // than from the arguments.
                nr.setTagId(tag.getId());
                nr.setTagName(tag.getName());
                nr.setType(tag.getType());
                StudentDatabase.getInstance(context).getQuestionDao().insertNotebookRecords(nr);
                e.onComplete();
            }
        }).compose(DatabaseRx.applyObservableSchedulers());
    }

    /**
     * Emits 0 after inserting a tag not yet present for its user, name and type, or -1 when such a
     * tag already exists, then completes.
     */
    public static Observable<Integer> insertTagIfAbsent(final Context context, final ResourceTag tag) {
        return Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> e) {
                ResourceTagDao dao = StudentDatabase.getInstance(context).getResourceTagDao();
                if (dao.findTag(tag.getUserId(), tag.getName(), tag.getType()) == null) {
                    dao.insertTags(tag);
                    e.onNext(0);
                }
                else {
                    e.onNext(-1);
                }
                e.onComplete();
            }
        }).compose(DatabaseRx.applyObservableSchedulers());
    }

    public static Completable deleteTags(final Context context, final ResourceTag... tags) {
        return Completable.create(new CompletableOnSubscribe() {
            @Override
            public void subscribe(CompletableEmitter e) {
                // The whole vararg array goes to the DAO in a single call; an empty array reaches
                // it unchanged.
                StudentDatabase.getInstance(context).getResourceTagDao().deleteTags(tags);
                e.onComplete();
            }
        }).compose(DatabaseRx.<Object>applyCompletableSchedulers());
    }


    // 为Completable设置线程调度
    private static <T> CompletableTransformer applyCompletableSchedulers() {
        // Each call returns a new transformer. Subscription happens on the io scheduler,
        // completion or error is observed on the main thread, and disposal is also routed to the
        // main thread.
        return new CompletableTransformer() {
            @Override
            public CompletableSource apply(Completable completable) {
                return completable.subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .unsubscribeOn(AndroidSchedulers.mainThread());
            }
        };
    }

    /**
     * Observable form of the same scheduling; T is inferred at each call site from the source it
     * is applied to.
     */
    private static <T> ObservableTransformer<T, T> applyObservableSchedulers() {
        return new ObservableTransformer<T, T>() {
            @Override
            public ObservableSource<T> apply(Observable<T> upstream) {
                return upstream.subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .unsubscribeOn(AndroidSchedulers.mainThread());
            }
        };
    }

    /**
     * Flowable form, used by the read methods, whose sources can emit many lists; each emission is
     * handed to the main thread.
     */
    private static <T> FlowableTransformer<T, T> applyFlowableSchedulers() {
        return new FlowableTransformer<T, T>() {
            @Override
            public Publisher<T> apply(Flowable<T> upstream) {
                return upstream.subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .unsubscribeOn(AndroidSchedulers.mainThread());
            }
        };
    }
}
