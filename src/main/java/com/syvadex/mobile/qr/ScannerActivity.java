/*
 * Runs the scan screen. Once camera permission is held, it builds a preview surface, a viewfinder
 * overlay and a batch-results strip inside the preview container, and hands them to a
 * CaptureHelper, which reports each decoded code through onResultCallback. In single mode each
 * decode opens the code detail screen with its format and text. In batch mode decodes collect in
 * batchResults, keyed by text, and tapping the strip opens the batch screen. Gallery images come
 * back under request 1001, are resolved to a file path and decoded with CodeUtils.parseCode.
 * Permission request codes 1, 2 and 99 are routed in onRequestPermissionsResult to the camera view
 * or the image picker.
 */
package com.syvadex.mobile.qr;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.syvadex.mobile.qr.ui.zxing.BeepManager;
import com.syvadex.mobile.qr.ui.zxing.CaptureHelper;
import com.syvadex.mobile.qr.ui.zxing.OnCaptureCallback;
import com.syvadex.mobile.qr.ui.zxing.ViewfinderView;
import com.syvadex.mobile.qr.ui.zxing.util.CodeUtils;

import app.device.DeviceUtils;
import app.device.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class ScannerActivity extends AppCompatActivity implements View.OnClickListener, OnCaptureCallback {

    /**
     * Stays null until startCapture runs, which happens only with camera permission; the lifecycle
     * overrides check for null for that reason.
     */
    private CaptureHelper captureHelper;
    private boolean scanPaused = false;
    private SurfaceView surfaceView;
    private ViewfinderView viewfinderView;
    private ImageView flashButton;
    private TextView menuButton, generateButton, historyButton;
    private TextView batchResultView;
    private FrameLayout previewContainer;
    private LinearLayout permissionContainer, menuContainer;
    private SeekBar zoomBar;
    private ImageView galleryButton, cameraButton, openGalleryButton, batchIcon;
    /**
     * Toggled by the batch icon; it decides whether onResultCallback collects results or opens the
     * detail screen.
     */
    private boolean batchMode = false;
    /**
     * Text of the batch strip, rebuilt from every key of batchResults each time a new result is
     * added.
     */
    private String batchText = "";

    /**
     * Raw map from decoded text to barcode format name; using the text as the key makes a repeated
     * scan of the same code a no-op. It is sent whole to the batch screen as a Serializable extra.
     */
    private HashMap batchResults = new HashMap();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scanner);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // NOSENSOR makes the orientation ignore the rotation sensor, so the preview does not
        // rotate while the phone is turned.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);

        historyButton = findViewById(R.id.ivHistory);
        generateButton = findViewById(R.id.ivGenerate);
        menuButton = findViewById(R.id.ivMenu);
        flashButton = findViewById(R.id.btnFlash);
        // Starts hidden and is handed to the CaptureHelper in startCapture.
        flashButton.setVisibility(View.INVISIBLE);
        galleryButton = findViewById(R.id.btnGallery);
        cameraButton = findViewById(R.id.iv_opencamera);
        openGalleryButton = findViewById(R.id.iv_opengallery);
        batchIcon = findViewById(R.id.ivBatchScan);

        previewContainer = findViewById(R.id.previewContainer);
        permissionContainer = findViewById(R.id.ll_permission);
        menuContainer = findViewById(R.id.menuContainer);
        // Kept hidden until showCameraView makes it visible together with the camera.
        menuContainer.setVisibility(View.GONE);
        zoomBar = findViewById(R.id.sbZoom);

        historyButton.setOnClickListener(this);
        generateButton.setOnClickListener(this);
        menuButton.setOnClickListener(this);
        cameraButton.setOnClickListener(this);
        openGalleryButton.setOnClickListener(this);
        galleryButton.setOnClickListener(this);
        batchIcon.setOnClickListener(this);

        // The camera starts here only if permission was granted earlier; otherwise capture waits
        // for a permission result or a tap that leads to showCameraView.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            showCameraView();
        }
    }

    /**
     * Request code 1 is answered in onRequestPermissionsResult. When a rationale is due, the
     * user is sent to app settings instead of getting a new request. Below API 23 only a toast is
     * shown.
     */
    private void checkCameraPermission() {
        Logger.log("checkCameraPermiss");
        boolean accepted = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;

        if (accepted) {
            showCameraView();
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA);
                if (!showRationale) {
                    Logger.log("checkCameraPermiss  true");
                    ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.CAMERA }, 1);
                } else {
                    Logger.log("checkCameraPermiss  false");
                    DeviceUtils.promptAppSettings(this, getText(R.string.toast_permission).toString());

                }
            } else
                Toast.makeText(this, getResources().getText(R.string.toast_permission), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Requests camera and storage together under code 99. If the camera is already granted, the
     * camera view starts at once, and only storage may still be requested. Only the camera entry
     * of the result is acted upon later. It is reached from the ll_permission click and from a
     * non-OK result for request 111.
     */
    private void checkPermissions() {
        Logger.log("checkPermisses");
        int cp = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        boolean accepted = cp == PackageManager.PERMISSION_GRANTED;
        int sdp = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        boolean accepted_write = sdp == PackageManager.PERMISSION_GRANTED;
        List<String> permissionsNeeded = new ArrayList<String>();

        if (!accepted) {
            permissionContainer.setVisibility(View.VISIBLE);
            permissionsNeeded.add(Manifest.permission.CAMERA);
        } else {
            showCameraView();
        }
        if (!accepted_write) {
            permissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (permissionsNeeded.size() > 0) {
            ActivityCompat.requestPermissions(this, permissionsNeeded.toArray(new String[0]), 99);
        }
    }

    /**
     * Returns true only when storage write permission is already held. Otherwise it starts request
     * 2 or sends the user to app settings, then returns false so the caller stops; the picker is
     * then opened from the result handler for code 2.
     */
    private boolean checkStoragePermission() {
        int sdp = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        boolean accepted = sdp == PackageManager.PERMISSION_GRANTED;

        if (accepted) {
            return true;
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (!showRationale) {
                    ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                            2);
                } else {
                    DeviceUtils.promptAppSettings(this, getText(R.string.toast_permission).toString());
                }
            } else {
                return false;
            }

            return false;
        }
    }

    /**
     * Creates the preview views in code rather than from the layout. The order of the addView
     * calls sets their stacking: the camera surface is at the bottom, the viewfinder is drawn over
     * it, and the batch strip is on top.
     */
    public void startCapture()
    {

        surfaceView = new SurfaceView(this);
        viewfinderView = new ViewfinderView(this);
        batchResultView = new TextView(this);
        batchResultView.setEllipsize(TextUtils.TruncateAt.END);
        // Caps the strip at three lines and ends longer text with an ellipsis, so a long batch
        // keeps a fixed height.
        batchResultView.setMaxLines(3);
        // The plain float overload sizes the text in scaled pixels, so the size follows the user's
        // font setting.
        batchResultView.setTextSize(13);
        batchResultView.setTextColor(getResources().getColor(R.color.font_white));
        batchResultView.setBackgroundResource(R.drawable.shape_customdialog);
        // These padding values are raw pixels, not dp.
        batchResultView.setPadding(6, 6, 0, 4);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        batchResultView.setLayoutParams(lp);
        // The strip stays hidden until batch mode is switched on.
        batchResultView.setVisibility(View.GONE);
        batchResultView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A tap before anything has been collected does nothing.
                if (batchResults.size() < 1)
                    return;
                Logger.log("连续扫描", batchText);
                Set set = batchResults.keySet();
                for (Iterator iterator = set.iterator(); iterator.hasNext();) {
                    Logger.log((String)iterator.next());
                }

                Intent intent = new Intent();
                intent.setClass(ScannerActivity.this, BatchActivity.class);
                // HashMap is Serializable, so the whole map travels in the intent through the
                // Serializable extra overload.
                intent.putExtra("bts_map", batchResults);
                startActivity(intent);

            }
        });

        previewContainer.addView(surfaceView);
        previewContainer.addView(viewfinderView);
        previewContainer.addView(batchResultView);

        // The views must exist and be attached before the helper receives them. The camera view
        // can be shown after the activity has resumed, so onResume is called here directly.
        captureHelper = new CaptureHelper(this, surfaceView, zoomBar, viewfinderView, flashButton);
        captureHelper.setOnCaptureCallback(this);
        captureHelper.playBeep(true);
        captureHelper.vibrate(true);
        captureHelper.onCreate();
        captureHelper.onResume();
    }

    /**
     * Swaps the permission prompt for the menu and starts capture. It is called from onCreate,
     * checkCameraPermission, checkPermissions and the permission result.
     */
    public void showCameraView() {
        permissionContainer.setVisibility(View.GONE);
        menuContainer.setVisibility(View.VISIBLE);
        startCapture();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 111 is handled only when the result is not OK.
        if (resultCode == RESULT_OK) {
            // 1001 is the gallery chooser started from onClick and from the code-2 permission
            // result.
            if (requestCode == 1001 && data != null) {
                Uri uri = data.getData();
                if (uri != null) {
                    Result codeResult = CodeUtils.parseCode(getPathFromUri(uri));
                    // A null result from parseCode means no code was found in the image; that
                    // leads to the error toast below.
                    final String content = codeResult != null ? codeResult.getText() : null;
                    if (content != null) {
                        Logger.log(content);
                        new BeepManager(this).playBeepSoundAndVibrate();
                        // The no-argument Handler binds to the current thread's looper, here the
                        // main thread. The detail screen then opens 200 ms after the beep.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                final Intent intent = new Intent(ScannerActivity.this, CodeDetailActivity.class);
                                final Bundle bundle = new Bundle();
                                // The anonymous Runnable can read codeResult because the local is
                                // never reassigned, so it is effectively final.
                                bundle.putString("CODE_TYPE", codeResult.getBarcodeFormat().toString());
                                bundle.putString("CODE_CONTENT", content);
                                bundle.putString("CODE_DESCRIPTION", "");
                                intent.putExtras(bundle);
                                startActivity(intent);
                            }
                        }, 200);

                    } else
                        Toast.makeText(this, R.string.toast_pic_err, Toast.LENGTH_SHORT).show();
                }
            }
        } else if (requestCode == 111) {
            checkPermissions();
        }
    }

    /**
     * Returns the DATA column of the first matching row, or null when the query gives no cursor or
     * no rows. The cursor is closed in both cases.
     */
    private String queryDataColumn(Uri photoUri, String selection) {
        Cursor cursor = getContentResolver().query(photoUri, null, selection, null, null);
        String filePath = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                filePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            }
            cursor.close();
        }
        return filePath;
    }

    /**
     * Turns a picked image Uri into a file path. For a media document, an id such as "image:42" is
     * split at the colon, and "_id=42" is queried against external images. For a downloads
     * document, an id such as "1234" is appended to the public downloads Uri and that row is
     * queried. Any other content Uri is queried as is. A Uri of any other scheme gives null.
     */
    private String getPathFromUri(Uri photoUri) {
        String filePath = null;
        if (DocumentsContract.isDocumentUri(this, photoUri)) {
            String docId = DocumentsContract.getDocumentId(photoUri);
            if ("com.android.providers.media.documents".equals(photoUri.getAuthority())) {
                // The part after the colon is the row id in the media store.
                String selection = MediaStore.Images.Media._ID + "=" + docId.split(":")[1];
                filePath = queryDataColumn(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection);
            } else if ("com.android.providers.downloads.documents".equals(photoUri.getAuthority())) {
                // A "raw:" id carries the file path itself; only a plain number is a download id,
                // and any other id gives no path.
                if (docId.startsWith("raw:")) {
                    filePath = docId.substring(4);
                } else if (TextUtils.isDigitsOnly(docId)) {
                    Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"),
                            Long.valueOf(docId));
                    filePath = queryDataColumn(contentUri, null);
                }
            }
        } else if ("content".equalsIgnoreCase(photoUri.getScheme())) {
            // A plain content Uri, such as one from a gallery app, is queried for its DATA column
            // directly.
            filePath = queryDataColumn(photoUri, null);
        }
        return filePath;
    }

    /**
     * Receives each decode from the CaptureHelper; tag is cast to BarcodeFormat, so the helper
     * must pass the format there. The method returns true on every path, including a repeated
     * batch result.
     */
    @Override
    public boolean onResultCallback(String result, Object tag) {
        Logger.log(result);
        if (batchMode) {
            // A code already in the batch is ignored, with no toast and no strip update.
            if (batchResults.get(result) != null)
                return true;
            batchText = "";
            batchResults.put(result, ((BarcodeFormat)tag).toString());
            Set set = batchResults.keySet();
            // Each key is put in front of the text built so far. If the map yields A and then B,
            // the text goes from "" to "A , " to "B , A , ". The order follows HashMap iteration,
            // not scan order.
            for (Iterator iterator = set.iterator(); iterator.hasNext();) {
                batchText = (String)iterator.next() + " , " + batchText;
            }
            batchResultView.setText(batchText);
            Toast.makeText(this, result, Toast.LENGTH_SHORT).show();
        } else {
            // In single mode each decode opens the detail screen with an empty description.
            final Intent intent = new Intent(this, CodeDetailActivity.class);
            final Bundle bundle = new Bundle();
            bundle.putString("CODE_TYPE", ((BarcodeFormat)tag).toString());
            bundle.putString("CODE_CONTENT", result);
            bundle.putString("CODE_DESCRIPTION", "");
            intent.putExtras(bundle);
            startActivity(intent);

        }

        return true;
    }

    /**
     * The lint suppression allows a switch on resource ids, which are not compile-time constants
     * in library modules.
     */
    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        int id = v.getId();
        Intent intent = null;
        // Cases that open another screen set intent and break out to the shared startActivity at
        // the end; the rest return early.
        switch (id) {
            case R.id.ivHistory:
                intent = new Intent(this, HistoryActivity.class);
                break;
            case R.id.ivMenu:
                intent = new Intent(this, AboutActivity.class);
                break;
            case R.id.ivGenerate:
                intent = new Intent(this, NewCreateActivity.class);
                break;
            case R.id.iv_opencamera:
                checkCameraPermission();
                return;
            case R.id.btnGallery:
            case R.id.iv_opengallery:
                // The chooser opens here only when storage is already granted; otherwise it opens
                // later from the permission result.
                if (!checkStoragePermission())
                    return;
                Intent intent1 = new Intent();
                intent1.setType("image/*");
                intent1.setAction(Intent.ACTION_GET_CONTENT);

                startActivityForResult(Intent.createChooser(intent1, getText(R.string.d_select)), 1001);
                return;
            case R.id.ll_permission:
                checkPermissions();
                return;

            case R.id.ivBatchScan:
                // Switching batch mode off stops continuous scanning and auto-restart, hides and
                // empties the strip, and clears the collected map, so a new batch starts empty.
                if (batchMode) {
                    batchMode = false;
                    batchIcon.setImageResource(R.drawable.ic_stack);
                    captureHelper.continuousScan(false);
                    captureHelper.autoRestartPreviewAndDecode(false);
                    batchResultView.setVisibility(View.GONE);
                    batchResultView.setText("");
                    batchText = "";
                    batchResults.clear();
                } else {
                    batchMode = true;
                    batchResultView.setVisibility(View.VISIBLE);
                    batchIcon.setImageResource(R.drawable.ic_stack_on);
                    // Continuous scanning with auto-restart keeps the preview decoding after each
                    // result instead of stopping at the first one.
                    captureHelper.continuousScan(true);
                    captureHelper.autoRestartPreviewAndDecode(true);
                    Toast.makeText(this, getText(R.string.toast_batch), Toast.LENGTH_SHORT).show();
                }

                return;
            default:
                return;
        }
        startActivity(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (captureHelper != null) {
            captureHelper.onDestroy();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (captureHelper != null) {
            captureHelper.onPause();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Logger.log(requestCode + "");
        Logger.log(Arrays.toString(permissions));
        Logger.log(Arrays.toString(grantResults));

        // Codes 1 and 99 are handled alike. Because request 99 may also carry storage, the loop
        // looks for the CAMERA entry and starts the camera only if that entry was granted.
        switch (requestCode) {
            case 1:
            case 99:
                for (int i = 0; i < permissions.length; i++) {
                    if (Manifest.permission.CAMERA.equals(permissions[i])) {
                        if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            Logger.log("requesrt");
                            showCameraView();
                        }
                    }
                }
                break;

            // Code 2 comes from checkStoragePermission, which stopped before opening the picker,
            // so the chooser is opened here under request 1001.
            case 2:
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);

                startActivityForResult(Intent.createChooser(intent, getText(R.string.d_select)), 1001);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reopens the camera that onPause released.
        if (captureHelper != null) {
            captureHelper.onResume();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }
}
