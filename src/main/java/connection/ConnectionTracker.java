/*
 * Routes service binding through one lazily created shared instance that refuses a bind before it
 * starts when the intent names a component in a package that PackageUtils.isStoppedPackage reports
 * as stopped. Both bind methods end in bindServiceSafely, which either returns false after logging
 * a warning or returns the result of Context.bindService. unbindService hands the connection
 * straight back to the context.
 */
package connection;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.util.Log;

import java.util.Collections;
import java.util.List;

import app.util.PackageUtils;

public class ConnectionTracker {
    private static volatile ConnectionTracker instance;
    private final List<Object> emptyList = Collections.emptyList();
    private final List<Object> serviceList = this.emptyList;
    private final List<Object> receiverList = this.serviceList;
    private final List<Object> connectionList = this.receiverList;
    private final static Object lock = new Object();

    private ConnectionTracker() {
    }

    /**
     * Returns false without binding when PackageUtils.isStoppedPackage reports true for the target
     * component's package. Intents with no explicit component are always passed through to
     * bindService.
     */
    public final boolean bindServiceSafely(Context context, String className, Intent service, ServiceConnection conn, int flags) {
        ComponentName component = service.getComponent();
        if (component != null && PackageUtils.isStoppedPackage(context, component.getPackageName())) {
            Log.w("ConnectionTracker", "Attempted to bind to a service in a STOPPED package.");
            return false;
        }
        return context.bindService(service, conn, flags);
    }

    public boolean bindService(Context context, Intent service, ServiceConnection conn, int flags) {
        // The caller's runtime class name fills the className argument, so this convenience form
        // goes through the same stopped-package check.
        return bindServiceSafely(context, context.getClass().getName(), service, conn, flags);
    }

    public static ConnectionTracker getInstance() {
        // Double-checked locking: the outer check avoids taking the lock once the instance exists,
        // and the inner check stops two threads that both saw null from each creating an instance.
        // The field is volatile, so a thread that skips the lock sees a fully built object.
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new ConnectionTracker();
                }
            }
        }
        return instance;
    }

    public void unbindService(Context context, ServiceConnection conn) {
        // No package check is made here, so a connection bound through either bind method is
        // released directly by the context.
        context.unbindService(conn);
    }
}
