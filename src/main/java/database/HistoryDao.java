/*
 * Reads and writes rows of the HISTORY table, and reads the EANLIST table, through a
 * DatabaseHelper, copying columns to and from CodeData fields. Each method opens its own database,
 * runs its statement or query, and closes the database in finally, so no connection is kept
 * between calls. Exceptions are printed and swallowed: saveSession and deleteSession report them
 * as false, and the load and lookup methods leave their targets partly or wholly unchanged. The
 * two load methods also resolve a display name for the stored country through the activity's text
 * resources.
 */
package database;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import app.device.DeviceUtils;
import model.CodeData;

public abstract class HistoryDao {
    /**
     * Appends rows to history without clearing it, so existing entries stay ahead of the new ones.
     * The CREATDATE text written by saveSession has fixed-width fields, so the descending sort
     * puts the newest rows first.
     */
    public static void loadHistory(DatabaseHelper dbhelper, List<CodeData> history, Activity activity, boolean starredOnly) {
        SQLiteDatabase db = null;
        try {
            db = dbhelper.getReadableDatabase();
            String sql;
            if (starredOnly) {
                sql = String.format("SELECT * FROM HISTORY WHERE  IFSTAR=1 ORDER BY CREATDATE DESC ");
            } else {
                sql = String.format("SELECT * FROM HISTORY ORDER BY CREATDATE DESC ");
            }
            Cursor rs = db.rawQuery(sql, null);
            // For an empty result, isAfterLast is already true, so the loop adds nothing.
            rs.moveToFirst();
            while (rs.isAfterLast() == false) {
                CodeData codeData = new CodeData();
                codeData.setSessionId(rs.getInt(rs.getColumnIndex("SESSIONID")));
                codeData.setCodeType(rs.getString(rs.getColumnIndex("CODETYPE")));
                // An empty COUNTRY skips both setters, leaving country and countryName at their
                // CodeData defaults.
                if (rs.getString(rs.getColumnIndex("COUNTRY")).length() > 0) {
                    codeData.setCountry(rs.getString(rs.getColumnIndex("COUNTRY")));
                    // The id that DeviceUtils.fieldValueOf returns for the country code is read as
                    // text from the activity.
                    codeData.setCountryName(activity.getText(DeviceUtils.fieldValueOf(codeData.getCountry())).toString());
                }
                codeData.setContent(rs.getString(rs.getColumnIndex("CONTENT")));
                codeData.setDescription(rs.getString(rs.getColumnIndex("DESCRIPTION")));
                codeData.setCreateType(rs.getString(rs.getColumnIndex("CREATTYPE")));
                codeData.setCreateDate(rs.getString(rs.getColumnIndex("CREATDATE")));
                codeData.setScan(rs.getInt(rs.getColumnIndex("IFSCAN")));
                codeData.setStar(rs.getInt(rs.getColumnIndex("IFSTAR")));
                history.add(codeData);
                rs.moveToNext();
            }
            rs.close();
        } catch ( Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    public static boolean saveSession(DatabaseHelper dbhelper, CodeData codeData) {
        SQLiteDatabase db = null;
        try {
            db = dbhelper.getWritableDatabase();
            db.beginTransaction();
            // Locale.US keeps the digits ASCII, so stored dates compare as text in time order.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            ContentValues values = new ContentValues();
            values.put("CODETYPE", codeData.getCodeType());
            values.put("IFSCAN", codeData.getScan());
            values.put("DESCRIPTION", codeData.getDescription());
            values.put("CONTENT", codeData.getContent());
            values.put("REMARK", codeData.getRemark());
            values.put("COUNTRY", codeData.getCountry());
            values.put("IFSTAR", codeData.getStar());
            values.put("CREATTYPE", codeData.getCreateType());
            // The date is set on every save, so an updated row also moves to the top of the order
            // used by loadHistory.
            values.put("CREATDATE", simpleDateFormat.format(System.currentTimeMillis()));
            int sessionId = codeData.getSessionId();
            // An id below 1 means a new row. insertOrThrow returns the new row id, which is stored
            // back into codeData, and throws on error, so a failed insert returns false.
            if (sessionId < 1) {
                codeData.setSessionId((int) db.insertOrThrow("HISTORY", null, values));
            } else {
                // SESSIONID is written with the same value that the where clause matches, so the
                // row keeps its id.
                values.put("SESSIONID", codeData.getSessionId());
                db.update("HISTORY", values, "SESSIONID = ?", new String[]{String.valueOf(codeData.getSessionId())});
            }
            db.setTransactionSuccessful();
            return true;
        } catch ( Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (db != null) {
                // The transaction is ended before the close, and it commits only if
                // setTransactionSuccessful was reached. Otherwise it rolls back.
                db.endTransaction();
                db.close();
            }
        }
    }

    public static boolean deleteSession(DatabaseHelper dbhelper, CodeData codeData) {
        SQLiteDatabase db = null;
        try {
            db = dbhelper.getWritableDatabase();
            // A matching row is not required: for example, a sessionId of 0 from an unsaved
            // CodeData deletes nothing and still returns true.
            db.execSQL(String.format("DELETE FROM HISTORY WHERE SESSIONID=%d", codeData.getSessionId()));
            return true;
        } catch ( Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    public static void loadSession(DatabaseHelper dbhelper, CodeData codeData, Activity activity) {
        SQLiteDatabase db =null;
        try {
            db = dbhelper.getReadableDatabase();
            Cursor rs =db.rawQuery("SELECT * FROM HISTORY WHERE CONTENT==?  ", new String[]{codeData.getContent()});
            // Only the first row with this content is read. When there is no match the cursor is
            // closed and codeData keeps its values.
            if (!rs.moveToFirst()) {
                rs.close();
                return;
            }
            // Once a matching row sets sessionId to 1 or more, a later saveSession call updates
            // that row instead of inserting a duplicate.
            codeData.setSessionId(rs.getInt(rs.getColumnIndex("SESSIONID")));
            codeData.setStar(rs.getInt(rs.getColumnIndex("IFSTAR")));
            codeData.setCodeType(rs.getString(rs.getColumnIndex("CODETYPE")));
            if (rs.getString(rs.getColumnIndex("COUNTRY")).length() > 0) {
                codeData.setCountry(rs.getString(rs.getColumnIndex("COUNTRY")));
                codeData.setCountryName(activity.getText(DeviceUtils.fieldValueOf(codeData.getCountry())).toString());
            }
            codeData.setContent(rs.getString(rs.getColumnIndex("CONTENT")));
            codeData.setDescription(rs.getString(rs.getColumnIndex("DESCRIPTION")));
            codeData.setCreateType(rs.getString(rs.getColumnIndex("CREATTYPE")));
            codeData.setCreateDate(rs.getString(rs.getColumnIndex("CREATDATE")));
            codeData.setScan(rs.getInt(rs.getColumnIndex("IFSCAN")));
            rs.close();
        } catch ( Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }


    /**
     * Sets country from EANLIST for the row whose FROMCODE to TOCODE range contains the first
     * three characters of content. For example, content "4901234567894" gives the prefix "490",
     * and both bounds are bound as text. Content shorter than three characters makes substring
     * throw, and the exception is printed with country unchanged.
     */
    public static void lookupDistrict(DatabaseHelper dbhelper, CodeData codeData) {
        SQLiteDatabase db = null;
        try {
            db = dbhelper.getReadableDatabase();
            String prefix = codeData.getContent().substring(0, 3);
            Cursor rs = db.rawQuery("SELECT * FROM EANLIST WHERE FROMCODE<=? AND TOCODE >= ? ", new String[]{prefix, prefix});
            // Only the first match is used, and countryName is not set here. With no match,
            // country keeps its value.
            if (rs.moveToFirst()) {
                codeData.setCountry(rs.getString(rs.getColumnIndex("DISTRICT")));
            }
            rs.close();
        } catch ( Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }
}
