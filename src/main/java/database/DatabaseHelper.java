/*
 * Opens the SQLite file "HAWQR" at version 1 through SQLiteOpenHelper. Its onCreate and onUpgrade
 * do nothing, so no tables are created here and the schema comes from the file already on disk.
 */
package database;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
    private AssetManager assets;
    public Context context;

    public DatabaseHelper(Context context) {
        // The one-argument constructor fixes the database name and version, then keeps the context
        // and its assets.
        this(context, "HAWQR", 1);
        this.assets = context.getAssets();
        this.context = context;
    }

    public void onCreate(SQLiteDatabase db) {
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public DatabaseHelper(Context context, String name, int version) {
        this(context, name, null, version);
    }

    public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }
}
