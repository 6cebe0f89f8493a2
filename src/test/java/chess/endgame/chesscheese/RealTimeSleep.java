package chess.endgame.chesscheese;

import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

/**
 * SystemClock as on a device: a thread other than the main one that sleeps waits until the
 * clock, which the test moves on by idling the main looper, has passed the time it sleeps.
 * On the main thread a sleep moves the clock on, as Robolectric does. A sleeper left over from
 * an earlier test ends its thread when the next test starts.
 */
@Implements(value = SystemClock.class, isInAndroidSdk = false)
public class RealTimeSleep extends ShadowPausedSystemClock {
    static volatile int test;

    @Implementation
    @SuppressWarnings("removal")
    protected static void sleep(long millis) {
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            ShadowPausedSystemClock.sleep(millis);
            return;
        }
        long until = SystemClock.uptimeMillis() + millis;
        int started = test;
        while (SystemClock.uptimeMillis() < until) {
            if (started != test) throw new ThreadDeath();
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
