package database;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public abstract class DatabaseInstaller {
    private static final String dataDirectory = Environment.getDataDirectory().getAbsolutePath();

    // Copies the bundled database from the assets into the app's databases folder if it is not there yet.
    public static void copyDatabase(Context context) {
        // With a data directory of "/data" and package "com.example", this gives
        // "/data/data/com.example/databases".
        String dbDirPath = String.format("/data%s/%s/databases", dataDirectory, context.getPackageName());
        String dbPath = String.format("%s/%s", dbDirPath, "HAWQR");
        File file = new File(dbPath);
        // An existing file is never overwritten, so a newer bundled asset is not copied over an
        // old one.
        if (!file.exists()) {
            try {
                File dbDir = new File(dbDirPath);
                // mkdir creates only the last folder, so the parent folders must already exist.
                if (!dbDir.exists() || !dbDir.isDirectory()) {
                    dbDir.mkdir();
                }
                InputStream is = context.getResources().getAssets().open("HAWQR");
                FileOutputStream os = new FileOutputStream(dbPath);
                byte[] buffer = new byte[10240];
                while (true) {
                    int read = is.read(buffer);
                    // read returns -1 at end of stream, which closes both streams and ends the
                    // copy.
                    if (read > 0) {
                        os.write(buffer, 0, read);
                    } else {
                        os.close();
                        is.close();
                        return;
                    }
                }
            } catch (Exception e) {
                Log.e("Database", "IO exception");
                e.printStackTrace();
            }
        }
    }
}
