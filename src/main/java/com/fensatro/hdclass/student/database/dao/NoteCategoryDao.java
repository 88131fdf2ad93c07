package com.fensatro.hdclass.student.database.dao;

import com.fensatro.hdclass.student.database.entity.NoteCategory;

import io.a.i;

import java.util.List;

/**
 * Categories are scoped by user id and type, and findNoteCategory returns null when nothing
 * matches.
 */
public interface NoteCategoryDao {
    i<List<NoteCategory>> getNoteCategories(String userId, int type);

    NoteCategory findNoteCategory(String userId, String categoryName, int type);

    void insertNoteCategories(NoteCategory... nc);

    void deleteNoteCategories(NoteCategory... nc);
}
