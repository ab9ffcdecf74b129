/*
 * Builds a text QR code and lets the user recolour, save or share it. A submit tap trims the name
 * field and formats it into content. It stores description and name in parts and asks QRCodeUtil
 * for a bitmap in the current colour, with an optional logo. On success the link and colour rows
 * appear. Colour taps re-encode content in the picked colour. Save and share run as AsyncTasks
 * that read qrBitmap, parts and color and hand them to ShareImageUtils, so a successful submit has
 * to come first.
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

public class CreateTextActivity extends Activity implements View.OnClickListener {
	private TextView contentView, titleView;
	private EditText descriptionEdit, nameEdit;
	private ImageView barcodeView, shareView, downloadView, submitView, backView;

	private View colorButton1, colorButton2, colorButton3, colorButton4, colorButton5,
			colorButton6, colorButton7, colorButton8;
	private LinearLayout linkLayout, colorLayout;
	private RelativeLayout adLayout;
	private CheckBox logoCheckBox;
	/**
	 * Null until a submit succeeds; the save and share tasks check it before calling
	 * ShareImageUtils.
	 */
	private Bitmap qrBitmap = null;
	/**
	 * The text last submitted, which a colour change re-encodes.
	 */
	private String content = "";
	/**
	 * Starts as Color.BLACK, so tapping the first swatch (#000000, parsed to the same opaque
	 * black) before any other swatch does nothing.
	 */
	private int color = Color.BLACK;
	/**
	 * Holds {description, name} from the last submit and goes to ShareImageUtils with the bitmap;
	 * null before the first submit.
	 */
	private String[] parts;
    /**
     * With "%s" the formatted content is just the trimmed name, e.g. "Hello" stays "Hello"; a
     * percent sign typed in the name is an argument here, not part of the pattern.
     */
    private String format = "%s";

	/**
	 * Read only when a bitmap is drawn, so toggling the checkbox alone leaves the shown code as it
	 * is.
	 */
	private boolean logoEnabled = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_code_text);
		bindViews();
	}

	/**
	 * Returns true only if the permission is already granted. Otherwise it either asks for it or
	 * opens the app settings, and returns false, so the user has to tap download again afterwards.
	 * A refusal of request 2 with no rationale due opens the app settings prompt.
	 */
	private boolean checkStoragePermission() {
		boolean result = ContextCompat.checkSelfPermission(CreateTextActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;

		if (result) {
			return result;
		}

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			return result;
		}

		boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(CreateTextActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		if (!showRationale) {
			ActivityCompat.requestPermissions(CreateTextActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
		} else {
			DeviceUtils.promptAppSettings(CreateTextActivity.this, getText(R.string.toast_permission).toString());
		}

		return result;
	}

	/**
	 * Redraws with the same logo resource and the current logo flag, as submit does. An unchanged
	 * colour returns early, so re-tapping the active swatch never picks up a logo toggle; a
	 * different colour or a new submit does.
	 */
	private void updateQrColor(int paramColor) {
		if (color == paramColor) {
			return;
		}

		color = paramColor;
        qrBitmap = QRCodeUtil.getQRcode(content, BitmapFactory.decodeResource(getResources(), R.mipmap.c_qr), color, logoEnabled);
		barcodeView.setImageBitmap(qrBitmap);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		Logger.log(requestCode + "");
		Logger.log(Arrays.toString(permissions));
		Logger.log(Arrays.toString(grantResults));
		DeviceUtils.promptAppSettingsIfRefused(this, permissions, grantResults);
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
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	public void bindViews() {
		contentView = findViewById(R.id.tv_content);
		barcodeView = findViewById(R.id.iv_bar);
		linkLayout = findViewById(R.id.ll_link);
		colorLayout = findViewById(R.id.ll_color);
		descriptionEdit = findViewById(R.id.et_description);
		nameEdit = findViewById(R.id.et_name);
		titleView = findViewById(R.id.tv_title);
		shareView = findViewById(R.id.iv_share);
		downloadView = findViewById(R.id.iv_download);
		submitView = findViewById(R.id.iv_submit);
		adLayout = findViewById(R.id.rl_ads);
		backView = findViewById(R.id.iv_back);
		logoCheckBox = findViewById(R.id.cb_logo);
		// Sets the box from the field before the listener is attached, so this initial state
		// reaches no callback.
		logoCheckBox.setChecked(logoEnabled);
		logoCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				logoEnabled = isChecked;
			}
		});
		colorButton1 = findViewById(R.id.rb1);
		colorButton2 = findViewById(R.id.rb2);
		colorButton3 = findViewById(R.id.rb3);
		colorButton4 = findViewById(R.id.rb4);
		colorButton5 = findViewById(R.id.rb5);
		colorButton6 = findViewById(R.id.rb6);
		colorButton7 = findViewById(R.id.rb7);
		colorButton8 = findViewById(R.id.rb8);
		titleView.setText(getText(R.string.page_create_qr));

		// Both rows stay hidden until a submit draws a bitmap, so colour taps cannot reach
		// updateQrColor before content is set.
		linkLayout.setVisibility(View.GONE);
		colorLayout.setVisibility(View.GONE);

		downloadView.setOnClickListener(this);
		shareView.setOnClickListener(this);
		backView.setOnClickListener(this);
		submitView.setOnClickListener(this);
		colorButton1.setOnClickListener(this);
		colorButton2.setOnClickListener(this);
		colorButton3.setOnClickListener(this);
		colorButton4.setOnClickListener(this);
		colorButton5.setOnClickListener(this);
		colorButton6.setOnClickListener(this);
		colorButton7.setOnClickListener(this);
		colorButton8.setOnClickListener(this);
	}

	@SuppressLint("NonConstantResourceId")
	@Override
	public void onClick(View v) {
		String hexColor = null;

		switch (v.getId()) {
			case R.id.iv_back:
				finish();
				break;

			case R.id.iv_download:
				// False means the permission was just requested or the settings prompt was shown;
				// the tap ends here and no save runs.
				if (!checkStoragePermission()) {
					return;
				}

				// THREAD_POOL_EXECUTOR lets the task run alongside other AsyncTasks instead of
				// queueing behind them on the serial default.
				new SaveTextTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				break;

			case R.id.iv_share:
				// The file name is made here on the main thread when share is tapped, before the
				// background step runs; this path does no permission check.
				new ShareTextTask(ShareImageUtils.generateFileName()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				break;

			case R.id.iv_submit:
				// getCurrentFocus() can be null when no view holds focus, and the token lookup
				// would then throw.
				if (getCurrentFocus() != null) {
					((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
							.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
									InputMethodManager.HIDE_NOT_ALWAYS);
				}

                String description = descriptionEdit.getText().toString().trim();
                String cName = nameEdit.getText().toString().trim();

				// A blank name, e.g. "   " trimmed to "", ends the tap with nothing changed: the
				// previous code, content and parts stay.
				if (cName.equals("")) {
					return;
				}

                content = String.format(format, cName);
				// Index 0 is the description and index 1 the name; both are trimmed, and the
				// description may be empty.
				parts = new String[] {description, cName};

				contentView.setText(content);

                qrBitmap = QRCodeUtil.getQRcode(content, BitmapFactory.decodeResource(getResources(), R.mipmap.c_qr), color, logoEnabled);

				// On null the layouts keep their previous visibility. A later save or share then
				// sees a null bitmap and reports failure.
				if (qrBitmap != null) {
					barcodeView.setImageBitmap(qrBitmap);
					linkLayout.setVisibility(View.VISIBLE);
					colorLayout.setVisibility(View.VISIBLE);
				} else {
					barcodeView.setImageBitmap(null);
					Toast.makeText(CreateTextActivity.this, getText(R.string.toast_code_check), Toast.LENGTH_SHORT).show();
				}
				break;

			case R.id.rb1:
				hexColor = "#000000";
				break;
			case R.id.rb2:
				hexColor = "#959595";
				break;
			case R.id.rb3:
				hexColor = "#7878F9";
				break;
			case R.id.rb4:
				hexColor = "#0390EE";
				break;
			case R.id.rb5:
				hexColor = "#019973";
				break;
			case R.id.rb6:
				hexColor = "#FFFB00";
				break;
			case R.id.rb7:
				hexColor = "#FF600A";
				break;
			case R.id.rb8:
				hexColor = "#FF142A";
				break;

			default:
				break;
		}

		// Only the swatch cases set hexColor, so back, download, share and submit skip the
		// recolour.
		if (hexColor != null) {
			updateQrColor(Color.parseColor(hexColor));
		}
	}

	/**
	 * Saves the current code off the main thread and reports the outcome with a toast.
	 */
	private class SaveTextTask extends AsyncTask {
		@Override
		protected Object doInBackground(Object... params) {
			try {
				if (qrBitmap == null) {
					return null;
				}

				// Any non-null return is taken as the saved file's path; an exception is swallowed
				// into null and shown as the failure toast.
				return ShareImageUtils.saveAndInsertImage(qrBitmap, parts, color, CreateTextActivity.this);

			} catch (Exception e) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(Object result) {
			// Runs on the main thread, which the toast needs; the raw AsyncTask type makes the
			// cast necessary.
			String filePath = (String) result;
			showResult(filePath);
		}

		protected void showResult(String filePath) {
			if (filePath == null) {
				Toast.makeText(CreateTextActivity.this, getText(R.string.toast_faile), Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(CreateTextActivity.this, getText(R.string.toast_success), Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Builds a shareable image off the main thread, then opens the system share sheet.
	 */
	private class ShareTextTask extends AsyncTask {
		String fileName;

		public ShareTextTask(String fileName) {
			this.fileName = fileName;
		}

		@Override
		protected Object doInBackground(Object... params) {
			try {
				// No bitmap or any exception gives a null Uri, and sharing then shows the failure
				// toast.
				if (qrBitmap == null) {
					return null;
				}

				return ShareImageUtils.createShareImage(qrBitmap, parts, color, fileName, CreateTextActivity.this);

			} catch (Exception e) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(Object result) {
			Uri uri = (Uri) result;
			shareImage(uri);
		}

		protected void shareImage(Uri uri) {
			if (uri == null) {
				Toast.makeText(CreateTextActivity.this, getText(R.string.toast_faile), Toast.LENGTH_LONG).show();
				return;
			}

			String appName = getText(R.string.app_name).toString();

			Intent share = new Intent(Intent.ACTION_SEND);
			share.setType("image/*");
			share.putExtra(Intent.EXTRA_STREAM, uri);
			// The subject extra is added only when the app_name resource is non-empty.
			if (appName != null && !"".equals(appName)) {
				share.putExtra(Intent.EXTRA_SUBJECT, appName);
			}
			share.putExtra(Intent.EXTRA_TEXT, "QRcode");

			// The chooser makes the user pick a target each time instead of using a remembered
			// default.
			startActivity(Intent.createChooser(share, "share code"));
		}
	}
}
