/*
 * Draws a bitmap with centred lines of text above it onto a larger white canvas with a coloured
 * border, then writes it as a JPEG into the app's private files. createShareImage names its file
 * from a caller-given name and returns a shareable Uri. saveAndInsertImage uses a fresh MD5-based
 * name, also adds a copy to the system image store, broadcasts a media scan, and returns the file
 * path. getUriForFile picks a FileProvider content Uri or a file Uri depending on API level. The
 * two drawing routines use the same layout.
 */
package app.device;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;

public abstract class ShareImageUtils {

    /**
     * Names come from the current millisecond, so two calls in the same millisecond produce the
     * same name and the second write overwrites the first.
     */
    public static String generateFileName() {
        return md5Hex("" + System.currentTimeMillis()) + ".jpg";
    }

    public static String shareFileName(String fileName) {
        // Drops the last four characters and appends "share.jpg": "ABC.jpg" becomes
        // "ABCshare.jpg". A name shorter than four characters throws
        // StringIndexOutOfBoundsException.
        return fileName.substring(0, fileName.length() - 4) + "share.jpg";
    }

    //设置一个包裹的URI 来传递一个文件给另一个进程
    public static Uri getUriForFile(Context context, File file) {
        if (context == null || file == null) {
            throw new NullPointerException();
        }
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context.getApplicationContext(), "com.syvadex.mobile.qr.fileprovider", file);
        } else {
            uri = Uri.fromFile(file);
        }
        return uri;
    }


    public static Uri createShareImage(Bitmap bitmap, String[] texts, int bgColor, String
            fullFileName, Activity activity) {

        String image = shareFileName(fullFileName);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // The canvas is 150 px wider and 400 px taller than the source. That leaves a 75 px margin
        // on each side and 300 px above the image for text. RGB_565 has no alpha channel.
        Bitmap afterBitmap = Bitmap.createBitmap(width + 150, height + 400, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(afterBitmap);
        //设置白色背景
        canvas.drawColor(Color.WHITE);
        Paint newPaint = new Paint();
        int textSize = 40;
        newPaint.setStrokeWidth(10);
        newPaint.setTextSize(textSize);
        newPaint.setColor(Color.BLACK);
        newPaint.setAntiAlias(true);
        //画边框
        Paint rectPaint = new Paint();
        rectPaint.setColor(bgColor);
        //边框 线宽
        rectPaint.setStrokeWidth(3);
        rectPaint.setStyle(Paint.Style.STROKE);
        // The border is inset 10 px on every side: for a 300-wide source, it runs from x 10 to 440
        // on a 450-wide canvas.
        canvas.drawRect(10, 10, width + 140, height + 390, rectPaint);
        // textSize is shared across lines, so once a long line shrinks it, later lines are drawn
        // at the smaller size too. It is lowered in steps of 2 until the text fits the source
        // width or the size reaches 2.
        for (int j = 0; j < texts.length; j++) {
            int textWidth = (int) newPaint.measureText(
                    texts[j]);
            //如果文字长度大于宽度
            while (textWidth > width) {
                textSize -= 2;
                newPaint.setTextSize(textSize);
                if (textSize <= 2) {
                    break;
                }
                textWidth = (int) newPaint.measureText(
                        texts[j]);
            }
            if (j == 0) {
                canvas.drawText(texts[j], 75 + (width - textWidth) / 2, 100, newPaint);
            } else {
                canvas.drawText(texts[j], 75 + (width - textWidth) / 2, 50 * j + 75 + 50, newPaint);
            }
        }

        canvas.drawBitmap(bitmap, 75, 300, null);
        try {
            // The file goes to the app's private files directory. MODE_PRIVATE replaces any
            // existing file of the same name. An IOException is printed and the method returns
            // null.
            FileOutputStream outputStream = activity.openFileOutput(image, Activity.MODE_PRIVATE);
            afterBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            outputStream.flush();
            outputStream.close();
            File file = activity.getFileStreamPath(image);
            return getUriForFile(activity, file);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Uses the same layout as createShareImage. The finally block recycles the composed bitmap on
     * success and on failure, but not the caller's source bitmap.
     */
    public static String saveAndInsertImage(Bitmap bitmap, String[] texts, int bgColor, Activity activity) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Bitmap afterBitmap = Bitmap.createBitmap(width + 150, height + 400, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(afterBitmap);
        //设置白色背景
        canvas.drawColor(Color.WHITE);
        Paint newPaint = new Paint();
        int textSize = 40;
        newPaint.setStrokeWidth(10);
        newPaint.setTextSize(textSize);
        //设置文字的颜色
        newPaint.setColor(Color.BLACK);
        //设置文字的样式
        newPaint.setAntiAlias(true);
        Paint rectPaint = new Paint();
        rectPaint.setColor(bgColor);

        rectPaint.setStrokeWidth(3);
        rectPaint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(10, 10, width + 140, height + 390, rectPaint);
        for (int j = 0; j < texts.length; j++) {
            int textWidth = (int) newPaint.measureText(
                    texts[j]);
            while (textWidth > width) {
                textSize -= 2;
                newPaint.setTextSize(textSize);
                if (textSize <= 2) {
                    break;
                }
                textWidth = (int) newPaint.measureText(
                        texts[j]);
            }
            if (j == 0) {
                canvas.drawText(texts[j], 75 + (width - textWidth) / 2, 100, newPaint);
            } else {
                canvas.drawText(texts[j], 75 + (width - textWidth) / 2, 50 * j + 75 + 50, newPaint);
            }
        }

        canvas.drawBitmap(bitmap, 75, 300, null);

        String fileName = generateFileName();

        try {
            FileOutputStream outputStream = activity.openFileOutput(fileName, Activity.MODE_PRIVATE);
            //写入文件
            afterBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            outputStream.flush();
            outputStream.close();
            //获取文件路径
            File file = activity.getFileStreamPath(fileName);
            //将图片保存至 相册
            MediaStore.Images.Media.insertImage(activity.getContentResolver(), file.getAbsolutePath(), fileName, null);
            Uri uri = getUriForFile(activity, activity.getFileStreamPath(fileName));
            //通知相册更新
            activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
            // Any exception from writing, inserting or broadcasting is printed and gives a null
            // result.
            return file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            //回收位图
            afterBitmap.recycle();
        }
        return null;
    }

    public static String md5Hex(String string) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte bytes[] = md5.digest(string.getBytes("UTF-8"));
            StringBuilder ret = new StringBuilder(bytes.length << 1);
            for (int i = 0; i < bytes.length; i++) {
                // Each byte yields its high nibble then its low nibble as one hex digit each, so
                // leading zeros are kept: byte 0x0A gives "0a", shown as "0A" after uppercasing. A
                // 16-byte digest gives 32 characters.
                ret.append(Character.forDigit((bytes[i] >> 4) & 0xf, 16));
                ret.append(Character.forDigit(bytes[i] & 0xf, 16));
            }
            return ret.toString().toUpperCase();
        } catch (Exception ex) {
            System.out.println("toMd5(): " + ex);
            throw new RuntimeException(ex);
        }
    }


}
