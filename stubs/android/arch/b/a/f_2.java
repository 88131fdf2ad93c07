// Stand-in: obfuscated name of android.arch.persistence.db.SupportSQLiteStatement, a wrapper that forwards to it.
package android.arch.b.a;

import android.arch.persistence.db.SupportSQLiteStatement;

public class f_2 {
    private final SupportSQLiteStatement statement;

    public f_2(SupportSQLiteStatement statement) {
        this.statement = statement;
    }

    public void a(int index) {
        statement.bindNull(index);
    }

    public void a(int index, String value) {
        statement.bindString(index, value);
    }

    public void a(int index, long value) {
        statement.bindLong(index, value);
    }
}
