// Stand-in: obfuscated name of android.arch.persistence.room.RoomSQLiteQuery (Room 1.1.1), a wrapper that forwards to it.
package android.arch.b.b;

import android.arch.persistence.room.RoomSQLiteQuery;

public class i {
    final RoomSQLiteQuery query;

    private i(RoomSQLiteQuery query) {
        this.query = query;
    }

    public static i a(String sql, int argCount) {
        return new i(RoomSQLiteQuery.acquire(sql, argCount));
    }

    public void a(int index) {
        query.bindNull(index);
    }

    public void a(int index, String value) {
        query.bindString(index, value);
    }

    public void a(int index, long value) {
        query.bindLong(index, value);
    }

    public void b() {
        query.release();
    }
}
