package android.support.v4.a;

import android.app.Notification;
import android.content.Context;
import android.support.v4.app.NotificationCompat;

/**
 * Stand-in for the obfuscated name of the support library's NotificationCompat (support-compat
 * 28.0.0); {@link b_2} is its Builder, each member handing on to the real one.
 */
public class ab extends NotificationCompat {

    public static class b_2 extends NotificationCompat.Builder {

        public b_2(Context context, String channelId) {
            super(context, channelId);
        }

        public b_2 a(int icon, int level) {
            setSmallIcon(icon, level);
            return this;
        }

        public b_2 a(CharSequence title) {
            setContentTitle(title);
            return this;
        }

        public b_2 b(CharSequence text) {
            setContentText(text);
            return this;
        }

        public b_2 a(long when) {
            setWhen(when);
            return this;
        }

        public b_2 a(boolean show) {
            setShowWhen(show);
            return this;
        }

        public b_2 b(boolean ongoing) {
            setOngoing(ongoing);
            return this;
        }

        public Notification a() {
            return build();
        }
    }
}
