/*
 * Shows an about screen with the app name and version, a license text with clickable links, and
 * three tappable rows. onCreate inflates the layout and calls setupViews, which sends every click
 * to onClick. There the view id picks the action: closing the screen, opening the store page,
 * showing a rating chooser or showing an email chooser.
 */
package com.syvadex.mobile.qr;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.device.AppInfo;
import app.device.DeviceUtils;

public class AboutActivity extends Activity implements View.OnClickListener {
    /**
     * Setup views
     */
    private void setupViews() {
        TextView tvInfo = findViewById(R.id.tv_info);
        TextView tvLicense = findViewById(R.id.tv_license);
        TextView tv_title = findViewById(R.id.tv_title);
        ImageView ivBack = findViewById(R.id.iv_back);

        // The header title reuses the settings menu string.
        tv_title.setText(this.getText(R.string.menu_setting));
        ivBack.setOnClickListener(this);

        RelativeLayout rl_version = findViewById(R.id.rl_version);
        RelativeLayout rl_assess = findViewById(R.id.rl_assess);
        RelativeLayout rl_customer = findViewById(R.id.rl_customer);

        // Lets links inside the license text respond to taps.
        tvLicense.setMovementMethod(LinkMovementMethod.getInstance());
        rl_version.setOnClickListener(this);
        rl_assess.setOnClickListener(this);
        rl_customer.setOnClickListener(this);

        // Puts the name and version on separate lines with a blank line between, and "V" before
        // the version; for example, version name 1.2 gives the app name, an empty line, then V1.2.
        tvInfo.setText(String.format("%s\n\nV%s", this.getText(R.string.app_name), AppInfo.versionName));
    }

    /**
     * Click event listener
     *
     * @param v view
     */
    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        int resid;
        Intent sendIntent = null;
        Uri urlIntent;

        // Ids without a case are ignored.
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.rl_version:
                DeviceUtils.openMarket(AboutActivity.this, getPackageName());
                break;
            case R.id.rl_assess:
                resid = R.string.about_rate;
                // Builds this package's store listing URI with the market scheme; the chooser lets
                // the user pick which app opens it.
                urlIntent = Uri.parse(String.format("market://details?id=%s", getPackageName()));
                sendIntent = new Intent(Intent.ACTION_VIEW, urlIntent);
                startActivity(Intent.createChooser(sendIntent, AboutActivity.this.getString(resid)));
                break;
            case R.id.rl_customer:
                resid = R.string.email_app_chooser;
                // The subject joins the app name, the word Customer, the version, model, system
                // version and Android id with hyphens, so support mail carries these device
                // details.
                String subject = getString(R.string.app_name) + "-Customer-" +
                        AppInfo.versionName + "-" + AppInfo.model + "-" + AppInfo.sysVersion
                        + "-" + AppInfo.androidId;

                // Uri.encode escapes spaces and symbols in the subject so it fits the mailto
                // query; ACTION_SENDTO with a mailto URI targets email apps.
                urlIntent = Uri.parse("mailto:support@mail.example" + "?subject=" + Uri.encode(subject));
                sendIntent = new Intent(Intent.ACTION_SENDTO, urlIntent);
                startActivity(Intent.createChooser(sendIntent, AboutActivity.this.getString(resid)));
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before setupViews, whose findViewById calls would otherwise
        // return null.
        this.setContentView(R.layout.activity_about);
        setupViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
