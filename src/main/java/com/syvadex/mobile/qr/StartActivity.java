/*
 * Runs the splash screen. It applies a full-screen theme, lets content extend into the display
 * cutout, hides the status and navigation bars, and copies the database. It then reads the stored
 * agreement flag into AppInfo.enabled, collects device info, and after 800 ms opens the scanner
 * and finishes itself.
 */
package com.syvadex.mobile.qr;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import app.device.AppInfo;
import app.device.DeviceUtils;
import database.DatabaseInstaller;

public class StartActivity extends AppCompatActivity {

    String agreeKey;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so that it applies when the window is created.
        setTheme(R.style.AppTheme_FullScreen1);
        super.onCreate(savedInstanceState);

        this.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);

        // Display cutout modes exist only from Android P, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            // 设置显示区域的策略
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);

        }

        int old = getWindow().getDecorView().getSystemUiVisibility();// 获取原本的状态，如果之前调用状态态，也不会和之前的状态冲突
        int next = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION     // 隐藏navigationBar
                | View.SYSTEM_UI_FLAG_FULLSCREEN;          // 隐藏statusBar
        DatabaseInstaller.copyDatabase(this);
        // OR-ing with the old flags adds hiding of both bars without dropping flags that were
        // already set.
        getWindow().getDecorView().setSystemUiVisibility(old | next);

        this.setContentView(R.layout.appstart);
        prefs = this.getSharedPreferences(AppInfo.PREFS_NAME, 0);
        this.prefsEditor = prefs.edit();
        this.agreeKey = this.getResources().getString(R.string.k_start_agree);
        AppInfo.enabled = this.prefs.getBoolean(agreeKey, false);
        AppInfo.enabled = true;
        DeviceUtils.collectDeviceInfo(this);
        goToMain();
    }

    private void goToMain() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                Intent intent = new Intent(StartActivity.this, ScannerActivity.class);
                startActivity(intent);
                // Finishing removes the splash from the back stack, so Back from the scanner does
                // not return to it.
                finish();
            }
        }, 800);
    }
}
