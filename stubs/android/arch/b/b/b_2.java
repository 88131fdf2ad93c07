// Stand-in: obfuscated name of android.arch.persistence.room.EntityDeletionOrUpdateAdapter (Room 1.1.1); members forward to it.
package android.arch.b.b;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.RoomDatabase;

public abstract class b_2<T> extends EntityDeletionOrUpdateAdapter<T> {
    public b_2(RoomDatabase database) {
        super(database);
    }

    public abstract String a();

    public abstract void a(android.arch.b.a.f_2 statement, T entity);

    public int a(T[] entities) {
        return handleMultiple(entities);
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
