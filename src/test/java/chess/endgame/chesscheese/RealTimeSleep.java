/*
 * Makes a sleep in SystemClock cost test-clock time. The main thread moves the shadow clock on
 * through the inherited sleep, while any other thread waits against a deadline on uptimeMillis.
 * Both yield through pause between checks.
 */
package chess.endgame.chesscheese;

import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

/**
 * SystemClock as on a device, where a sleep takes time that the other threads see pass: a thread
 * other than the main one that sleeps waits until the clock, which the test moves on by idling
 * the main looper, has passed the time it sleeps; the main thread moves the clock on in small
 * steps, so that the others wake up while it still sleeps. A sleeper left over from an earlier
 * test ends its thread when the next test starts.
 */
@Implements(value = SystemClock.class, isInAndroidSdk = false)
public class RealTimeSleep extends ShadowPausedSystemClock {
    /**
     * Each sleeper that is not on the main thread reads this on entry, and it stops once the value
     * differs.
     */
    static volatile int test;

    @Implementation
    @SuppressWarnings("removal")
    protected static void sleep(long millis) {
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            // For 12 ms the clock moves 5, 5, then 2, with a real pause after each step so that
            // woken threads run before the next one.
            for (long slept = 0; slept < millis; slept += 5) {
                ShadowPausedSystemClock.sleep(Math.min(5, millis - slept));
                pause();
            }
            return;
        }
        long until = SystemClock.uptimeMillis() + millis;
        int started = test;
        while (SystemClock.uptimeMillis() < until) {
            // The default uncaught-exception handler ignores ThreadDeath, so a sleeper left from
            // an earlier test ends its thread without a reported failure.
            if (started != test) throw new ThreadDeath();
            pause();
        }
    }

    private static void pause() {
        try {
            Thread.sleep(1);
        } catch (InterruptedException e) {
            // Restores the interrupt flag for the caller, while the waiting loop carries on.
            Thread.currentThread().interrupt();
        }
    }
}
