/*
 * Declares access to note categories keyed by user id and type: a live list, a single lookup by
 * name, and bulk insert and delete.
 */
package com.fensatro.hdclass.student.database.dao;

import com.fensatro.hdclass.student.database.entity.NoteCategory;

import io.reactivex.Flowable;

import java.util.List;

public interface NoteCategoryDao {
    Flowable<List<NoteCategory>> getNoteCategories(String userId, int type);

    NoteCategory findNoteCategory(String userId, String categoryName, int type);

    void insertNoteCategories(NoteCategory... nc);

    void deleteNoteCategories(NoteCategory... nc);
}
