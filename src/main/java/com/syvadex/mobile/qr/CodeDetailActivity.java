/*
 * Shows one scanned or stored code on screen. It copies the description, content, type and scan
 * value from the launching intent into a CodeData record, draws a barcode image for the formats a
 * ZXing writer is called for here, and keeps the record in the history database. onCreate runs
 * initViews once; initViews binds the views, renders the bitmap, then calls refreshCodeInfo, which
 * loads and saves the record and, for EAN-like types, resolves a country that decides which search
 * links appear. The link buttons open search pages in an embedded WebView overlay that the back
 * and close buttons hide. Download and share run as background tasks that read the codeBitmap and
 * taskArgs fields, which onClick fills just before starting them.
 */
package com.syvadex.mobile.qr;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.CodaBarWriter;
import com.google.zxing.oned.Code128Writer;
import com.google.zxing.oned.Code39Writer;
import com.google.zxing.oned.Code93Writer;
import com.google.zxing.oned.EAN13Writer;
import com.google.zxing.oned.EAN8Writer;
import com.google.zxing.oned.UPCAWriter;
import com.google.zxing.oned.UPCEWriter;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import database.DatabaseHelper;
import database.HistoryDao;
import model.CodeData;
import app.device.DeviceUtils;
import app.device.Logger;
import app.device.ShareImageUtils;

/*
 * QR code detail display and handle
 */
public class CodeDetailActivity extends Activity implements View.OnClickListener {
    /**
     * Latest description text, first from the intent and later from the edit box; the editor
     * listener compares it with codeData's copy so an unchanged value is not written again.
     */
    private String description = "";
    private CodeData codeData;

    /**
     * Raw code text; it is both the encoder input and the keyword passed to every search page.
     */
    private String content = "";

    private TextView contentView;
    private TextView countryView;
    private TextView titleView;
    private ImageView typeImage;
    private ImageView backButton;
    private ImageView shareButton;
    private ImageView downloadButton;
    private EditText descriptionEdit;

    private ImageView barcodeImage;
    private ImageView link1Image;
    private ImageView link2Image;
    private ImageView link3Image;
    private LinearLayout linkLayout;
    private LinearLayout downloadLayout;
    /**
     * Taken from the "CODE_SCAN" extra, defaulting to 1, and copied into codeData.
     */
    private int scanType = 1;
    private int unsetIndex =  -1;

    // web view section
    private RelativeLayout webLayout;
    /**
     * Set to null in onDestroy after destroy(), so the cleanup block runs at most once.
     */
    private WebView webView;
    private ImageView webCloseButton;

    // Barcode bitmap for share picture
    private Bitmap codeBitmap = null;
    /**
     * Read from the intent with no default; the switch in generateCodeBitmap picks the encoder
     * from this value.
     */
    private String codeType;
    /**
     * Holds the description then the content; onClick writes it on the UI thread right before
     * starting a task, and the task reads it on its background thread.
     */
    private String[] taskArgs;
    /**
     * Never reassigned in this class, so save and share always receive black.
     */
    private int foregroundColor = Color.BLACK;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_code_detail);

        // Missing description and content fall back to empty strings and a missing scan value to
        // 1, so later string calls on them get a non-null value.
        Bundle data = getIntent().getExtras();
        description = data.getString("CODE_DESCRIPTION", "");
        content = data.getString("CODE_CONTENT", "");
        codeType = data.getString("CODE_TYPE");
        scanType = data.getInt("CODE_SCAN", 1);

        codeData = new CodeData();
        codeData.setDescription(description);
        codeData.setContent(content);
        codeData.setCodeType(codeType);
        codeData.setScan(scanType);

        // Must follow the codeData setup, because initViews reads content and type from the
        // record.
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Blanks the page and history, detaches the WebView from its parent, and only then destroys
     * it.
     */
    @Override
    public void onDestroy() {
        if (webView != null) {
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();
            webLayout.removeView(webView);
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    /**
     * Loads the stored record, resolves the country for EAN-like types, updates the link buttons,
     * then saves the record.
     */
    private void refreshCodeInfo() {
        DatabaseHelper databaseHelper = new DatabaseHelper(this);
        HistoryDao.loadSession(databaseHelper, codeData, this);
        // contains("EAN") matches EAN_8, EAN_13 and also UPC_EAN_EXTENSION. Only these get a
        // country lookup, so getCountry() is only relied on for them.
        if (codeData.getCodeType().contains("EAN")) {
            // Runs before getCountry() is read on the next line, so the country code is in place
            // when the name is derived.
            HistoryDao.lookupDistrict(databaseHelper, codeData);
            // fieldValueOf yields the int resource id that getText resolves, so the displayed
            // country name comes from the app's string resources.
            codeData.setCountryName(getText(DeviceUtils.fieldValueOf(codeData.getCountry())).toString());
            countryView.setText(codeData.getCountryName());
        }

        // Called after the country is set because the link layout depends on whether it equals
        // "CN".
        updateLinkButtons();
        // Saved last so the stored record includes the country name set above.
        HistoryDao.saveSession(databaseHelper, codeData);
    }

    /**
     * Chooses link visibility to match onClick: for "CN", link1 opens type 4 and link2 type 5;
     * otherwise link1 opens type 2, link2 type 3 and link3 type 1.
     */
    private void updateLinkButtons() {
        if (codeData.getCodeType().contains("EAN")) {
            linkLayout.setVisibility(View.VISIBLE);
            if (codeData.getCountry().equals("CN")) {
                // the third link stays hidden
                link1Image.setVisibility(View.VISIBLE);
                link1Image.setImageResource(R.drawable.ic_baidu);
                link2Image.setVisibility(View.VISIBLE);
                link2Image.setImageResource(R.drawable.ic_barcode1);
                link3Image.setVisibility(View.GONE);
            } else {
                link1Image.setVisibility(View.VISIBLE);
                link1Image.setImageResource(R.drawable.ic_amazon1);
                link2Image.setVisibility(View.VISIBLE);
                link3Image.setVisibility(View.VISIBLE);
            }
        } else {
            linkLayout.setVisibility(View.GONE);
        }
    }

    // Use Google zxing to create barcode images
    private Bitmap generateCodeBitmap() {
        // Each case also sets the type icon. Null is returned for the formats listed without a
        // writer and whenever encoding fails, which leaves the download row hidden in initViews.
        BitMatrix matrix = null;

        switch (codeType) {
            // formats that get no bitmap here
            case "DATA_MATRIX":
            case "MAXICODE":
            case "PDF_417":
            case "AZTEC":
                typeImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_qr_code));
                return null;
            case "CODE_128":
                typeImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_barcode));
                try {
                    // Every 1D writer gets the same 800 by 300 target and an empty hint map.
                    matrix = new Code128Writer().encode(this.content, BarcodeFormat.CODE_128,
                            800, 300, new HashMap<EncodeHintType, Object>());
                } catch (Exception e) {
                    return null;
                }
                break;
            case "EAN_8":
                typeImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_barcode));
                try {
                    matrix = new EAN8Writer().encode(this.content, BarcodeFormat.EAN_8,
                            800, 300, new HashMap<EncodeHintType, Object>());
                } catch (Exception e) {
                    return null;
                }
                break;
            case "UPC_A":
                typeImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_barcode));
                try {
                    matrix = new UPCAWriter().encode(this.content, BarcodeFormat.UPC_A,
                            800, 300, new HashMap<EncodeHintType, Object>());
                } catch (Exception e) {
                    return null;
                }
                break;
            case "UPC_E":
                typeImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_barcode));
                try {
                    matrix = new UPCEWriter().encode(this.content, BarcodeFormat.UPC_E,
                            800, 300, new HashMap<EncodeHintType, Object>());
                } catch (Exception e) {
                    return null;
                }
                break;
            // 2D code from Google zxing engine
            case "QR_CODE":
                typeImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_qr_code));
                try {
                    // UTF-8 lets non-ASCII text be encoded, level H is ZXing's highest error
                    // correction, and a margin of 1 keeps the quiet zone to one module.
                    Map<EncodeHintType, Object> hints = new HashMap<>();
                    hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
                    hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
                    hints.put(EncodeHintType.MARGIN, 1);
                    // QR codes get a square 600 by 600 target instead of the 800 by 300 strip.
                    matrix = new QRCodeWriter().encode(this.content, BarcodeFormat.QR_CODE,
                            600, 600, hints);
                } catch (Exception e) {
                    return null;
                }
                break;
            case "CODABAR":
                typeImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_barcode));
                try {
                    matrix = new CodaBarWriter().encode(this.content, BarcodeFormat.CODABAR,
                            800, 300, new HashMap<EncodeHintType, Object>());
                } catch (Exception e) {
                    return null;
                }
                break;
            case "CODE_39":
                typeImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_barcode));
                try {
                    matrix = new Code39Writer().encode(this.content, BarcodeFormat.CODE_39,
                            800, 300, new HashMap<EncodeHintType, Object>());
                } catch (Exception e) {
                    return null;
                }
                break;
            case "CODE_93":
                typeImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_barcode));
                try {
                    matrix = new Code93Writer().encode(this.content, BarcodeFormat.CODE_93,
                            800, 300, new HashMap<EncodeHintType, Object>());
                } catch (Exception e) {
                    return null;
                }
                break;
            case "EAN_13":
                typeImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_barcode));
                try {
                    matrix = new EAN13Writer().encode(this.content, BarcodeFormat.EAN_13,
                            800, 300, new HashMap<EncodeHintType, Object>());
                } catch (Exception e) {
                    return null;
                }
                break;
            case "RSS_14":
            case "RSS_EXPANDED":
            case "ITF":
            case "UPC_EAN_EXTENSION":
            default:
                // bitmap for nothing
                typeImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_barcode));
                return null;
        }

        // Any exception while building the bitmap is also reported as null.
        try {
            return matrixToBitmap(matrix);
        } catch (Exception e) {
            return null;
        }
    }

    // Generate the code bitmap by feeding BitMatrix object directly
    public Bitmap matrixToBitmap(BitMatrix matrix) {
        // Copies the matrix into a row-major ARGB array, set modules black and the rest white.
        // Example: with w = 800, module (j = 5, i = 2) lands at index 2 * 800 + 5 = 1605.
        int w = matrix.getWidth();
        int h = matrix.getHeight();
        int[] rawData = new int[w * h];

        for (int i = 0; i < h; i++) {
            int offset = i * w;
            for (int j = 0; j < w; j++) {
                int color = Color.WHITE;
                if (matrix.get(j, i)) {
                    color = Color.BLACK;
                }
                rawData[offset + j] = color;
            }
        }
        // ARGB_8888 uses 4 bytes per pixel, so an 800 by 300 code takes 960000 bytes.
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bmp.setPixels(rawData, 0, w, 0, 0, w, h);
        return bmp;
    }

    /**
     * Called once from onCreate after codeData is filled; it binds views and listeners, renders
     * the bitmap and refreshes the record.
     */
    public void initViews() {
        typeImage = findViewById(R.id.iv_type);
        shareButton = findViewById(R.id.iv_share);
        downloadButton = findViewById(R.id.iv_download);

        contentView = findViewById(R.id.tv_content);
        countryView= findViewById(R.id.tv_country);

        // image of barcode content
        barcodeImage= findViewById(R.id.iv_bar);

        // 3 front/web/search links
        linkLayout = findViewById(R.id.ll_link);
        downloadLayout = findViewById(R.id.ll_download);
        link1Image = findViewById(R.id.iv_link1);
        link2Image = findViewById(R.id.iv_link2);
        link3Image = findViewById(R.id.iv_link3);

        // web view
        webLayout = findViewById(R.id.rl_web);
        // The web overlay starts hidden and appears only when openSearchPage loads a page.
        webLayout.setVisibility(View.GONE);
        webView= findViewById(R.id.web_view);
        webCloseButton = findViewById(R.id.iv_web);

        titleView = findViewById(R.id.tv_title);
        backButton = findViewById(R.id.iv_back);
        descriptionEdit = findViewById(R.id.et_description);
        // Saves the trimmed description when the keyboard action is done or unspecified.
        descriptionEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(actionId == EditorInfo.IME_ACTION_UNSPECIFIED || actionId == EditorInfo.IME_ACTION_DONE) {
                    description = descriptionEdit.getText().toString().trim();
                    // An unchanged description skips the database write.
                    if (description.equals(codeData.getDescription())) {
                        return false;
                    }
                    codeData.setDescription(description);
                    DatabaseHelper databaseHelper = new DatabaseHelper(CodeDetailActivity.this);
                    HistoryDao.saveSession(databaseHelper, codeData);
                }
                // Returning false leaves the action unconsumed, so the keyboard's default handling
                // still runs.
                return false;
            }
        });

        // bind listener
        backButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        downloadButton.setOnClickListener(this);
        link1Image.setOnClickListener(this);
        link2Image.setOnClickListener(this);
        link3Image.setOnClickListener(this);
        webCloseButton.setOnClickListener(this);

        // use presetted text / image
        contentView.setText(codeData.getContent());
        titleView.setText(codeData.getCodeType());

        // download link
        downloadLayout.setVisibility(View.GONE);
        codeBitmap = generateCodeBitmap();
        if (codeBitmap != null) {
            downloadLayout.setVisibility(View.VISIBLE);
            barcodeImage.setImageBitmap(codeBitmap);
        }

        // Runs after the bitmap step because it needs the link views already bound.
        refreshCodeInfo();
        // Filled from codeData only after refreshCodeInfo, so it shows the value the record holds
        // after the load and save calls.
        descriptionEdit.setText(codeData.getDescription());
    }

    /*
    * open appropriate web/search page according which quick link
    * @param type 1.google search, 2.amazon US, 3.Ebay US, 4.Baidu search, 5.barcode china link
    */
    public void openSearchPage(String code, int type) {
        // Builds the search URL for the given type, configures the WebView and shows the overlay;
        // an unknown type returns without touching the view.
        String url, keyword;

        // Percent-encodes the code, so "A B&C" becomes "A%20B%26C" and cannot break the query
        // string.
        keyword = Uri.encode(code);
        switch (type) {
            case 1:
                url = "https://www.google.com/search?q=" + keyword;
                break;
            case 2:
                url = "https://www.amazon.com/s?k=" + keyword;
                break;
            case 3:
                url = "https://www.ebay.com/sch/i.html?_nkw=" + keyword;
                break;
            case 4:
                url = "https://m.baidu.com/s?wd=" + keyword;
                break;
            case 5:
                url = "https://www.gds.org.cn/#/barcodeList/index?type=barcode&keyword=" + keyword;
                break;
            default:
                return;
        }
        // Settings are applied again on each call, which is harmless because they are the same
        // every time.
        WebSettings webSetting = webView.getSettings();
        webSetting.setJavaScriptEnabled(true);
        webSetting.setUseWideViewPort(true);
        webSetting.setLoadWithOverviewMode(true);
        // zoom support
        webSetting.setSupportZoom(true);
        webSetting.setBuiltInZoomControls(true);
        webSetting.setDisplayZoomControls(false);
        // enable necessary feature
        webSetting.setDomStorageEnabled(true);
        webSetting.setAllowFileAccess(true);
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        webSetting.setLoadsImagesAutomatically(true);
        // locale encoding
        webSetting.setDefaultTextEncodingName("utf-8");
        webView.loadUrl(url);
        // stay internal on webview for url redirect
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        // Shown after the load starts; back or close hides it again.
        webLayout.setVisibility(View.VISIBLE);
    }

    // checks the storage permission and requests it at runtime
    private boolean hasStoragePermission() {
        // Returns true only when the permission is already granted; every other path returns
        // false, so the download click does nothing until the user taps again.
        final String PERMISSION = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        boolean granted = false;

        if (ContextCompat.checkSelfPermission(this, PERMISSION) == PackageManager.PERMISSION_GRANTED) {
            granted = true;
        }
        if (granted) {
            return granted;
        }
        // Lower version phone api
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return granted;
        }
        // request the permission unless a rationale should be shown
        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, PERMISSION)) {
            ActivityCompat.requestPermissions(this, new String[]{PERMISSION}, 2);
        } else {
            DeviceUtils.promptAppSettings(this, this.getText(R.string.toast_permission).toString());
        }
        return granted;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A grant does not resume the pending save; a refusal for good opens the settings prompt.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Logs the request code, the permissions and the grant codes before the refusal check.
        Logger.log("" + requestCode);
        Logger.log(Arrays.toString(permissions));
        Logger.log(Arrays.toString(grantResults));
        DeviceUtils.promptAppSettingsIfRefused(this, permissions, grantResults);
    }

    @Override
    @SuppressLint("NonConstantResourceId")
    public void onClick(View v) {
        // Only the back-to-hide path and the close button break out of the switch; every other
        // case returns before the clearFormData call below.
        switch (v.getId()) {
            case R.id.iv_back:
                // Back first closes an open web overlay; the activity finishes only when the
                // overlay is already hidden.
                if (webLayout.getVisibility() == View.VISIBLE) {
                    webLayout.setVisibility(View.GONE);
                } else {
                    this.finish();
                    return;
                }
                break;
            case R.id.iv_download: {
                // storage permission check
                if (!hasStoragePermission()) {
                    return;
                }
                // Captured at click time so the task uses the description as it is now.
                taskArgs = new String[]{codeData.getDescription(), this.content};
                SaveImageTask task = new SaveImageTask();
                // The thread-pool executor lets this task run alongside others instead of queuing
                // behind them on AsyncTask's serial executor.
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                return;
            }
            case R.id.iv_link1:
                // The country decides the target: "CN" opens type 4, any other value type 2.
                if (codeData.getCountry().equals("CN")) {
                    openSearchPage(this.content, 4);
                } else {
                    openSearchPage(this.content, 2);
                }
                return;
            case R.id.iv_link2:
                if (codeData.getCountry().equals("CN")) {
                    openSearchPage(this.content, 5);
                } else {
                    openSearchPage(this.content, 3);
                }
                return;
            case R.id.iv_link3:
                openSearchPage(this.content, 1);
                return;
            case R.id.iv_share: {
                taskArgs = new String[]{codeData.getDescription(), this.content};
                // The file name is made on the UI thread when the button is tapped, before the
                // task starts.
                ShareImageTask task = new ShareImageTask(ShareImageUtils.generateFileName());
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                return;
            }
            case R.id.iv_web:
                webLayout.setVisibility(View.GONE);
                // Loads an empty page so the closed overlay stops showing the last site.
                webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
                break;
            default:
                return;
        }

        // Clears stored form data after the overlay is hidden by back or close.
        webView.clearFormData();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    // Backup the bar code as image
    private class SaveImageTask extends AsyncTask<Object, Void, String> {
        public SaveImageTask() {
        }

        /**
         * Returns the saved file path, or null when there is no bitmap or the save throws.
         */
        @Override
        protected String doInBackground(Object... params) {
            String filePath = null;
            try {
                if (codeBitmap == null) {
                    return null;
                }
                // The bitmap, taskArgs and foregroundColor are read from the activity's fields on
                // this background thread.
                filePath = ShareImageUtils.saveAndInsertImage(codeBitmap, taskArgs, foregroundColor, CodeDetailActivity.this);
            } catch (Exception ex) {
                // ignore
            }
            return filePath;
        }

        /**
         * Runs on the UI thread, which is where the toast must be shown.
         */
        @Override
        protected void onPostExecute(String result) {
            showResult(result);
        }

        protected void showResult(String uri) {
            // The failure message is the default; only a non-null path switches it to success.
            int resource = R.string.toast_faile;

            if (uri != null) {
                resource = R.string.toast_success;
            }
            Toast.makeText(CodeDetailActivity.this, CodeDetailActivity.this.getText(resource),
                    Toast.LENGTH_LONG).show();
        }
    }

    // Share local drawing quick
    private class ShareImageTask extends AsyncTask<Object, Void, Uri> {
        /**
         * Name given to the share image, fixed when the task is built.
         */
        String fileName;

        public ShareImageTask(String name) {
            this.fileName = name;
        }

        /**
         * Builds a shareable image from the bitmap and text arguments and returns its Uri, with
         * any exception turned into null.
         */
        @Override
        protected Uri doInBackground(Object... params) {
            Uri uri = null;
            try {
                // The share button stays visible even without a bitmap. In that case the task
                // returns null and the failure toast shows instead of a chooser.
                if (codeBitmap == null) {
                    return null;
                }
                uri = ShareImageUtils.createShareImage(codeBitmap, taskArgs, foregroundColor, fileName, CodeDetailActivity.this);
            } catch (Exception ex) {
                // ignore
            }
            return uri;
        }

        @Override
        protected void onPostExecute(Uri result) {
            showShareChooser(result);
        }

        /**
         * Sends the image Uri through a system chooser, or shows the failure toast when no Uri was
         * made.
         */
        protected void showShareChooser(Uri uri) {
            if (uri == null) {
                Toast.makeText(CodeDetailActivity.this, CodeDetailActivity.this.getText(R.string.toast_faile),
                        Toast.LENGTH_LONG).show();
                return;
            }

            String title = CodeDetailActivity.this.getText(R.string.app_name).toString();
            Intent intent = new Intent(Intent.ACTION_SEND);

            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            // The app name is used as subject only when the resource text is non-empty.
            if ((title != null) && (!"".equals(title))) {
                intent.putExtra(Intent.EXTRA_SUBJECT, title);
            }
            // A fixed text extra goes with the image; the description and content travel only
            // through the image built from taskArgs.
            intent.putExtra(Intent.EXTRA_TEXT, "QRcode");
            startActivity(Intent.createChooser(intent, "share code"));
        }
    }
}
