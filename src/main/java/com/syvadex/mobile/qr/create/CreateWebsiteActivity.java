/*
 * Builds a website QR code from a typed address and lets the user recolour, save or share it.
 * While the user types, a watcher copies the raw field into content and hides each quick-insert
 * button whose text is already present. The buttons edit content and write it back into the field.
 * Submit trims the field, stores {description, address} in parts and draws a bitmap in the current
 * colour, adding the website logo when enabled. It then reveals the link and colour rows. Colour
 * taps re-encode parts[1], and the save and share tasks hand qrBitmap, parts and color to
 * ShareImageUtils, so a successful submit has to come first.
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

public class CreateWebsiteActivity extends Activity implements View.OnClickListener {
	private TextView contentView, httpsButton, httpButton, wwwButton, comButton, titleView;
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
	 * Tracks the field text: the watcher overwrites it on each change, and submit sets it to the
	 * trimmed address.
	 */
	private String content = "";
	/**
	 * Starts as Color.BLACK, so tapping the #000000 swatch first parses to the same value and does
	 * nothing.
	 */
	private int color = Color.BLACK;
	/**
	 * Read only when a bitmap is drawn, so toggling the checkbox alone does not redraw the code.
	 */
	private boolean logoEnabled = true;
	/**
	 * Holds {description, address} from the last submit; updateQrColor reads index 1, and it is
	 * null before the first submit.
	 */
	private String[] parts;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_code_website);
		bindViews();
	}

	/**
	 * Wires the logo checkbox and the address watcher; it needs the checkbox, the name field and
	 * all four quick-insert buttons already found.
	 */
	private void setupListeners() {
		logoCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				logoEnabled = isChecked;
			}
		});

		nameEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// content mirrors the raw, untrimmed field on every keystroke, while parts keeps
				// the last submitted values, which a colour change encodes.
				content = s.toString();
				if (s.toString().contains("http")) {
					httpsButton.setVisibility(View.GONE);
					httpButton.setVisibility(View.GONE);
				} else {
					httpsButton.setVisibility(View.VISIBLE);
					httpButton.setVisibility(View.VISIBLE);
				}
				if (s.toString().contains("www.")) {
					wwwButton.setVisibility(View.GONE);
				} else {
					wwwButton.setVisibility(View.VISIBLE);
				}

				// The match can fall anywhere in the text, so "a.com.br" also hides the button.
				if (s.toString().contains(".com")) {
					comButton.setVisibility(View.GONE);
				} else {
					comButton.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * Returns true only when write access is already granted. Otherwise it requests the
	 * permission, or opens the settings prompt when a rationale is due, and returns false. Below
	 * API 23 it returns the check's result without asking.
	 */
	private boolean checkStoragePermission() {
		boolean result = ContextCompat.checkSelfPermission(CreateWebsiteActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;

		if (result) {
			return result;
		}

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			return result;
		}

		boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(CreateWebsiteActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		if (!showRationale) {
			ActivityCompat.requestPermissions(CreateWebsiteActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
		} else {
			DeviceUtils.promptAppSettings(CreateWebsiteActivity.this, getText(R.string.toast_permission).toString());
		}

		return result;
	}

	/**
	 * Skips work when the colour is unchanged. It re-encodes the submitted address, using the
	 * current logo flag; the colour row shows only after a submit.
	 */
	private void updateQrColor(int paramColor) {
		if (color == paramColor) {
			return;
		}

		color = paramColor;
        // Decodes the website logo resource on each call, as submit does.
        qrBitmap = QRCodeUtil.getQRcode(parts[1], BitmapFactory.decodeResource(getResources(), R.mipmap.c_website), color, logoEnabled);
		barcodeView.setImageBitmap(qrBitmap);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Logs the request and passes the grant results to DeviceUtils; a grant does not start the
		// save, so download must be tapped again.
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
		// Sets the box from the field before any listener is attached.
		logoCheckBox.setChecked(logoEnabled);
		httpsButton = findViewById(R.id.bt1);
		httpButton = findViewById(R.id.bt2);
		wwwButton = findViewById(R.id.bt3);
		comButton = findViewById(R.id.bt4);
		colorButton1 = findViewById(R.id.rb1);
		colorButton2 = findViewById(R.id.rb2);
		colorButton3 = findViewById(R.id.rb3);
		colorButton4 = findViewById(R.id.rb4);
		colorButton5 = findViewById(R.id.rb5);
		colorButton6 = findViewById(R.id.rb6);
		colorButton7 = findViewById(R.id.rb7);
		colorButton8 = findViewById(R.id.rb8);
		titleView.setText(getText(R.string.page_create_web));

		// Both rows stay hidden until a submit draws a bitmap, so no colour tap can read parts
		// before it is set.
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
		httpsButton.setOnClickListener(this);
		httpButton.setOnClickListener(this);
		wwwButton.setOnClickListener(this);
		comButton.setOnClickListener(this);

		// Runs last, after every view the listeners read has been found.
		setupListeners();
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
				// False means a request or settings prompt was just shown; no save runs for this
				// tap.
				if (!checkStoragePermission()) {
					return;
				}

				// Runs in parallel with other AsyncTasks rather than on the serial default
				// executor.
				new SaveWebsiteTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				break;

			case R.id.iv_share:
				// The file name is made at tap time on the main thread; sharing does no permission
				// check.
				new ShareWebsiteTask(ShareImageUtils.generateFileName()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				break;

			case R.id.iv_submit:
				// Skipped when no view has focus, since the window token lookup needs one.
				if (getCurrentFocus() != null) {
					((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
							.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
									InputMethodManager.HIDE_NOT_ALWAYS);
				}

                String description = descriptionEdit.getText().toString().trim();
                String cName = nameEdit.getText().toString().trim();

				// A blank address after trimming ends the tap; the previous code, content and
				// parts stay.
				if (cName.equals("")) {
					return;
				}

                // content now holds the trimmed address, until the next keystroke makes the
                // watcher copy the raw field again.
                content = cName;
				// Index 0 is the description, which may be empty; index 1 is the address encoded
				// here.
				parts = new String[] {description, cName};

				contentView.setText(content);

				qrBitmap = QRCodeUtil.getQRcode(content, BitmapFactory.decodeResource(getResources(), R.mipmap.c_website), color, logoEnabled);

				// A null bitmap clears the image and shows the check toast instead of revealing
				// the rows.
				if (qrBitmap != null) {
					barcodeView.setImageBitmap(qrBitmap);
					linkLayout.setVisibility(View.VISIBLE);
					colorLayout.setVisibility(View.VISIBLE);
				} else {
					barcodeView.setImageBitmap(null);
					Toast.makeText(CreateWebsiteActivity.this, getText(R.string.toast_code_check), Toast.LENGTH_SHORT).show();
				}
				break;

			// Each quick-insert button puts the cursor at the end; typing elsewhere leaves it.
			case R.id.bt1:
				content = "https://" + content;
				nameEdit.setText(content);
				// content equals the field text at this point, so its length is a valid cursor
				// index.
				nameEdit.setSelection(content.length());
				break;

			case R.id.bt2:
				content = "http://" + content;
				nameEdit.setText(content);
				nameEdit.setSelection(content.length());
				break;

			case R.id.bt3:
				content = content + "www.";
				nameEdit.setText(content);
				nameEdit.setSelection(content.length());
				break;

			case R.id.bt4:
				content = content + ".com";
				nameEdit.setText(content);
				nameEdit.setSelection(content.length());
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

		// Only the swatch cases set hexColor; the quick-insert and action cases leave it null.
		if (hexColor != null) {
			updateQrColor(Color.parseColor(hexColor));
		}
	}

	/**
	 * Saves the current code off the main thread and reports success or failure with a toast.
	 */
	private class SaveWebsiteTask extends AsyncTask {
		@Override
		protected Object doInBackground(Object... params) {
			try {
				if (qrBitmap == null) {
					return null;
				}

				// Any non-null return is treated as the saved file's path; an exception becomes
				// null and the failure toast.
				return ShareImageUtils.saveAndInsertImage(qrBitmap, parts, color, CreateWebsiteActivity.this);

			} catch (Exception e) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(Object result) {
			// Runs on the main thread for the toast; the raw AsyncTask type makes the cast
			// necessary.
			String filePath = (String) result;
			showResult(filePath);
		}

		protected void showResult(String filePath) {
			if (filePath == null) {
				Toast.makeText(CreateWebsiteActivity.this, getText(R.string.toast_faile), Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(CreateWebsiteActivity.this, getText(R.string.toast_success), Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Builds a shareable image off the main thread, then offers it through the system share sheet.
	 */
	private class ShareWebsiteTask extends AsyncTask {
		String fileName;

		public ShareWebsiteTask(String fileName) {
			this.fileName = fileName;
		}

		@Override
		protected Object doInBackground(Object... params) {
			try {
				if (qrBitmap == null) {
					return null;
				}

				// Any exception thrown here is swallowed into a null Uri.
				return ShareImageUtils.createShareImage(qrBitmap, parts, color, fileName, CreateWebsiteActivity.this);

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
			// A null Uri comes from a missing bitmap or an exception: the failure toast, no chooser.
			if (uri == null) {
				Toast.makeText(CreateWebsiteActivity.this, getText(R.string.toast_faile), Toast.LENGTH_LONG).show();
				return;
			}

			String appName = getText(R.string.app_name).toString();

			Intent share = new Intent(Intent.ACTION_SEND);
			share.setType("image/*");
			share.putExtra(Intent.EXTRA_STREAM, uri);
			// The subject extra is set only when the app_name resource is non-empty.
			if (appName != null && !"".equals(appName)) {
				share.putExtra(Intent.EXTRA_SUBJECT, appName);
			}
			share.putExtra(Intent.EXTRA_TEXT, "QRcode");

			// The chooser asks for a target on every share instead of using a remembered default.
			startActivity(Intent.createChooser(share, "share code"));
		}
	}
}
