/*
 * Lets the user type content for a one-dimensional barcode whose type comes from the launching
 * intent's "BAR_TYPE" extra, render it, recolor it, and share or save the image. onCreate reads
 * the type before initViews, which adapts the title and input rules to it and routes every button
 * to onClick. A submit stores the trimmed text in content and a description/text pair in
 * codeParts, renders qrBitmap and reveals the color and link rows. A color click re-renders from
 * content. Share and save run as thread-pool AsyncTasks that read qrBitmap, codeParts and barColor
 * from the activity and report back on the main thread, and a save first checks the storage
 * permission.
 */
package com.syvadex.mobile.qr.create;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syvadex.mobile.qr.R;
import com.syvadex.mobile.qr.ui.zxing.QRCodeUtil;

import java.util.Arrays;

import app.device.DeviceUtils;
import app.device.Logger;
import app.device.ShareImageUtils;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class CreateBarcodeActivity extends Activity implements View.OnClickListener {
	/**
	 * Values expected in the "BAR_TYPE" extra; barType is passed unchanged to
	 * QRCodeUtil.getBarBitmap, and any other value, including 0 when the extra is absent, takes
	 * the switch's default branch in initViews.
	 */
	private final static int CODE_ENCODE_TYPE_CODE39 = 1;
	private final static int CODE_ENCODE_TYPE_CODE128 = 2;
	private final static int CODE_ENCODE_TYPE_EAN8 = 3;
	private final static int CODE_ENCODE_TYPE_EAN13 = 4;
	private final static int CODE_ENCODE_TYPE_CODE93 = 5;

	private TextView titleView;

	private ImageView backButton;
	private View colorOption1;
	private View colorOption2;
	private View colorOption3;
	private View colorOption4;
	private View colorOption5;
	private View colorOption6;
	private View colorOption7;
	private View colorOption8;

	private EditText descriptionInput;
	private EditText contentInput;
	private ImageView submitButton;
	private ImageView shareButton;
	private ImageView downloadButton;

	/**
	 * Last rendered image; null until a submit renders one, and set back to null when a render
	 * returns null, in which case both background tasks end with the failure toast.
	 */
	private Bitmap qrBitmap = null;
	private int barType;
	/**
	 * Set only on submit as {description, text} and handed with the bitmap to ShareImageUtils for
	 * both share and save; it stays null before the first non-empty submit.
	 */
	private String[] codeParts;
	/**
	 * Text of the last non-empty submit, kept so a color change can re-render it without reading
	 * the input field again.
	 */
	private String content = "";
	private int barColor = Color.BLACK;
	private boolean ready = false;

	private ImageView barcodeImage;
	private TextView contentView;
	private LinearLayout linkLayout;
	private LinearLayout colorLayout;
	private RelativeLayout adsLayout;

	/**
	 * Returns whether WRITE_EXTERNAL_STORAGE was already granted at the time of the call, so a tap
	 * that triggers the request still returns false even if the user then grants it. On API 23 and
	 * above a missing grant either requests it with request code 2 or, when the system says a
	 * rationale should be shown, sends the user to the settings prompt instead; below API 23
	 * nothing is requested.
	 */
	private boolean checkStoragePermission() {
		final boolean grant = (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
		if (!grant) {// request permission
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
					ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
				} else {
					DeviceUtils.promptAppSettings(this, getText(R.string.toast_permission).toString());

				}
			}
		}
		return grant;
	}

	/**
	 * Builds the share image off the main thread, then opens a chooser on the main thread. Any
	 * exception yields a null Uri, and then no chooser is shown but the failure toast.
	 */
	private class ShareBarcodeTask extends AsyncTask<Object, Object, Uri> {
		/**
		 * Generated on the main thread when the share tap creates the task, so each share gets its
		 * own name.
		 */
		String fileName = null;

		public ShareBarcodeTask(String fileName) {
			super();
			this.fileName = fileName;
		}

		@Override
		protected Uri doInBackground(Object... params) {
			Uri uri = null;
			try {
				// qrBitmap is read from the worker thread; when nothing has been rendered the task
				// returns null and onPostExecute shows the failure toast. The empty catch below
				// likewise turns any exception into a null Uri.
				if (qrBitmap == null) {
					return null;
				}
				uri = ShareImageUtils.createShareImage(qrBitmap, codeParts, barColor, fileName, CreateBarcodeActivity.this);
			} catch (Exception e) {
			}

			return uri;
		}

		protected void shareResult(Uri uri) {
			if (uri == null) {
				Toast.makeText(CreateBarcodeActivity.this, getText(R.string.toast_faile), Toast.LENGTH_LONG).show();
				return;
			}

			String appName = CreateBarcodeActivity.this.getText(R.string.app_name).toString();
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("image/*");
			intent.putExtra(Intent.EXTRA_STREAM, uri);
			// The subject extra is added only for a non-empty app name; the image travels as
			// EXTRA_STREAM.
			if (appName != null && !"".equals(appName)) {
				intent.putExtra(Intent.EXTRA_SUBJECT, appName);
			}
			intent.putExtra(Intent.EXTRA_TEXT, "QRcode");
			CreateBarcodeActivity.this.startActivity(Intent.createChooser(intent, "share code"));
		}

		@Override
		protected void onPostExecute(Uri result) {
			shareResult(result);
		}

	}

	/**
	 * Saves the rendered image through ShareImageUtils off the main thread, with the same
	 * null-bitmap and swallowed-exception rules as ShareBarcodeTask; only whether the returned
	 * string is null decides which toast appears.
	 */
	private class SaveBarcodeTask extends AsyncTask<Object, Object, String> {
		@Override
		protected String doInBackground(Object... params) {
			String result = null;
			try {
				if (qrBitmap == null) {
					return null;
				}
				result = ShareImageUtils.saveAndInsertImage(qrBitmap, codeParts, barColor, CreateBarcodeActivity.this);
			} catch (Exception e) {
			}

			return result;
		}

		protected void showResult(String uri) {
			if (uri == null) {
				Toast.makeText(CreateBarcodeActivity.this, CreateBarcodeActivity.this.getText(R.string.toast_faile), Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(CreateBarcodeActivity.this, CreateBarcodeActivity.this.getText(R.string.toast_success), Toast.LENGTH_LONG).show();
			}
		}

		@Override
		protected void onPostExecute(String result) {
			showResult(result);
		}

	}

	/**
	 * Skips the render when the color is unchanged. Otherwise it renders from content, not from
	 * the input field, so text edited after the last submit is not picked up until the next
	 * submit. For example, choosing rb4 after submitting "ABC" renders "ABC" again in #0390EE.
	 */
	private void setBarColor(int color) {
		if (barColor == color) {
			return;
		}
		barColor = color;
		qrBitmap = QRCodeUtil.getBarBitmap(content, barType, barColor);

		barcodeImage.setImageBitmap(qrBitmap);
	}

	public void initViews() {
		contentView = findViewById(R.id.tv_content);
		barcodeImage = findViewById(R.id.iv_bar);
		linkLayout = findViewById(R.id.ll_link);
		colorLayout = findViewById(R.id.ll_color);
		descriptionInput = findViewById(R.id.et_description);
		contentInput = findViewById(R.id.et_name);

		titleView = findViewById(R.id.tv_title);
		shareButton = findViewById(R.id.iv_share);
		downloadButton = findViewById(R.id.iv_download);
		submitButton = findViewById(R.id.iv_submit);
		adsLayout = findViewById(R.id.rl_ads);
		backButton = findViewById(R.id.iv_back);

		colorOption1 = findViewById(R.id.rb1);
		colorOption2 = findViewById(R.id.rb2);
		colorOption3 = findViewById(R.id.rb3);
		colorOption4 = findViewById(R.id.rb4);
		colorOption5 = findViewById(R.id.rb5);
		colorOption6 = findViewById(R.id.rb6);
		colorOption7 = findViewById(R.id.rb7);
		colorOption8 = findViewById(R.id.rb8);

		// Fixes the title and keyboard per type. The two EAN types get a numeric keyboard and a
		// LengthFilter that caps entry at 8 or 13 characters; setFilters replaces any filters
		// already on the field. For example, barType 4 gives "Create EAN 13" with at most 13
		// digits, while 0 or 6 gives "Create CodeBar".
		switch (barType) {
		case CODE_ENCODE_TYPE_CODE39:
			titleView.setText("Create Code39");
			contentInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			break;
		case CODE_ENCODE_TYPE_CODE128:
			titleView.setText("Create Code128");
			contentInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			break;
		case CODE_ENCODE_TYPE_EAN8:
			titleView.setText("Create EAN 8");
			contentInput.setInputType(InputType.TYPE_CLASS_NUMBER);
			contentInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});
			break;
		case CODE_ENCODE_TYPE_EAN13:
			titleView.setText("Create EAN 13");
			contentInput.setInputType(InputType.TYPE_CLASS_NUMBER);
			contentInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(13)});
			break;
		case CODE_ENCODE_TYPE_CODE93:
			titleView.setText("Create Code93");
			contentInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			break;
		default:
			titleView.setText("Create CodeBar");
			contentInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			break;
		}

		// Hidden until a submit produces a bitmap; after that, later submits never hide them
		// again.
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
	@Override
	public void onClick(View v) {
		// Buttons rb1 to rb8 map to fixed colors in order, rb1 being black; submit, share,
		// download and back are handled below.
		switch (v.getId()) {
		case R.id.rb1:
			setBarColor(Color.parseColor("#000000"));
			break;
		case R.id.rb2:
			setBarColor(Color.parseColor("#959595"));
			break;
		case R.id.rb3:
			setBarColor(Color.parseColor("#7878F9"));
			break;
		case R.id.rb4:
			setBarColor(Color.parseColor("#0390EE"));
			break;
		case R.id.rb5:
			setBarColor(Color.parseColor("#019973"));
			break;
		case R.id.rb6:
			setBarColor(Color.parseColor("#FFFB00"));
			break;
		case R.id.rb7:
			setBarColor(Color.parseColor("#FF600A"));
			break;
		case R.id.rb8:
			setBarColor(Color.parseColor("#FF142A"));
			break;
		case R.id.iv_submit:
			// Closes the soft keyboard only when some view holds focus, since the window token
			// comes from that view.
			if (this.getCurrentFocus() != null) {
				((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
			String description = descriptionInput.getText().toString().trim();
			String text = contentInput.getText().toString().trim();
			// Blank input after trimming leaves the shown barcode, content and codeParts
			// unchanged.
			if (text.equals("")) {
				return;
			}
			content = text;
			codeParts = new String[]{description, text};

			// A null return is reported as content the chosen type cannot encode. content and
			// codeParts are already replaced at this point, so a later color change re-renders the
			// rejected text, and share or save toast failure because qrBitmap is null.
			qrBitmap = QRCodeUtil.getBarBitmap(text, barType, barColor);
			if (qrBitmap != null) {
				barcodeImage.setImageBitmap(qrBitmap);
				linkLayout.setVisibility(View.VISIBLE);
				colorLayout.setVisibility(View.VISIBLE);
				contentView.setText(text);
			} else {
				barcodeImage.setImageBitmap(null);
				contentView.setText("");
				Toast.makeText(CreateBarcodeActivity.this, CreateBarcodeActivity.this.getText(R.string.toast_code_check), Toast.LENGTH_SHORT).show();

			}

			break;
		case R.id.iv_share:
			new ShareBarcodeTask(ShareImageUtils.generateFileName())
					.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			break;
		case R.id.iv_download:
			// When permission is missing the save is not retried after the prompt.
			if (!checkStoragePermission()) {
				return;
			}
			new SaveBarcodeTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			break;
		case R.id.iv_back:
			this.finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_code_barcode);
		@SuppressWarnings("ConstantConditions")
		Bundle bundle = this.getIntent().getExtras();
		// barType must be set before initViews, because its switch reads it to pick the title and
		// input rules.
		barType = bundle.getInt("BAR_TYPE");
		initViews();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * A granted permission does not resume a pending save; a refusal for good opens the settings
	 * prompt.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, final String[] permissions, final int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Logs the request code, the permissions and their results as three separate entries.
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
}
