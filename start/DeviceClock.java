package start;

import android.os.Looper;
import android.os.SystemClock;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

/**
 * The device's SystemClock (robolectric.properties names it): as Robolectric's, but a sleep off the
 * main thread takes real time, as on a phone, instead of moving the one clock that every screen's
 * timers run on. The crash reporter's upload retries after sleeping 10 to 20 s on its own thread,
 * which would otherwise pass a whole video and the popup after it at once.
 */
@Implements(value = SystemClock.class, isInAndroidSdk = false)
public class DeviceClock extends ShadowPausedSystemClock {
    @Implementation
    protected static void sleep(long millis) {
        if (Looper.myLooper() == Looper.getMainLooper()) ShadowPausedSystemClock.sleep(millis);
        else try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
