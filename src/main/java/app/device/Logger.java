package app.device;

public abstract class Logger {
    private static Long lastLogTime = 0L;
    public static String TAG_PREFIX="@@@@HAW==";
    public static boolean enabled = false;

    public static void log(String message) {
        // Off by default; nothing is built or printed until enabled is set.
        if (!enabled) {
            return;
        }
        String now = TAG_PREFIX+message;

        System.out.println(now);
    }
    public static void log(String msg,String message) {
        if (!enabled) {
            return;
        }
        // For example, log("scan", "ok") prints @@@@HAW==scan--->ok.
        String now = TAG_PREFIX+msg+"--->"+message;
        System.out.println(now);
    }




}
