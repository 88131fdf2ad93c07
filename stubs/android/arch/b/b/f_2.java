// Stand-in: obfuscated name of android.arch.persistence.room.RoomDatabase (Room 1.1.1); members forward to it.
package android.arch.b.b;

import android.arch.persistence.room.RoomDatabase;
import android.database.Cursor;

public abstract class f_2 extends RoomDatabase {
    public Cursor a(i query) {
        return query(query.query);
    }

    public void f() {
        beginTransaction();
    }

    public void g() {
        endTransaction();
    }

    public void h() {
        setTransactionSuccessful();
    }
}
