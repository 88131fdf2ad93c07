// Stand-in: obfuscated name of android.arch.persistence.room.EntityInsertionAdapter (Room 1.1.1); members forward to it.
package android.arch.b.b;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;

public abstract class c_2<T> extends EntityInsertionAdapter<T> {
    public c_2(RoomDatabase database) {
        super(database);
    }

    public abstract String a();

    public abstract void a(android.arch.b.a.f_2 statement, T entity);

    public void a(T[] entities) {
        insert(entities);
    }

    @Override
    protected String createQuery() {
        return a();
    }

    @Override
    protected void bind(SupportSQLiteStatement statement, T entity) {
        a(new android.arch.b.a.f_2(statement), entity);
    }
}
