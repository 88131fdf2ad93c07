/*
 * Declares access to note image records: a live list for one category id, plus bulk insert, update
 * and delete.
 */
package com.fensatro.hdclass.student.database.dao;

import com.fensatro.hdclass.student.database.entity.ImageRecord;

import io.reactivex.Flowable;

import java.util.List;

public interface NoteDao {
    Flowable<List<ImageRecord>> getNotesByCategory(int categoryId);

    void insertNotes(ImageRecord ... irs);

    void updateNotes(ImageRecord ...irs);

    void deleteNotes(ImageRecord ... irs);
}
