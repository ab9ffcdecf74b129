/*
 * Prints messages to standard output with a fixed prefix, only when the static enabled flag is
 * set.
 */
package app.device;

public abstract class Logger {
    private static Long lastLogTime = 0L;
    public static String TAG_PREFIX="@@@@HAW==";
    public static boolean enabled = false;

    public static void log(String message) {
        if (!enabled) {
            return;
        }
        System.out.println(TAG_PREFIX+message);
    }
    public static void log(String msg,String message) {
        if (!enabled) {
            return;
        }
        System.out.println(TAG_PREFIX+msg+"--->"+message);
    }




}
