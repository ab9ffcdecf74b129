/*
 * A time-source interface with three clocks, so callers can swap in another implementation.
 */
package app.util;

public interface Clock {
    long elapsedRealtime();

    long nanoTime();

    long currentTimeMillis();
}
