/*
 * A singleton Clock that forwards each call to the Android or JVM clock.
 */
package app.util;

import android.os.SystemClock;

public class SystemClock2 implements Clock {

    /**
     * Created eagerly when the class loads, and shared by every getInstance call.
     */
    private static final SystemClock2 instance = new SystemClock2();

    private SystemClock2() {
    }

    @Override
    public long elapsedRealtime() {
        // This counts time since boot, including deep sleep, and never goes backwards, unlike
        // currentTimeMillis.
        return SystemClock.elapsedRealtime();
    }


    @Override
    public long nanoTime() {
        return System.nanoTime();
    }

    @Override
    public long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    public static Clock getInstance() {
        return instance;
    }

}
