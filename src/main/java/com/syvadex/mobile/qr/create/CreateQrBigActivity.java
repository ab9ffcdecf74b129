/*
 * onCreate reads the extras and binds the views. It then picks iconResId and the title from qrType
 * before rendering qrBitmap through QRCodeUtil, so both are set before any color tap rebuilds the
 * code. The description is shown as it is and split into lines in contentParts. Save and share
 * pass those lines to ShareImageUtils with qrBitmap and foregroundColor. includeLogo comes only
 * from the intent and stays fixed for the activity's life, and only save asks for storage
 * permission.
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

/**
 * Shows a prebuilt code passed in through the QR_TYPE, CODE_CONTENT, CODE_DESCRIPTION and
 * INCLUDE_LOGO extras, with recolor, save and share.
 */
public class CreateQrBigActivity extends Activity implements View.OnClickListener {
	private LinearLayout barLayout;
	private TextView titleView, contentView;
	private ImageView shareButton, downloadButton, backButton, qrImage;
	private RelativeLayout adsLayout;
	private View colorButton1, colorButton2, colorButton3, colorButton4,
			colorButton5, colorButton6, colorButton7, colorButton8;

	private Bitmap qrBitmap = null;
	/**
	 * Chooses icon and title: 1 is schedule, 2 is contact, anything else is plain QR; getInt gives
	 * 0 when QR_TYPE is absent, which falls to the plain QR case.
	 */
	private int qrType = 0;
	private String codeContent = "";
	/**
	 * One entry per line of the description, e.g. Meeting\nRoom 4 gives {Meeting, Room 4}.
	 */
	private String[] contentParts;
	private String codeDescription = "";
	private int foregroundColor = Color.BLACK;
	private boolean includeLogo = true;
	/**
	 * Holds 0 until onCreate picks a mipmap from qrType; applyColor decodes this icon again on
	 * every color change.
	 */
	private int iconResId = 0;

	// Returns whether storage access is already granted; asks for it otherwise.
	private boolean checkStoragePermission() {
		boolean granted = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
		if(granted)
			return granted;
		// No runtime request exists below API 23, so a missing grant returns false at once and
		// download does nothing.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
			return granted;
		}
		// With no rationale due, the system dialog is raised with request code 2; otherwise
		// DeviceUtils.promptAppSettings is shown with the toast_permission text.
		if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 2);
		} else {
			DeviceUtils.promptAppSettings(this, getText(R.string.toast_permission).toString());
		}
		return granted;
	}

	private void applyColor(int color) {
		// Tapping the swatch already in use returns early, so no new bitmap is built.
		if(this.foregroundColor == color){
			return;
		}
		this.foregroundColor = color;
		// Rebuilds from the same codeContent and iconResId, so only the color changes and later
		// saves and shares use the new bitmap.
		qrBitmap = QRCodeUtil.getQRcode(codeContent,
				BitmapFactory.decodeResource(getResources(), iconResId), foregroundColor,
				includeLogo);
		qrImage.setImageBitmap(qrBitmap);
	}

	/**
	 * Unlike the phone screen, barLayout is shown here right away, so it stays visible even when
	 * the first render fails.
	 */
	public void bindViews() {
		contentView = findViewById(R.id.tv_content);
		qrImage = findViewById(R.id.iv_bar);
		barLayout = findViewById(R.id.ll_bar);
		titleView = findViewById(R.id.tv_title);
		shareButton = findViewById(R.id.iv_share);
		downloadButton = findViewById(R.id.iv_download);
		adsLayout = findViewById(R.id.rl_ads);
		backButton = findViewById(R.id.iv_back);
		colorButton1 = findViewById(R.id.rb1);
		colorButton2 = findViewById(R.id.rb2);
		colorButton3 = findViewById(R.id.rb3);
		colorButton4 = findViewById(R.id.rb4);
		colorButton5 = findViewById(R.id.rb5);
		colorButton6 = findViewById(R.id.rb6);
		colorButton7 = findViewById(R.id.rb7);
		colorButton8 = findViewById(R.id.rb8);
		barLayout.setVisibility(View.VISIBLE);
		downloadButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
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
			// The name is generated at tap time on the UI thread; the image is written later on a
			// worker thread.
			new ShareCodeTask(ShareImageUtils.generateFileName()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			break;
		case R.id.rb1:
			// The starting foregroundColor is already black, so this first swatch does nothing
			// until another color has been picked.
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
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_code_big);
		// getExtras must return a bundle and CODE_DESCRIPTION must be set, because both are used
		// below without a null check.
		Bundle bundle = getIntent().getExtras();
		qrType = bundle.getInt("QR_TYPE");
		codeContent = bundle.getString("CODE_CONTENT");
		codeDescription = bundle.getString("CODE_DESCRIPTION");
		// Falls back to true when the caller leaves INCLUDE_LOGO out.
		includeLogo = bundle.getBoolean("INCLUDE_LOGO", true);
		// Must run before the text and title are set below, since those use the views it binds.
		bindViews();
		// split drops trailing empty strings, so a description ending in a newline gives no empty
		// last entry.
		contentParts = codeDescription.split("\n");
		contentView.setText(codeDescription);
		switch (qrType) {
		case 1:
			iconResId = R.mipmap.c_notice;
			titleView.setText(getText(R.string.page_create_schedule));
			break;
		case 2:
			iconResId = R.mipmap.c_contact;
			titleView.setText(getText(R.string.page_create_contact));
			break;
		default:
			iconResId = R.mipmap.c_qr;
			titleView.setText(getText(R.string.page_create_qr));
			break;

		}
		// codeContent is what gets encoded, while codeDescription is only displayed and passed on
		// as contentParts.
		qrBitmap = QRCodeUtil.getQRcode(codeContent, BitmapFactory
				.decodeResource(getResources(), iconResId), foregroundColor,
				includeLogo);
		if (qrBitmap != null) {
			qrImage.setImageBitmap(qrBitmap);
			barLayout.setVisibility(View.VISIBLE);
		} else {
			qrImage.setImageBitmap(null);
			// qrBitmap stays null, so save and share report failure.
			Toast.makeText(this, getText(R.string.toast_code_check),
					Toast.LENGTH_SHORT).show();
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
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// A grant does not resume the save; a refusal for good opens the settings prompt.
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Logs the raw request code, which is 2 when the request came from checkStoragePermission,
		// then the permission names and their results.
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
                        contentParts, foregroundColor, fileName, CreateQrBigActivity.this);
			} catch (Exception e) {

			}
			// This is null after any exception, and the failure toast shows instead of a chooser.
			return shareUri;
		}

		@Override
		protected void onPostExecute(Uri result) {
			shareImage(result);
		}

		protected void shareImage(Uri shareUri) {
			if (shareUri == null) {
				Toast.makeText(CreateQrBigActivity.this, getText(R.string.toast_faile), Toast.LENGTH_LONG).show();
				return;
			}
			// EXTRA_SUBJECT is set only when app_name is non-empty; EXTRA_TEXT is always the fixed
			// word QRcode.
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
				filePath = ShareImageUtils.saveAndInsertImage(qrBitmap, contentParts,
                        foregroundColor, CreateQrBigActivity.this);
			} catch (Exception e) {

			}
			// A null here covers both a missing bitmap and any swallowed exception, and both give
			// the failure toast.
			return filePath;
		}

		@Override
		protected void onPostExecute(String result) {
			showSaveResult(result);
		}

		protected void showSaveResult(String result) {
			Toast.makeText(CreateQrBigActivity.this, result == null ? CreateQrBigActivity.this.getText(R.string.toast_faile) :
					CreateQrBigActivity.this.getText(R.string.toast_success), Toast.LENGTH_LONG).show();
		}
	}
}
