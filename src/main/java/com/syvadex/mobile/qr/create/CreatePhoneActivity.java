/*
 * Builds a phone-number QR code from the number typed in nameInput, shows it, and lets the user
 * recolor, save or share it. Submit turns the number into a tel: string held in codeContent and
 * keeps the description and number in infoParts. It then renders qrBitmap through QRCodeUtil with
 * the phone icon, foregroundColor and includeLogo. The color buttons rebuild qrBitmap from the
 * same codeContent. Save and share run as AsyncTasks on the thread pool and read qrBitmap,
 * infoParts and foregroundColor when they run. Save needs storage permission first; share does not
 * check it.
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

public class CreatePhoneActivity extends Activity implements View.OnClickListener {
	private LinearLayout linkLayout, colorLayout;
	private TextView titleView, contentView;
	private ImageView shareButton, downloadButton, backButton, submitButton,
			qrImage;
	private CheckBox logoCheckBox;
	private EditText descriptionInput, nameInput;
	private RelativeLayout adsLayout;
	private View colorButton1, colorButton2, colorButton3, colorButton4,
			colorButton5, colorButton6, colorButton7, colorButton8;

	/**
	 * Null until a code is rendered; both tasks treat null as failure, so save or share before a
	 * successful submit only shows the failure toast.
	 */
	private Bitmap qrBitmap = null;
	/**
	 * String.format fills %s with the trimmed number, so 12345 becomes tel:12345.
	 */
	private String telFormat = "tel:%s";
	/**
	 * Stays empty until the first submit that passes the empty check; applyColor reuses it so
	 * recoloring keeps the same number.
	 */
	private String codeContent = "";
	/**
	 * Filled on each accepted submit in the order description, number, and handed to
	 * ShareImageUtils by both tasks.
	 */
	private String[] infoParts;
	/**
	 * Color.BLACK equals what rb1 parses from #000000, so tapping rb1 before any other swatch is a
	 * no-op in applyColor.
	 */
	private int foregroundColor = Color.BLACK;
	private boolean includeLogo = true;

	// Returns whether storage access is already granted; asks for it otherwise.
	private boolean checkStoragePermission() {
		boolean granted = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
		if(granted)
			return granted;
		// Below API 23 there is no runtime dialog to raise, so a missing grant just returns false
		// and the save is skipped.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
			return granted;
		}
		// When no rationale is due, the system dialog is raised with request code 2; when one is
		// due after an earlier denial, DeviceUtils.promptAppSettings is shown with the
		// toast_permission text instead.
		if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 2);
		} else {
			DeviceUtils.promptAppSettings(this, getText(R.string.toast_permission).toString());
		}
		// Still false after asking, so the caller skips this tap and the user must tap download
		// again once access is granted.
		return granted;
	}

	private void applyColor(int color) {
		// Skipping an unchanged color avoids rebuilding the bitmap on repeated taps of the same
		// swatch.
		if(this.foregroundColor == color){
			return;
		}
		this.foregroundColor = color;
		// Reads includeLogo as it is now, so a checkbox change made since the last submit also
		// shows up here; later saves and shares use this recolored bitmap.
		qrBitmap = QRCodeUtil.getQRcode(codeContent,
				BitmapFactory.decodeResource(getResources(), R.mipmap.c_tele),
				foregroundColor, includeLogo);
		qrImage.setImageBitmap(qrBitmap);
	}

	/**
	 * Must run after setContentView, because every lookup here reads the activity_code_tel layout.
	 */
	public void bindViews() {
		contentView = findViewById(R.id.tv_content);
		qrImage = findViewById(R.id.iv_bar);
		linkLayout = findViewById(R.id.ll_link);
		colorLayout = findViewById(R.id.ll_color);
		descriptionInput = findViewById(R.id.et_description);
		nameInput = findViewById(R.id.et_name);
		titleView = findViewById(R.id.tv_title);
		shareButton = findViewById(R.id.iv_share);
		downloadButton = findViewById(R.id.iv_download);
		submitButton = findViewById(R.id.iv_submit);
		adsLayout = findViewById(R.id.rl_ads);
		backButton = findViewById(R.id.iv_back);
		logoCheckBox = findViewById(R.id.cb_logo);
		logoCheckBox.setChecked(includeLogo);
		logoCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Only stores the flag; the shown code changes at the next submit or color change,
				// when a bitmap is built again.
				includeLogo = isChecked;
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
		titleView.setText(getText(R.string.page_create_tel));
		// Both panels stay hidden until a submit produces a bitmap.
		linkLayout.setVisibility(View.GONE);
		colorLayout.setVisibility(View.GONE);
		downloadButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		colorButton1.setOnClickListener(this);
		colorButton2.setOnClickListener(this);
		colorButton3.setOnClickListener(this);
		colorButton4.setOnClickListener(this);
		colorButton5.setOnClickListener(this);
		colorButton6.setOnClickListener(this);
		colorButton7.setOnClickListener(this);
		colorButton8.setOnClickListener(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_code_tel);
		bindViews();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@SuppressLint("NonConstantResourceId")
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_download:
			if(!checkStoragePermission()){
				break;
			}
			new SaveCodeTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			break;
		case R.id.iv_share:
			// The file name is generated here on the UI thread and passed in, while the image
			// itself is built in the background.
			new ShareCodeTask(ShareImageUtils.generateFileName()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			break;
		case R.id.iv_submit:
			// The keyboard can only be hidden through the focused view's window token, so with
			// nothing focused this step is skipped.
			if (getCurrentFocus() != null)
				((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
						.hideSoftInputFromWindow(getCurrentFocus()
								.getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
			String description = descriptionInput.getText().toString().trim();
			String name = nameInput.getText().toString().trim();
			// An empty or all-space number stops here without a message and leaves the previous
			// code, text and panels untouched.
			if (name.equals("")) {
				break;
			}
			codeContent = String.format(telFormat, name);
			infoParts = new String[] { description, name };
			contentView.setText(codeContent);
			// Uses the current foregroundColor, so a color chosen earlier carries over to the new
			// number.
			qrBitmap = QRCodeUtil.getQRcode(codeContent, BitmapFactory
					.decodeResource(getResources(), R.mipmap.c_tele),
					foregroundColor, includeLogo);
			if (qrBitmap != null) {
				qrImage.setImageBitmap(qrBitmap);
				linkLayout.setVisibility(View.VISIBLE);
				colorLayout.setVisibility(View.VISIBLE);
			} else {
				// codeContent and infoParts already hold the new input here. With qrBitmap null,
				// save and share report failure.
				qrImage.setImageBitmap(null);
				Toast.makeText(this, getText(R.string.toast_code_check),
						Toast.LENGTH_SHORT).show();
			}
			break;
		// Each swatch passes a fixed six-digit color, which parseColor makes fully opaque.
		case R.id.rb1:
			applyColor(Color.parseColor("#000000"));
			break;
		case R.id.rb2:
			applyColor(Color.parseColor("#959595"));
			break;
		case R.id.rb3:
			applyColor(Color.parseColor("#7878F9"));
			break;
		case R.id.rb4:
			applyColor(Color.parseColor("#0390EE"));
			break;
		case R.id.rb5:
			applyColor(Color.parseColor("#019973"));
			break;
		case R.id.rb6:
			applyColor(Color.parseColor("#FFFB00"));
			break;
		case R.id.rb7:
			applyColor(Color.parseColor("#FF600A"));
			break;
		case R.id.rb8:
			applyColor(Color.parseColor("#FF142A"));
			break;
		default:
			break;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// A grant does not start the pending save; a refusal for good opens the settings prompt.
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		Logger.log(requestCode + "");
		Logger.log(Arrays.toString(permissions));
		Logger.log(Arrays.toString(grantResults));
		DeviceUtils.promptAppSettingsIfRefused(this, permissions, grantResults);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	private class ShareCodeTask extends AsyncTask<Object, Object, Uri> {
		String fileName;

		public ShareCodeTask(String fileName) {
			this.fileName = fileName;
		}

		@Override
		protected Uri doInBackground(Object... params) {
			Uri shareUri = null;
			try {
				if (qrBitmap == null)
					return null;
				shareUri = ShareImageUtils.createShareImage(qrBitmap,
						infoParts, foregroundColor, fileName, CreatePhoneActivity.this);
			} catch (Exception e) {

			}
			// Any exception leaves this null, and the failure toast shows instead of a chooser.
			return shareUri;
		}

		@Override
		protected void onPostExecute(Uri result) {
			shareImage(result);
		}

		protected void shareImage(Uri shareUri) {
			if (shareUri == null) {
				Toast.makeText(CreatePhoneActivity.this, getText(R.string.toast_faile), Toast.LENGTH_LONG).show();
				return;
			}
			// The subject is added only when app_name resolves to non-empty text; the body text is
			// always the fixed word QRcode.
			String appName = getText(R.string.app_name).toString();
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("image/*");
			intent.putExtra(Intent.EXTRA_STREAM, shareUri);
			if (appName != null && !"".equals(appName)) {
				intent.putExtra(Intent.EXTRA_SUBJECT, appName);
			}
			intent.putExtra(Intent.EXTRA_TEXT, "QRcode");
			startActivity(Intent.createChooser(intent, "share code"));
		}
	}

	private class SaveCodeTask extends AsyncTask<Object, Object, String> {
		@Override
		protected String doInBackground(Object... params) {
			String filePath = null;
			try {
				if (qrBitmap == null)
					return null;
				filePath = ShareImageUtils.saveAndInsertImage(qrBitmap, infoParts,
						foregroundColor, CreatePhoneActivity.this);
			} catch (Exception e) {

			}
			// showSaveResult uses the returned path only to choose between the success and failure
			// toasts.
			return filePath;
		}

		@Override
		protected void onPostExecute(String result) {
			showSaveResult(result);
		}

		protected void showSaveResult(String result) {
			Toast.makeText(CreatePhoneActivity.this, result == null ? CreatePhoneActivity.this.getText(R.string.toast_faile) :
				CreatePhoneActivity.this.getText(R.string.toast_success), Toast.LENGTH_LONG).show();
		}
	}
}
