// Stand-in: obfuscated name of android.arch.persistence.room.RxRoom (Room rxjava2 1.1.1); forwards to it.
package android.arch.b.b;

import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RxRoom;

import java.util.concurrent.Callable;

public class j {
    public static <T> io.a.i<T> a(RoomDatabase database, String[] tableNames, Callable<T> callable) {
        return io.a.i.wrap(RxRoom.createFlowable(database, tableNames, callable));
    }
}
