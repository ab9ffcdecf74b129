package database;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public abstract class DatabaseInstaller {
    // Copies the bundled database from the assets into the app's databases folder if it is not there yet.
    public static void copyDatabase(Context context) {
        // The path DatabaseHelper opens, e.g. "/data/user/0/com.example/databases/HAWQR".
        File file = context.getDatabasePath("HAWQR");
        String dbPath = file.getPath();
        // An existing file is never overwritten, so a newer bundled asset is not copied over an
        // old one.
        if (!file.exists()) {
            try {
                File dbDir = file.getParentFile();
                // mkdirs also creates any missing parent folders.
                if (!dbDir.exists() || !dbDir.isDirectory()) {
                    dbDir.mkdirs();
                }
                // Both streams are closed however the copy ends.
                try (InputStream is = context.getResources().getAssets().open("HAWQR");
                     FileOutputStream os = new FileOutputStream(dbPath)) {
                    byte[] buffer = new byte[10240];
                    while (true) {
                        int read = is.read(buffer);
                        // read returns -1 at end of stream, which ends the copy.
                        if (read > 0) {
                            os.write(buffer, 0, read);
                        } else {
                            os.close();
                            is.close();
                            return;
                        }
                    }
                }
            } catch (Exception e) {
                Log.e("Database", "IO exception");
                e.printStackTrace();
                // A partly copied file would pass the exists() check above on every later start.
                file.delete();
            }
        }
    }
}
