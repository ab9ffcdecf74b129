/*
 * Lets the user turn an email address, plus an optional description, into a QR code image that can
 * be recoloured, shared or saved. A submit tap trims both inputs and keeps them in contentParts.
 * It then renders the address into qrBitmap with a mail icon, the current colour and the logo
 * flag, and on success reveals the link and colour rows. A later colour tap re-renders from the
 * stored address. Share and download run as AsyncTasks on the thread pool, reading the same
 * qrBitmap, contentParts and qrColor. Download first needs the storage permission, whose result is
 * logged and may lead to an app-settings prompt.
 */
package com.syvadex.mobile.qr.create;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.syvadex.mobile.qr.R;
import com.syvadex.mobile.qr.ui.zxing.QRCodeUtil;

import java.util.Arrays;

import app.device.DeviceUtils;
import app.device.Logger;
import app.device.ShareImageUtils;

public class CreateEmailActivity extends Activity implements View.OnClickListener {

    /**
     * Latest rendered QR image; stays null until a submit renders successfully, and both
     * background tasks return null while it is null.
     */
    private Bitmap qrBitmap = null;

    private ImageView shareButton;
    private ImageView downloadButton;
    private ImageView backButton;
    private ImageView submitButton;
    private ImageView qrImageView;
    private TextView titleView;
    private TextView contentView;
    private EditText descriptionInput;
    private EditText emailInput;
    private LinearLayout linkLayout;
    private LinearLayout colorLayout;
    private RelativeLayout adLayout;
    private TextView atSignButton, dotComButton;
    private CheckBox logoCheckBox;
    private View colorOption1, colorOption2, colorOption3, colorOption4, colorOption5, colorOption6, colorOption7,
            colorOption8;

    /**
     * Holds description at index 0 and address at index 1, both trimmed, as of the last non-empty
     * submit; null before that.
     */
    private String[] contentParts;
    /**
     * Follows the email field through the text watcher and is the base that the "@" and ".com"
     * buttons append to.
     */
    private String emailText = "";
    /**
     * Starts black, so the first render uses black and a tap on a different swatch is needed to
     * change it.
     */
    private int qrColor = Color.BLACK;
    /**
     * Read at render time only, so toggling the checkbox shows no change until the next submit or
     * colour change.
     */
    private boolean logoChecked = true;

    /**
     * Called once from initViews after every view it touches has been looked up.
     */
    private void setupListeners() {
        logoCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                logoChecked = isChecked;
            }
        });
        emailInput.addTextChangedListener(new TextWatcher() {

            // Quick-insert buttons are hidden once the text already contains their suffix
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                emailText = s.toString();
                if (s.toString().contains("@")) {
                    atSignButton.setVisibility(View.GONE);
                } else {
                    atSignButton.setVisibility(View.VISIBLE);
                }
                if (s.toString().contains(".com")) {
                    dotComButton.setVisibility(View.GONE);
                } else {
                    dotComButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    // Returns whether storage can be written now; requests the permission otherwise
    private boolean checkStoragePermission() {
        // A granted permission returns true at once, with no request or prompt.
        boolean allow = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
        if (allow)
            return allow;
        // Below Android M, runtime requests do not apply, so the plain check result is returned.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return allow;
        boolean shouldShowReason = ActivityCompat.shouldShowRequestPermissionRationale(
                this, Manifest.permission.WRITE_EXTERNAL_STORAGE
        );
        // With no rationale due, the system dialog is requested with code 2. Otherwise the user is
        // sent towards app settings instead of being asked again.
        if (!shouldShowReason) {
            ActivityCompat.requestPermissions(
                    this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    2
            );
        } else {
            DeviceUtils.promptAppSettings(this, getText(R.string.toast_permission).toString());
        }
        // Reaching here means permission is not yet granted, so the caller stops and the user must
        // tap download again after granting.
        return allow;
    }

    /**
     * A repeated tap on the colour already in use does nothing. qrColor starts as black, so
     * tapping rb1 first does not render. Otherwise this renders the trimmed address stored at
     * submit time, which the colour row (shown only after a submit) can rely on.
     */
    private void updateQrColor(int color) {
        if (qrColor == color) {
            return;
        }
        qrColor = color;
        // Re-encodes only the address at index 1; the description never enters the QR content.
        qrBitmap = QRCodeUtil.getQRcode(contentParts[1],
                BitmapFactory.decodeResource(getResources(), R.mipmap.c_mail), qrColor, logoChecked);
        qrImageView.setImageBitmap(qrBitmap);
    }

    /**
     * Runs from onCreate after setContentView, since every lookup needs the inflated layout.
     */
    public void initViews() {
        contentView = findViewById(R.id.tv_content);
        qrImageView = findViewById(R.id.iv_bar);
        linkLayout = findViewById(R.id.ll_link);
        colorLayout = findViewById(R.id.ll_color);

        descriptionInput = findViewById(R.id.et_description);
        emailInput = findViewById(R.id.et_name);
        titleView = findViewById(R.id.tv_title);
        shareButton = findViewById(R.id.iv_share);
        downloadButton = findViewById(R.id.iv_download);
        submitButton = findViewById(R.id.iv_submit);
        adLayout = findViewById(R.id.rl_ads);
        backButton = findViewById(R.id.iv_back);
        logoCheckBox = findViewById(R.id.cb_logo);
        // Syncs the box with the field's default of true before the change listener is attached,
        // so this call does not pass through that listener.
        logoCheckBox.setChecked(logoChecked);

        atSignButton = findViewById(R.id.bt1);
        dotComButton = findViewById(R.id.bt2);

        colorOption1 = findViewById(R.id.rb1);
        colorOption2 = findViewById(R.id.rb2);
        colorOption3 = findViewById(R.id.rb3);
        colorOption4 = findViewById(R.id.rb4);
        colorOption5 = findViewById(R.id.rb5);
        colorOption6 = findViewById(R.id.rb6);
        colorOption7 = findViewById(R.id.rb7);
        colorOption8 = findViewById(R.id.rb8);

        titleView.setText(getText(R.string.page_create_msg));
        // The link and colour rows stay hidden until a submit produces a bitmap.
        linkLayout.setVisibility(View.GONE);
        colorLayout.setVisibility(View.GONE);

        downloadButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        colorOption1.setOnClickListener(this);
        colorOption2.setOnClickListener(this);
        colorOption3.setOnClickListener(this);
        colorOption4.setOnClickListener(this);
        colorOption5.setOnClickListener(this);
        colorOption6.setOnClickListener(this);
        colorOption7.setOnClickListener(this);
        colorOption8.setOnClickListener(this);
        atSignButton.setOnClickListener(this);
        dotComButton.setOnClickListener(this);

        setupListeners();
    }

    @Override
    @SuppressLint("NonConstantResourceId")
    public void onClick(View v) {
        // The eight swatch cases differ only in the colour passed to updateQrColor.
        switch (v.getId()) {
            case R.id.rb1:
                updateQrColor(Color.parseColor("#000000"));
                break;
            case R.id.rb2:
                updateQrColor(Color.parseColor("#959595"));
                break;
            case R.id.rb3:
                updateQrColor(Color.parseColor("#7878F9"));
                break;
            case R.id.rb4:
                updateQrColor(Color.parseColor("#0390EE"));
                break;
            case R.id.rb5:
                updateQrColor(Color.parseColor("#019973"));
                break;
            case R.id.rb6:
                updateQrColor(Color.parseColor("#FFFB00"));
                break;
            case R.id.rb7:
                updateQrColor(Color.parseColor("#FF600A"));
                break;
            case R.id.rb8:
                updateQrColor(Color.parseColor("#FF142A"));
                break;
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_submit:
                // Hides the keyboard only when a view has focus, because getCurrentFocus can
                // return null.
                if (getCurrentFocus() != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }
                String description = descriptionInput.getText().toString().trim();
                String address = emailInput.getText().toString().trim();
                // An address that is blank after trimming leaves all state, including any earlier
                // QR, untouched.
                if (address.equals("")) {
                    return;
                }
                emailText = address;
                contentParts = new String[]{description, address};
                contentView.setText(emailText);
                // Renders with whatever colour and logo setting are current, so a colour chosen
                // earlier carries over to a new address.
                qrBitmap = QRCodeUtil.getQRcode(emailText,
                        BitmapFactory.decodeResource(getResources(), R.mipmap.c_mail), qrColor, logoChecked);
                // A null result clears the image and shows a toast, but leaves earlier
                // contentParts replaced and the rows as they were.
                if (qrBitmap != null) {
                    qrImageView.setImageBitmap(qrBitmap);
                    linkLayout.setVisibility(View.VISIBLE);
                    colorLayout.setVisibility(View.VISIBLE);
                } else {
                    qrImageView.setImageBitmap(null);
                    Toast.makeText(this, getText(R.string.toast_code_check), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.iv_share:
                // Each share gets a fresh generated file name, passed in before the task starts.
                new ShareQrTask(ShareImageUtils.generateFileName()).
                        executeOnExecutor(android.os.AsyncTask.THREAD_POOL_EXECUTOR);
                break;
            case R.id.iv_download:
                // Without permission the save task is not started; the request or settings prompt
                // has already been made by the check.
                if (!checkStoragePermission()) {
                    return;
                }
                new SaveQrTask().executeOnExecutor(android.os.AsyncTask.THREAD_POOL_EXECUTOR);
                break;
            case R.id.bt1:
                // Appends to emailText rather than to the field, so the field is rebuilt from that
                // value.
                emailText += "@";
                emailInput.setText(emailText);
                // The cursor goes to the end of the inserted text; typing elsewhere leaves it.
                emailInput.setSelection(emailText.length());
                break;
            case R.id.bt2:
                emailText += ".com";
                emailInput.setText(emailText);
                emailInput.setSelection(emailText.length());
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_code_email);
        initViews();
    }

    /**
     * Builds a shareable image Uri off the main thread, then starts the chooser on the main thread
     * in onPostExecute.
     */
    private class ShareQrTask extends AsyncTask<Object, Object, Uri> {

        String fileName;

        public ShareQrTask(String fileName) {
            this.fileName = fileName;
        }

        @Override
        protected Uri doInBackground(Object... params) {
            Uri uri = null;
            // Any failure, or no QR yet, yields null, and the failure toast shows instead of a chooser.
            try {
                if (qrBitmap == null) {
                    return null;
                }

                // Passes contentParts and qrColor along with the bitmap, so the shared image is
                // made from the same state that produced qrBitmap.
                uri = ShareImageUtils.createShareImage(qrBitmap, contentParts, qrColor, fileName, CreateEmailActivity.this);
            } catch (Exception e) {
            }

            return uri;
        }

        /**
         * A null Uri, whether from no QR or a caught exception, ends in the failure toast and no
         * chooser.
         */
        protected void shareImage(Uri uri) {
            if (uri == null) {
                Toast.makeText(CreateEmailActivity.this, getText(R.string.toast_faile), Toast.LENGTH_LONG).show();
                return;
            }

            String appName = getText(R.string.app_name).toString();

            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, uri);

            // The subject is added only when the app name resource is non-empty; the text extra
            // and chooser title are fixed strings.
            if (appName != null && !"".equals(appName)) {
                intent.putExtra(Intent.EXTRA_SUBJECT, appName);
            }
            intent.putExtra(Intent.EXTRA_TEXT, "QRcode");
            startActivity(Intent.createChooser(intent, "share code"));
        }

        @Override
        protected void onPostExecute(Uri uri) {
            shareImage(uri);
        }

    }

    /**
     * Saves the QR image off the main thread and reports success or failure by whether a file path
     * came back.
     */
    private class SaveQrTask extends AsyncTask<Object, Object, String> {

        @Override
        protected String doInBackground(Object... params) {
            String filePath = null;
            try {
                if (qrBitmap == null) {
                    return null;
                }

                // Any exception is swallowed here and leaves filePath null, which showResult
                // reports as a failure.
                filePath = ShareImageUtils.saveAndInsertImage(qrBitmap, contentParts, qrColor, CreateEmailActivity.this);
            } catch (Exception e) {
            }

            return filePath;
        }

        /**
         * A non-null path is treated as success whatever its value.
         */
        protected void showResult(String filePath) {
            Toast.makeText(CreateEmailActivity.this, filePath == null ? getText(R.string.toast_faile) :
                    getText(R.string.toast_success), Toast.LENGTH_LONG).show();
        }

        @Override
        protected void onPostExecute(String filePath) {
            showResult(filePath);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Logs the request code, the permissions and the grant results. It then hands the arrays to
     * DeviceUtils, which decides whether to prompt for app settings after a refusal.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Logger.log(requestCode + "");
        Logger.log(Arrays.toString(permissions));
        Logger.log(Arrays.toString(grantResults));
        DeviceUtils.promptAppSettingsIfRefused(this, permissions, grantResults);
    }
}
