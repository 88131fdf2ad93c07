package com.fensatro.hdclass.student.database.dao;

import com.fensatro.hdclass.student.database.entity.NotebookRecord;

import io.reactivex.Flowable;

import java.util.List;

/**
 * Wrong questions (table wquestion). Update and delete match records by id.
 */
public interface QuestionDao {
    Flowable<List<NotebookRecord>> getNotebookRecordsByCategory(int categoryId);

    void insertNotebookRecords(NotebookRecord... records);

    void updateNotebookRecords(NotebookRecord... records);

    void deleteNotebookRecords(NotebookRecord... records);
}
