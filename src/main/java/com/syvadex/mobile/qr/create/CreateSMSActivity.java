/*
 * Builds an SMS QR code from a typed phone number and message body, then lets the user recolour,
 * save or share it. Submit formats the inputs as an smsto URI, stores it in qrContent and renders
 * qrBitmap. The colour buttons, the save task and the share task all read that shared state. The
 * colour bar and link area stay hidden until a submit produces a bitmap. Save and share run on
 * AsyncTask's thread pool and report back on the UI thread, through a toast or a share chooser.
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

public class CreateSMSActivity extends Activity implements View.OnClickListener {

    private ImageView shareButton, downloadButton, submitButton, qrImage, backButton;
    private CheckBox logoCheckBox;
    private View colorOption1, colorOption2, colorOption3, colorOption4, colorOption5, colorOption6, colorOption7, colorOption8;
    private LinearLayout linkLayout, colorLayout;
    private TextView titleView, contentView;
    private EditText descriptionEdit, nameEdit, contentEdit;
    /**
     * Null until a submit succeeds, and set to null again when QRCodeUtil returns null. Both
     * background tasks check it and report failure instead of writing an image.
     */
    private Bitmap qrBitmap = null;
    private RelativeLayout adLayout;

    /**
     * Set on submit to {description, number} and passed, with the bitmap and colour, to
     * ShareImageUtils when saving or sharing.
     */
    private String[] qrParts;
    private String qrContent = "";
    /**
     * Starts as Color.BLACK, which equals Color.parseColor("#000000"). Tapping the first colour
     * swatch before any other is therefore a no-op in updateQrColor.
     */
    private int foregroundColor = Color.BLACK;
    private boolean withLogo = true;

    /**
     * Filled with the number, then the body: number "123" and body "Hi" give "smsto:123:Hi".
     */
    private String uriFormat = "smsto:%s:%s";

    // Returns false when the permission is missing and has to be asked for first
    private boolean ensureStoragePermission() {
        boolean granted = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
        if (granted) return true;
        // Below API 23, where permissions are granted at install time, a missing permission
        // returns false without any request.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return false;

        // The rationale check is false both before the first request and after a permanent
        // refusal. In that case the system dialog is requested with code 2, and its result arrives
        // in onRequestPermissionsResult.
        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
        } else {
            DeviceUtils.promptAppSettings(this, getText(R.string.toast_permission).toString());
        }
        // The download does not resume after a grant. The user has to tap download again.
        return false;
    }

    private void updateQrColor(int color) {
        // The equality check skips regeneration when the same swatch is tapped twice. withLogo is
        // read here, so a logo toggle takes effect on the next colour change or submit.
        if (foregroundColor == color) return;
        foregroundColor = color;
        qrBitmap = QRCodeUtil.getQRcode(qrContent,
                BitmapFactory.decodeResource(getResources(), R.mipmap.c_sms),
                foregroundColor,
                withLogo);
        qrImage.setImageBitmap(qrBitmap);
    }

    public void initViews() {
        qrImage = findViewById(R.id.iv_bar);
        contentView = findViewById(R.id.tv_content);
        linkLayout = findViewById(R.id.ll_link);
        colorLayout = findViewById(R.id.ll_color);
        shareButton = findViewById(R.id.iv_share);
        backButton = findViewById(R.id.iv_back);
        nameEdit = findViewById(R.id.et_name);
        contentEdit = findViewById(R.id.et_content);
        titleView = findViewById(R.id.tv_title);
        adLayout = findViewById(R.id.rl_ads);
        submitButton = findViewById(R.id.iv_submit);
        downloadButton = findViewById(R.id.iv_download);
        descriptionEdit = findViewById(R.id.et_description);
        logoCheckBox = findViewById(R.id.cb_logo);

        // The box starts in step with withLogo. Its listener only updates the flag and does not
        // redraw the current code.
        logoCheckBox.setChecked(withLogo);
        logoCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton button, boolean value) {
                withLogo = value;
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

        titleView.setText(getText(R.string.page_create_sms));

        // Both are shown by onClick only after a submit yields a non-null bitmap.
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
    }

    @SuppressLint("NonConstantResourceId")
    public void onClick(View v) {
        String hex;
        // Each swatch case only picks a hex string. The recolouring after the switch is shared by
        // all eight, while every other branch returns on its own.
        switch (v.getId()) {
            case R.id.iv_back:
                this.finish();
                return;
            case R.id.iv_submit:
                // The keyboard is hidden through the focused view's window token. This happens
                // only when some view holds focus, because getCurrentFocus can return null.
                if (this.getCurrentFocus() != null) {
                    ((InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                String description = descriptionEdit.getText().toString().trim();
                String number = nameEdit.getText().toString().trim();
                String body = contentEdit.getText().toString().trim();

                // An empty number aborts silently and leaves the previous code, content and parts
                // untouched. An empty body is allowed and yields a URI ending in a colon.
                if (number.equals("")) return;

                String content = String.format(uriFormat, number, body);
                // Kept so that later colour changes regenerate the same payload.
                qrContent = content;
                qrParts = new String[]{description, number};
                contentView.setText(content);

                qrBitmap = QRCodeUtil.getQRcode(content,
                        BitmapFactory.decodeResource(getResources(), R.mipmap.c_sms),
                        foregroundColor,
                        withLogo);
                // A null bitmap clears the preview and shows a check toast. The colour and link
                // areas keep whatever visibility they had.
                if (qrBitmap != null) {
                    qrImage.setImageBitmap(qrBitmap);
                    linkLayout.setVisibility(View.VISIBLE);
                    colorLayout.setVisibility(View.VISIBLE);
                } else {
                    qrImage.setImageBitmap(null);
                    Toast.makeText(this, getText(R.string.toast_code_check), Toast.LENGTH_SHORT).show();
                }
                return;
            case R.id.rb1:
                hex = "#000000";
                break;
            case R.id.rb2:
                hex = "#959595";
                break;
            case R.id.rb3:
                hex = "#7878F9";
                break;
            case R.id.rb4:
                hex = "#0390EE";
                break;
            case R.id.rb5:
                hex = "#019973";
                break;
            case R.id.rb6:
                hex = "#FFFB00";
                break;
            case R.id.rb7:
                hex = "#FF600A";
                break;
            case R.id.rb8:
                hex = "#FF142A";
                break;
            case R.id.iv_download:
                if (!ensureStoragePermission()) return;
                // THREAD_POOL_EXECUTOR lets this run alongside other AsyncTasks instead of waiting
                // on the serial default executor.
                new SaveQrTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                return;
            case R.id.iv_share:
                // The file name is generated on the UI thread at tap time and fixed in the task
                // before it starts.
                new ShareQrTask(ShareImageUtils.generateFileName()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                return;
            default:
                return;
        }
        // Only the colour buttons reach this point
        updateQrColor(Color.parseColor(hex));
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_code_sms);
        this.initViews();
    }

    public void onDestroy() {
        super.onDestroy();
    }

    public void onPause() {
        super.onPause();
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Logs the request code, permissions and results. DeviceUtils then decides whether to
        // point the user to app settings after a refusal.
        Logger.log("" + requestCode);
        Logger.log(Arrays.toString(permissions));
        Logger.log(Arrays.toString(grantResults));
        DeviceUtils.promptAppSettingsIfRefused(this, permissions, grantResults);
    }

    public void onResume() {
        super.onResume();
    }

    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    /**
     * A raw AsyncTask: doInBackground returns the saved path as a String or null, and
     * onPostExecute casts it back. The activity fields it uses are read when the background step
     * runs, not when the task is created.
     */
    private class SaveQrTask extends AsyncTask {

        public SaveQrTask() {
        }

        protected String doInBackground(Object... params) {
            try {
                if (qrBitmap == null) return null;
                return ShareImageUtils.saveAndInsertImage(qrBitmap, qrParts, foregroundColor, CreateSMSActivity.this);
            } catch (Exception exception) {
                return null;
            }
        }

        /**
         * Called from onPostExecute on the UI thread. A null path covers both a missing bitmap and
         * a failed save.
         */
        protected void showSaveResult(String path) {
            Context context = CreateSMSActivity.this;
            int text;
            if (path == null) {
                text = R.string.toast_faile;
            } else {
                text = R.string.toast_success;
            }
            Toast.makeText(context, context.getText(text), Toast.LENGTH_LONG).show();
        }

        protected void onPostExecute(Object result) {
            this.showSaveResult((String) result);
        }
    }

    /**
     * Works like SaveQrTask, but yields a Uri from ShareImageUtils for an image written under the
     * name given at construction.
     */
    private class ShareQrTask extends AsyncTask {
        String fileName;

        protected Uri doInBackground(Object... params) {
            try {
                if (qrBitmap == null) return null;
                return ShareImageUtils.createShareImage(qrBitmap, qrParts, foregroundColor, this.fileName, CreateSMSActivity.this);
            } catch (Exception exception) {
                return null;
            }
        }

        protected void showShareChooser(Uri uri) {
            // A null Uri, meaning no code or a failed write, ends here with the failure toast.
            if (uri == null) {
                Toast.makeText(CreateSMSActivity.this, getText(R.string.toast_faile), Toast.LENGTH_LONG).show();
                return;
            }
            // The app name is added as the subject only when it is non-empty. The chooser then
            // lets the user pick the receiving app.
            String subject = CreateSMSActivity.this.getText(R.string.app_name).toString();
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            if (subject != null && !"".equals(subject)) {
                intent.putExtra(Intent.EXTRA_SUBJECT, subject);
            }
            intent.putExtra(Intent.EXTRA_TEXT, "QRcode");
            CreateSMSActivity.this.startActivity(Intent.createChooser(intent, "share code"));
        }

        public ShareQrTask(String fileName) {
            this.fileName = fileName;
        }

        protected void onPostExecute(Object result) {
            this.showShareChooser((Uri) result);
        }
    }

}
