/*
 * Implements the student Room database. It opens the SQLite file through a helper that creates,
 * checks and opens a four-table schema, tells the invalidation tracker which tables to watch, and
 * builds one instance of each DAO on first use. Each of the two category tables owns a child
 * table: note rows point at note_category and wquestion rows point at wq_category through
 * category_id, with ON DELETE CASCADE. Foreign keys are switched on at every open.
 * validateMigration has to describe exactly the tables that createAllTables builds.
 */
package com.fensatro.hdclass.student.database;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import com.fensatro.hdclass.student.database.dao.NoteCategoryDao;
import com.fensatro.hdclass.student.database.dao.NoteCategoryDaoImpl;
import com.fensatro.hdclass.student.database.dao.NoteDao;
import com.fensatro.hdclass.student.database.dao.NoteDaoImpl;
import com.fensatro.hdclass.student.database.dao.QuestionDao;
import com.fensatro.hdclass.student.database.dao.QuestionDaoImpl;
import com.fensatro.hdclass.student.database.dao.ResourceTagDao;
import com.fensatro.hdclass.student.database.dao.ResourceTagDaoImpl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

public class StudentDatabase_Impl extends StudentDatabase {
    /**
     * Each DAO field is filled once by its getter and then reused. volatile makes a DAO built
     * under the lock visible to threads that read the field outside the lock.
     */
    private volatile NoteCategoryDao noteCategoryDao;
    private volatile NoteDao noteDao;
    private volatile ResourceTagDao resourceTagDao;
    private volatile QuestionDao questionDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        // Version 1 and the identity hash at the end of this call go to RoomOpenHelper. For a new
        // file it runs createAllTables and then onCreate, and it runs onOpen on every open. On a
        // version change it either runs migrations and then validateMigration, or, if Room is set
        // to rebuild, dropAllTables and then createAllTables. The hash must equal the value
        // written in createAllTables, or opening an existing file throws.
        SupportSQLiteOpenHelper openHelper = config.sqliteOpenHelperFactory.create(SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
            @Override
            public void dropAllTables(SupportSQLiteDatabase db) {
                // All four tables are dropped, so a rebuild loses every note, question and
                // category.
                db.execSQL("DROP TABLE IF EXISTS `note`");
                db.execSQL("DROP TABLE IF EXISTS `note_category`");
                db.execSQL("DROP TABLE IF EXISTS `wquestion`");
                db.execSQL("DROP TABLE IF EXISTS `wq_category`");
            }

            @Override
            public void createAllTables(SupportSQLiteDatabase db) {
                // While foreign keys are on, category_id must name an existing note_category row,
                // and deleting a category deletes its notes. note can be created before
                // note_category because SQLite checks the reference only when rows are written.
                db.execSQL("CREATE TABLE IF NOT EXISTS `note` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT, `pic_url` TEXT, `thumbnail_url` TEXT, `category_id` INTEGER NOT NULL, `category_name` TEXT, `type` INTEGER NOT NULL, FOREIGN KEY(`category_id`) REFERENCES `note_category`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
                // Indexes the child column so that cascading deletes and lookups by category avoid
                // scanning every note.
                db.execSQL("CREATE  INDEX `index_note_category_id` ON `note` (`category_id`)");
                db.execSQL("CREATE TABLE IF NOT EXISTS `note_category` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT, `user_id` TEXT, `type` INTEGER NOT NULL)");
                // A second category ("Math", 1, "u1") is rejected once one with that name, type
                // and user_id exists. SQL treats NULLs as distinct, so rows with a null name or
                // user_id never clash.
                db.execSQL("CREATE UNIQUE INDEX `index_note_category_name_type_user_id` ON `note_category` (`name`, `type`, `user_id`)");
                // wquestion and wq_category repeat the note and note_category layout as a separate
                // pair with the same rules.
                db.execSQL("CREATE TABLE IF NOT EXISTS `wquestion` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT, `pic_url` TEXT, `thumbnail_url` TEXT, `category_id` INTEGER NOT NULL, `category_name` TEXT, `type` INTEGER NOT NULL, FOREIGN KEY(`category_id`) REFERENCES `wq_category`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
                db.execSQL("CREATE  INDEX `index_wquestion_category_id` ON `wquestion` (`category_id`)");
                db.execSQL("CREATE TABLE IF NOT EXISTS `wq_category` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT, `user_id` TEXT, `type` INTEGER NOT NULL)");
                db.execSQL("CREATE UNIQUE INDEX `index_wq_category_name_type_user_id` ON `wq_category` (`name`, `type`, `user_id`)");
                // room_master_table keeps the schema hash in its single row with id 42, and
                // RoomOpenHelper compares that row with its own hash on each open.
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"014de4b4b0143edd2bf1fa19f3997924\")");
            }

            @Override
            public void onOpen(SupportSQLiteDatabase db) {
                // The database is kept in mDatabase before the invalidation tracker is set up on
                // it.
                StudentDatabase_Impl.this.mDatabase = db;
                db.execSQL("PRAGMA foreign_keys = ON");
                // Sets up the tracker's bookkeeping in this database, so that writes to the tables
                // named in createInvalidationTracker reach observers.
                StudentDatabase_Impl.this.internalInitInvalidationTracker(db);
                // Callbacks added through the builder run last, so they see the database with
                // foreign keys enabled and tracking ready.
                if (StudentDatabase_Impl.this.mCallbacks != null) {
                    int size = StudentDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        StudentDatabase_Impl.this.mCallbacks.get(i).onOpen(db);
                    }
                }
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase db) {
                // Reached only right after createAllTables has built a new file, so builder
                // callbacks act on the fresh schema.
                if (StudentDatabase_Impl.this.mCallbacks != null) {
                    int size = StudentDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        StudentDatabase_Impl.this.mCallbacks.get(i).onCreate(db);
                    }
                }
            }

            // Checks that every table on disk matches the expected schema
            @Override
            protected void validateMigration(SupportSQLiteDatabase db) {
                // Each block builds the expected TableInfo from column name, type, NOT NULL flag
                // and primary-key position (1 for id, 0 otherwise). It then reads the real table
                // and compares the two. Any difference in columns, foreign keys or indices throws
                // with both descriptions.
                HashMap<String, TableInfo.Column> _columnsNote = new HashMap<>(7);
                _columnsNote.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
                _columnsNote.put("name", new TableInfo.Column("name", "TEXT", false, 0));
                _columnsNote.put("pic_url", new TableInfo.Column("pic_url", "TEXT", false, 0));
                _columnsNote.put("thumbnail_url", new TableInfo.Column("thumbnail_url", "TEXT", false, 0));
                _columnsNote.put("category_id", new TableInfo.Column("category_id", "INTEGER", true, 0));
                _columnsNote.put("category_name", new TableInfo.Column("category_name", "TEXT", false, 0));
                _columnsNote.put("type", new TableInfo.Column("type", "INTEGER", true, 0));
                HashSet<TableInfo.ForeignKey> _foreignKeysNote = new HashSet<>(1);
                // The arguments are the target table, on-delete action, on-update action, local
                // columns and referenced columns. They match ON DELETE CASCADE and ON UPDATE NO
                // ACTION in createAllTables.
                _foreignKeysNote.add(new TableInfo.ForeignKey("note_category", "CASCADE", "NO ACTION", Arrays.asList(new String[]{"category_id"}), Arrays.asList(new String[]{"id"})));
                HashSet<TableInfo.Index> _indicesNote = new HashSet<>(1);
                _indicesNote.add(new TableInfo.Index("index_note_category_id", false, Arrays.asList(new String[]{"category_id"})));
                TableInfo _infoNote = new TableInfo("note", _columnsNote, _foreignKeysNote, _indicesNote);
                TableInfo _existingNote = TableInfo.read(db, "note");
                if (!_infoNote.equals(_existingNote)) {
                    throw new IllegalStateException("Migration didn't properly handle note(com.fensatro.hdclass.student.database.entity.Note).\n Expected:\n" + _infoNote + "\n" + " Found:\n" + _existingNote);
                }
                HashMap<String, TableInfo.Column> _columnsNoteCategory = new HashMap<>(4);
                _columnsNoteCategory.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
                _columnsNoteCategory.put("name", new TableInfo.Column("name", "TEXT", false, 0));
                _columnsNoteCategory.put("user_id", new TableInfo.Column("user_id", "TEXT", false, 0));
                _columnsNoteCategory.put("type", new TableInfo.Column("type", "INTEGER", true, 0));
                // Category tables reference nothing. Their foreign-key set stays empty, so a table
                // that gained a foreign key would fail this check.
                HashSet<TableInfo.ForeignKey> _foreignKeysNoteCategory = new HashSet<>(0);
                HashSet<TableInfo.Index> _indicesNoteCategory = new HashSet<>(1);
                // The true flag marks the index unique, and its column order name, type, user_id
                // must match the CREATE statement.
                _indicesNoteCategory.add(new TableInfo.Index("index_note_category_name_type_user_id", true, Arrays.asList(new String[]{"name", "type", "user_id"})));
                TableInfo _infoNoteCategory = new TableInfo("note_category", _columnsNoteCategory, _foreignKeysNoteCategory, _indicesNoteCategory);
                TableInfo _existingNoteCategory = TableInfo.read(db, "note_category");
                if (!_infoNoteCategory.equals(_existingNoteCategory)) {
                    throw new IllegalStateException("Migration didn't properly handle note_category(com.fensatro.hdclass.student.database.entity.NoteCategory).\n Expected:\n" + _infoNoteCategory + "\n" + " Found:\n" + _existingNoteCategory);
                }
                HashMap<String, TableInfo.Column> _columnsWquestion = new HashMap<>(7);
                _columnsWquestion.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
                _columnsWquestion.put("name", new TableInfo.Column("name", "TEXT", false, 0));
                _columnsWquestion.put("pic_url", new TableInfo.Column("pic_url", "TEXT", false, 0));
                _columnsWquestion.put("thumbnail_url", new TableInfo.Column("thumbnail_url", "TEXT", false, 0));
                _columnsWquestion.put("category_id", new TableInfo.Column("category_id", "INTEGER", true, 0));
                _columnsWquestion.put("category_name", new TableInfo.Column("category_name", "TEXT", false, 0));
                _columnsWquestion.put("type", new TableInfo.Column("type", "INTEGER", true, 0));
                HashSet<TableInfo.ForeignKey> _foreignKeysWquestion = new HashSet<>(1);
                _foreignKeysWquestion.add(new TableInfo.ForeignKey("wq_category", "CASCADE", "NO ACTION", Arrays.asList(new String[]{"category_id"}), Arrays.asList(new String[]{"id"})));
                HashSet<TableInfo.Index> _indicesWquestion = new HashSet<>(1);
                _indicesWquestion.add(new TableInfo.Index("index_wquestion_category_id", false, Arrays.asList(new String[]{"category_id"})));
                TableInfo _infoWquestion = new TableInfo("wquestion", _columnsWquestion, _foreignKeysWquestion, _indicesWquestion);
                TableInfo _existingWquestion = TableInfo.read(db, "wquestion");
                if (!_infoWquestion.equals(_existingWquestion)) {
                    throw new IllegalStateException("Migration didn't properly handle wquestion(com.fensatro.hdclass.student.database.entity.WQuestion).\n Expected:\n" + _infoWquestion + "\n" + " Found:\n" + _existingWquestion);
                }
                HashMap<String, TableInfo.Column> _columnsWqCategory = new HashMap<>(4);
                _columnsWqCategory.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
                _columnsWqCategory.put("name", new TableInfo.Column("name", "TEXT", false, 0));
                _columnsWqCategory.put("user_id", new TableInfo.Column("user_id", "TEXT", false, 0));
                _columnsWqCategory.put("type", new TableInfo.Column("type", "INTEGER", true, 0));
                HashSet<TableInfo.ForeignKey> _foreignKeysWqCategory = new HashSet<>(0);
                HashSet<TableInfo.Index> _indicesWqCategory = new HashSet<>(1);
                _indicesWqCategory.add(new TableInfo.Index("index_wq_category_name_type_user_id", true, Arrays.asList(new String[]{"name", "type", "user_id"})));
                TableInfo _infoWqCategory = new TableInfo("wq_category", _columnsWqCategory, _foreignKeysWqCategory, _indicesWqCategory);
                TableInfo _existingWqCategory = TableInfo.read(db, "wq_category");
                if (!_infoWqCategory.equals(_existingWqCategory)) {
                    throw new IllegalStateException("Migration didn't properly handle wq_category(com.fensatro.hdclass.student.database.entity.WQuestionCategory).\n Expected:\n" + _infoWqCategory + "\n" + " Found:\n" + _existingWqCategory);
                }
            }
        }, "014de4b4b0143edd2bf1fa19f3997924")).build());
        return openHelper;
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // Names the four tables whose writes notify observers. A table left out here would never
        // trigger updates of queries that read it.
        return new InvalidationTracker(this, "note", "note_category", "wquestion", "wq_category");
    }

    @Override
    public void clearAllTables() {
        // Abstract in Room 1.1. Children go before the categories they reference.
        SupportSQLiteDatabase db = getOpenHelper().getWritableDatabase();
        // With foreign keys on, deleting note_category first would still cascade into note.
        // Emptying note first leaves the cascade nothing to remove.
        db.execSQL("DELETE FROM `note`");
        db.execSQL("DELETE FROM `note_category`");
        db.execSQL("DELETE FROM `wquestion`");
        db.execSQL("DELETE FROM `wq_category`");
    }

    @Override
    public NoteCategoryDao getNoteCategoryDao() {
        // The first check skips the lock once the DAO exists. The second check, inside the lock,
        // stops two threads that both saw null from building two instances. The other three
        // getters follow the same pattern.
        if (this.noteCategoryDao != null) {
            return this.noteCategoryDao;
        }
        synchronized (this) {
            if (this.noteCategoryDao == null) {
                this.noteCategoryDao = new NoteCategoryDaoImpl(this);
            }
        }
        return this.noteCategoryDao;
    }

    @Override
    public NoteDao getNoteDao() {
        if (this.noteDao != null) {
            return this.noteDao;
        }
        synchronized (this) {
            if (this.noteDao == null) {
                this.noteDao = new NoteDaoImpl(this);
            }
        }
        return this.noteDao;
    }

    @Override
    public ResourceTagDao getResourceTagDao() {
        if (this.resourceTagDao != null) {
            return this.resourceTagDao;
        }
        synchronized (this) {
            if (this.resourceTagDao == null) {
                this.resourceTagDao = new ResourceTagDaoImpl(this);
            }
        }
        return this.resourceTagDao;
    }

    @Override
    public QuestionDao getQuestionDao() {
        if (this.questionDao != null) {
            return this.questionDao;
        }
        synchronized (this) {
            if (this.questionDao == null) {
                this.questionDao = new QuestionDaoImpl(this);
            }
        }
        return this.questionDao;
    }
}
