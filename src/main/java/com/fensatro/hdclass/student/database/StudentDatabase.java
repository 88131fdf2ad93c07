/*
 * Gives the app one shared Room database stored in hdclass-student.db. It hands out the four DAOs
 * through abstract getters that the concrete subclass implements.
 */
package com.fensatro.hdclass.student.database;

import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.content.Context;

import com.fensatro.hdclass.student.database.dao.NoteCategoryDao;
import com.fensatro.hdclass.student.database.dao.NoteDao;
import com.fensatro.hdclass.student.database.dao.QuestionDao;
import com.fensatro.hdclass.student.database.dao.ResourceTagDao;

public abstract class StudentDatabase extends RoomDatabase {
    private volatile static StudentDatabase sInstance;

    /**
     * Double-checked locking on the volatile field builds the database only once. Using the
     * application context keeps it from holding a shorter-lived context.
     */
    public static StudentDatabase getInstance(Context context) {
        if (sInstance == null) {
            synchronized (StudentDatabase.class) {
                if (sInstance == null) {
                    sInstance = Room.databaseBuilder(context.getApplicationContext(), StudentDatabase.class, "hdclass-student.db").build();
                }
            }
        }
        return sInstance;
    }

    public abstract NoteCategoryDao getNoteCategoryDao();

    public abstract NoteDao getNoteDao();

    public abstract ResourceTagDao getResourceTagDao();

    public abstract QuestionDao getQuestionDao();
}
