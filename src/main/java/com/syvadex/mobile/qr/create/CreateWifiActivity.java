/*
 * Builds a QR code that joins a Wi-Fi network from a typed name, password and chosen encryption
 * type, shows it, and lets the user recolor, save or share it. initViews sends every button click
 * to onClick. A submit click fills three shared fields: content holds the payload text, wifiInfo
 * holds the caption lines and qrBitmap holds the image. A color click rebuilds qrBitmap from the
 * stored content through setQrColor. Download and share pass qrBitmap, wifiInfo and qrColor to
 * background tasks, whose results come back on the main thread as a toast or a share chooser. The
 * color row appears only after a submit has produced a bitmap.
 */
package com.syvadex.mobile.qr.create;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.syvadex.mobile.qr.R;
import com.syvadex.mobile.qr.ui.zxing.QRCodeUtil;

import java.util.Arrays;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import app.device.DeviceUtils;
import app.device.Logger;
import app.device.ShareImageUtils;

public class CreateWifiActivity extends Activity implements View.OnClickListener {

    /**
     * The eight color options are wired to onClick, where each id (rb1 to rb8) maps to one fixed
     * hex color.
     */
    private View colorOption1;

    private View colorOption2;

    private View colorOption3;

    private View colorOption4;

    private View colorOption5;

    private View colorOption6;

    private View colorOption7;

    private View colorOption8;

    private EditText descriptionEdit;

    private TextView contentView;

    private TextView titleView;

    private ImageView qrImageView;

    private ImageView backView;

    private ImageView submitView;

    private ImageView shareView;

    private ImageView downloadView;

    /**
     * Set by a submit or a color change and read by both background tasks. While it is null, save
     * and share return null at once.
     */
    private Bitmap qrBitmap = null;

    private EditText nameEdit;

    private EditText passwordEdit;

    /**
     * Caption lines for the saved or shared image, in this order: description, "SSID: name",
     * "Password: password". Built on each submit, so the password appears here untrimmed of
     * special characters and unescaped.
     */
    private String[] wifiInfo;

    private Spinner encryptionSpinner;

    /**
     * The three slots take the network name, the encryption type and the password, in that order.
     * The trailing ";;" closes the record.
     */
    private String wifiFormat = "WIFI:S:%s;T:%s;P:%s;;";

    // In a WIFI: code a backslash escapes \ ; , : and ", so a scanner reads the field whole.
    private static String escapeField(String value) {
        // Each matched character gets one backslash in front of it, so "a;b:c" becomes "a\;b\:c".
        // Characters not in the set pass through unchanged.
        return value.replaceAll("([\\\\;,:\"])", "\\\\$1");
    }

    /**
     * Holds the payload from the last submit, not the current text in the fields. setQrColor
     * rebuilds from this value, so edits made after a submit do not show up until the next submit.
     */
    private String content = "";

    private LinearLayout linkLayout;

    private LinearLayout colorLayout;

    private RelativeLayout adsLayout;

    private CheckBox logoCheckBox;

    /**
     * Only read when a bitmap is built. Toggling the box does not redraw the shown code until the
     * next submit or color change.
     */
    private boolean withLogo = true;

    // Returns whether storage can be written; otherwise asks for the permission or shows a hint.
    private boolean checkStoragePermission() {
        boolean allow = ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;

        if (allow) {
            return true;
        } 
        // Below Android M a missing permission cannot be requested at runtime, so the save is
        // refused without a prompt.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {

            return false;
        } 
        // Shows the settings hint when the system says a rationale is due. Otherwise it asks for
        // the permission directly.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            DeviceUtils.promptAppSettings(this, getText(R.string.toast_permission).toString());

        } else {
            // Request code 2. A grant does not resume the save, so the user has to tap download
            // again after granting.
            ActivityCompat.requestPermissions(this,
                    new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 2);

        }
        return false;

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
            String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Logger.log(requestCode + "");
        Logger.log(Arrays.toString(permissions));
        Logger.log(Arrays.toString(grantResults));
        // The grant results are only logged and handed to DeviceUtils here. Nothing in this method
        // starts a save.
        DeviceUtils.promptAppSettingsIfRefused(this, permissions, grantResults);
    }

    /**
     * Starts as black, which equals the rb1 color, so choosing rb1 first returns early in
     * setQrColor and does not rebuild.
     */
    private int qrColor = Color.BLACK;

    /**
     * Raw AsyncTask. doInBackground runs on a pool thread and onPostExecute runs on the main
     * thread with the returned path.
     */
    private class SaveImageTask extends AsyncTask {

        @Override
        protected String doInBackground(Object... arg0) {
            String filePath = null;
            try {
                if (qrBitmap == null) {
                    return null;
                }
                // Any exception thrown here is swallowed and leaves filePath null, so the user
                // sees the same failure toast as when no bitmap exists.
                filePath = ShareImageUtils.saveAndInsertImage(qrBitmap, wifiInfo, qrColor,
                        CreateWifiActivity.this);
            } catch (Exception e) {
            }
            return filePath;
        }

        protected void showResult(String result) {
            if (result == null) {
                Toast.makeText(CreateWifiActivity.this,
                        CreateWifiActivity.this.getText(R.string.toast_faile), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(CreateWifiActivity.this,
                        CreateWifiActivity.this.getText(R.string.toast_success), Toast.LENGTH_LONG).show();
            }
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void onPostExecute(Object result) {
            showResult((String) result);
        }
    }

    /**
     * fileName is fixed when the task is created at click time, so each share click uses the name
     * generated for that click.
     */
    private class ShareImageTask extends AsyncTask {

        String fileName;

        public ShareImageTask(String fileName) {
            this.fileName = fileName;
        }

        @Override
        protected Uri doInBackground(Object... arg0) {
            Uri url = null;
            try {
                if (qrBitmap == null) {
                    return null;
                }
                // Failures are caught and turned into a null uri, which shareImage reports with
                // the failure toast.
                url = ShareImageUtils.createShareImage(qrBitmap, wifiInfo, qrColor, fileName,
                        CreateWifiActivity.this);
            } catch (Exception e) {
            }
            return url;
        }

        protected void shareImage(Uri uri) {
            // A missing bitmap or a failed image build gives a null uri and the failure toast.
            if (uri == null) {
                Toast.makeText(CreateWifiActivity.this, getText(R.string.toast_faile), Toast.LENGTH_LONG).show();
                return;
            }
            String title = CreateWifiActivity.this.getText(R.string.app_name).toString();
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            // The subject extra is added only when the app name text is non-empty. The body text
            // and the chooser title are fixed strings.
            if (title != null && !"".equals(title)) {
                intent.putExtra(Intent.EXTRA_SUBJECT, title);
            }
            intent.putExtra(Intent.EXTRA_TEXT, "QRcode");
            startActivity(Intent.createChooser(intent, "share code"));
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void onPostExecute(Object result) {
            shareImage((Uri) result);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_code_wifi);
        // Views must be bound here before any click can reach onClick, since onClick dereferences
        // these fields.
        initViews();
    }

    public void initViews() {
        contentView = findViewById(R.id.tv_content);
        qrImageView = findViewById(R.id.iv_bar);
        linkLayout = findViewById(R.id.ll_link);
        colorLayout = findViewById(R.id.ll_color);
        encryptionSpinner = findViewById(R.id.sp_spinner);
        descriptionEdit = findViewById(R.id.et_description);
        nameEdit = findViewById(R.id.et_name);
        passwordEdit = findViewById(R.id.et_pwd);
        titleView = findViewById(R.id.tv_title);
        shareView = findViewById(R.id.iv_share);
        downloadView = findViewById(R.id.iv_download);
        submitView = findViewById(R.id.iv_submit);
        adsLayout = findViewById(R.id.rl_ads);
        backView = findViewById(R.id.iv_back);
        logoCheckBox = findViewById(R.id.cb_logo);
        logoCheckBox.setChecked(withLogo);
        logoCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                withLogo = isChecked;
            }
        });
        colorOption1 = findViewById(R.id.rb1);
        colorOption2 = findViewById(R.id.rb2);
        colorOption3 = findViewById(R.id.rb3);
        colorOption4 = findViewById(R.id.rb4);
        colorOption5 = findViewById(R.id.rb5);
        colorOption6 = findViewById(R.id.rb6);
        colorOption7 = findViewById(R.id.rb7);
        colorOption8 = findViewById(R.id.rb8);
        titleView.setText(getText(R.string.page_create_wifi));
        // Both rows start hidden. Only a submit that returns a non-null bitmap reveals them, so
        // color buttons cannot be pressed before a code exists.
        linkLayout.setVisibility(View.GONE);
        colorLayout.setVisibility(View.GONE);
        downloadView.setOnClickListener(this);
        shareView.setOnClickListener(this);
        backView.setOnClickListener(this);
        submitView.setOnClickListener(this);
        colorOption1.setOnClickListener(this);
        colorOption2.setOnClickListener(this);
        colorOption3.setOnClickListener(this);
        colorOption4.setOnClickListener(this);
        colorOption5.setOnClickListener(this);
        colorOption6.setOnClickListener(this);
        colorOption7.setOnClickListener(this);
        colorOption8.setOnClickListener(this);
    }

    @SuppressLint("NonConstantResourceId") 
    @Override
    public void onClick(View view) {
        // Stays null for the non-color cases, so only the eight color ids reach setQrColor after
        // the switch.
        String codeColor = null;
        switch (view.getId()) {
            case R.id.iv_download:
                if (!checkStoragePermission()) {
                    return;
                }
                // The permission check comes first. When it returns false no task starts, and the
                // user must click again once access is granted.
                new SaveImageTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                break;
            case R.id.iv_share:
                new ShareImageTask(ShareImageUtils.generateFileName())
                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                break;
            case R.id.iv_back:
                finish();
                break;
            case R.id.rb1:
                codeColor = "#000000";
                break;
            case R.id.rb2:
                codeColor = "#959595";
                break;
            case R.id.rb3:
                codeColor = "#7878F9";
                break;
            case R.id.rb4:
                codeColor = "#0390EE";
                break;
            case R.id.rb5:
                codeColor = "#019973";
                break;
            case R.id.rb6:
                codeColor = "#FFFB00";
                break;
            case R.id.rb7:
                codeColor = "#FF600A";
                break;
            case R.id.rb8:
                codeColor = "#FF142A";
                break;
            case R.id.iv_submit:
                if (getCurrentFocus() != null) {
                    ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                            .hideSoftInputFromWindow(getCurrentFocus()
                                            .getWindowToken(),
                                    InputMethodManager.HIDE_NOT_ALWAYS);
                }
                String description = descriptionEdit.getText().toString().trim();
                String name = nameEdit.getText().toString().trim();
                String password = passwordEdit.getText().toString().trim();
                // An empty name or empty password ends the click without a toast, leaving the
                // previous content, bitmap and caption lines in place.
                if (name.equals("")) {

                    return;
                }
                if (password.equals("")) {

                    return;
                }
                // Reset before formatting, so a selection of two characters or fewer leaves
                // content empty rather than keeping the old payload.
                content = "";
                String encryption = encryptionSpinner.getSelectedItem().toString();
                // The encryption type is the first three characters of the selected item
                if (encryption.length() > 2) {
                    // With name "Home", item "WPA/WPA2" and password "abc123" this gives
                    // "WIFI:S:Home;T:WPA;P:abc123;;". Name and password go in as typed after
                    // trimming, with their special characters escaped.
                    content = String.format(wifiFormat, escapeField(name), encryption.substring(0, 3), escapeField(password));
                }
                wifiInfo = new String[] {
                        description, "SSID: " + name, "Password: " + password
                };
                contentView.setText(content);
                // The c_wifi mipmap is decoded on every build and passed as the logo together with
                // the current color and logo flag.
                qrBitmap = QRCodeUtil.getQRcode(content, BitmapFactory.decodeResource(
                        getResources(), R.mipmap.c_wifi), qrColor, withLogo);
                // A null bitmap shows the check hint, and the link and color rows stay as they
                // were. Afterwards download and share report failure.
                if (qrBitmap != null) {
                    qrImageView.setImageBitmap(qrBitmap);
                    linkLayout.setVisibility(View.VISIBLE);
					colorLayout.setVisibility(View.VISIBLE);
                } else {
                    qrImageView.setImageBitmap(null);
                    Toast.makeText(CreateWifiActivity.this, getText(R.string.toast_code_check),
                            Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                // Unknown ids return before the color step. Every other case breaks out to it,
                // where codeColor is still null unless a color id matched.
                return;
        }
        if (codeColor != null) {
            setQrColor(Color.parseColor(codeColor));
        }
        return;
    }

    /**
     * Returns early when the color is unchanged, which avoids a rebuild. On a change it stores the
     * color first, then rebuilds from content and withLogo and shows the result even when it is
     * null.
     */
    private void setQrColor(int color) {
        if (qrColor == color) {
            return;
        }
        qrColor = color;
        qrBitmap = QRCodeUtil.getQRcode(content, BitmapFactory.decodeResource(getResources(),
                R.mipmap.c_wifi), qrColor, withLogo);
        qrImageView.setImageBitmap(qrBitmap);
    }

	/**
	 * These overrides only call the Activity versions and add no behavior of their own.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
