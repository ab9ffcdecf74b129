/*
 * Collects contact fields, formats them into a vCard 2.1 text, and hands that text to
 * CreateQrBigActivity for display. initViews binds the fields, routes back and submit to onClick,
 * and ties the logo checkbox to includeLogo. A submit needs a non-empty family name, then builds
 * vcard from vcardTemplate plus a multi-line description and starts the next activity with the
 * extras QR_TYPE, CODE_DESCRIPTION, CODE_CONTENT and INCLUDE_LOGO.
 */
package com.syvadex.mobile.qr.create;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.syvadex.mobile.qr.R;

public class CreateContactActivity extends Activity implements View.OnClickListener {

	private TextView titleView;

	private ImageView backButton;

	private EditText descriptionInput;
	private EditText familyNameInput;
	private EditText addressInput;

	private EditText givenNameInput;
	private EditText organizationInput;

	private EditText jobTitleInput;
	private EditText phoneInput;
	private EditText emailInput;
	private EditText urlInput;

	private CheckBox logoCheckBox;
	private ImageView submitButton;

	private RelativeLayout adsLayout;

	private ScrollView scrollView;
	private String vcard = "";
	private Bitmap qrBitmap = null;
	private int barColor = Color.BLACK;
	/**
	 * Starts true and mirrors the logo checkbox; it is sent as INCLUDE_LOGO on submit.
	 */
	private boolean includeLogo = true;

	/**
	 * Ten %s slots, filled positionally by the String.format call in onClick. The address is the
	 * ADR line's street part.
	 */
	private String vcardTemplate = "BEGIN:VCARD\nVERSION:2.1\nN;CHARSET=UTF-8:%s;%s\nFN;CHARSET=UTF-8:%s%s\nORG;CHARSET=UTF-8:%s\nTITLE;CHARSET=UTF-8:%s\nTEL:%s\nEMAIL:%s\nADR;CHARSET=UTF-8:;;%s\nURL;CHARSET=UTF-8:%s\nEND:VCARD";

	/**
	 * Keeps includeLogo equal to the checkbox state on every toggle.
	 */
	private void bindLogoCheckBox() {

		logoCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				includeLogo = isChecked;
			}
		});
	}

	public void initViews() {

		scrollView = findViewById(R.id.scl1);
		descriptionInput = findViewById(R.id.et_description);
		familyNameInput = findViewById(R.id.et_name);
		addressInput = findViewById(R.id.et_location);

		givenNameInput = findViewById(R.id.et_name1);
		organizationInput = findViewById(R.id.et_org);

		jobTitleInput = findViewById(R.id.et_post);
		phoneInput = findViewById(R.id.et_tel);
		emailInput = findViewById(R.id.et_email);
		urlInput = findViewById(R.id.et_url);

		titleView = findViewById(R.id.tv_title);
		submitButton = findViewById(R.id.iv_submit);
		adsLayout = findViewById(R.id.rl_ads);
		backButton = findViewById(R.id.iv_back);
		logoCheckBox = findViewById(R.id.cb_logo);
		// The box is checked before bindLogoCheckBox adds the listener, so this initial setChecked
		// does not fire it.
		logoCheckBox.setChecked(includeLogo);
		titleView.setText(this.getText(R.string.page_create_contact));
		backButton.setOnClickListener(this);
		submitButton.setOnClickListener(this);

		bindLogoCheckBox();
	}

	@SuppressLint("NonConstantResourceId")
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.iv_submit:
				if (this.getCurrentFocus() != null) {
					((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
				String familyName = familyNameInput.getText().toString().trim();
				String givenName = givenNameInput.getText().toString().trim();
				String org = organizationInput.getText().toString().trim();
				String jobTitle = jobTitleInput.getText().toString().trim();
				String tel = phoneInput.getText().toString().trim();
				String email = emailInput.getText().toString().trim();
				String web = urlInput.getText().toString().trim();
				String description = descriptionInput.getText().toString().trim();
				// Family name is the only required field; every other field may be empty and then
				// leaves an empty value in its vCard line.
				if (familyName.equals("")) {
					return;
				}
				// Arguments follow the template order: N receives family then given, separated by
				// ';', and FN receives given and family joined with no space. For example, family
				// "Lee" and given "Ann" give "N;CHARSET=UTF-8:Lee;Ann" and
				// "FN;CHARSET=UTF-8:AnnLee". Field text is inserted as typed, after trimming.
				vcard = String.format(vcardTemplate, familyName, givenName, givenName, familyName, org, jobTitle, tel, email, addressInput.getText().toString().trim(), web);
				if (vcard.equals("")) {
					return;
				}

				// The description, the joined name, the phone and the email go on four lines. For
				// example, "Ann"/"Lee"/"555" with an empty description and email yields
				// "\nAnnLee\n555\n".
				String qrDescription = description + "\n" + givenName + familyName + "\n" + tel + "\n" + email;

				Intent intent = new Intent(CreateContactActivity.this, CreateQrBigActivity.class);
				Bundle bundle = new Bundle();
				// The QR type is sent as the fixed value 2, and the vCard text goes as the
				// content.
				bundle.putInt("QR_TYPE", 2);
				bundle.putString("CODE_DESCRIPTION", qrDescription);
				bundle.putString("CODE_CONTENT", vcard);
				bundle.putBoolean("INCLUDE_LOGO", includeLogo);
				intent.putExtras(bundle);
				startActivity(intent);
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
		setContentView(R.layout.activity_code_contact);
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

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

}
