/*
 * Checks that ConnectionTracker refuses to bind an explicit component whose package is flagged
 * stopped, still binds others, and unbinds by connection. The packages are installed into
 * Robolectric's package manager, and binds and unbinds are counted through the application's
 * shadow. A last test shows a package that is not installed counts as not stopped.
 */
package connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.IBinder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.util.PackageUtils;

@RunWith(RobolectricTestRunner.class)
public class ConnectionTrackerTest {
    /**
     * Both callbacks are empty; only this object's identity matters, as the same instance is bound
     * twice and unbound once.
     */
    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    /**
     * Registers a package whose application flags the stopped check reads; passing
     * ApplicationInfo.FLAG_STOPPED marks it stopped.
     */
    private static void install(String packageName, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.flags = flags;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    @Test
    public void bindsUnlessTheServicesPackageIsStopped() {
        Application app = RuntimeEnvironment.getApplication();
        install("com.example.running", 0);
        install("com.example.stopped", ApplicationInfo.FLAG_STOPPED);
        ConnectionTracker tracker = ConnectionTracker.getInstance();

        Intent stopped = new Intent().setComponent(new ComponentName("com.example.stopped", "com.example.stopped.Sync"));
        // An explicit component in a stopped package is refused and nothing is bound.
        assertFalse(tracker.bindService(app, stopped, connection, Context.BIND_AUTO_CREATE));
        assertEquals(0, shadowOf(app).getBoundServiceConnections().size());

        Intent running = new Intent().setComponent(new ComponentName("com.example.running", "com.example.running.Sync"));
        assertTrue(tracker.bindService(app, running, connection, Context.BIND_AUTO_CREATE));
        Intent byAction = new Intent("com.example.SYNC").setPackage("com.example.stopped");
        // Naming the stopped package by setPackage with an action, not by a component, still
        // binds, so the two successful binds make a count of two.
        assertTrue(tracker.bindService(app, byAction, connection, Context.BIND_AUTO_CREATE));
        assertEquals(2, shadowOf(app).getBoundServiceConnections().size());

        // One unbind call on the connection bound twice records a single unbound connection.
        tracker.unbindService(app, connection);
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
    }

    @Test
    public void anUnknownPackageIsNotStopped() {
        // A package absent from the package manager gives false rather than an error.
        assertFalse(PackageUtils.isStoppedPackage(RuntimeEnvironment.getApplication(), "com.example.absent"));
    }
}
