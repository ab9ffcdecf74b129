/*
 * Builds a QR code that encodes a calendar event as VEVENT text. Pickers and onCreate fill the
 * compact date and time strings, and submit formats them with the name, location and description
 * into one of two templates. It then encodes the result through QRCodeUtil and reveals the QR
 * area. Color options re-encode the same content, so the shared fields qrContent, qrBitmap and
 * qrColor always describe the last image built. Download and share start AsyncTasks that read
 * qrBitmap and eventSummary on a worker thread and report back through a toast or a share chooser.
 */
package com.syvadex.mobile.qr.create;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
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
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import app.device.AppInfo;
import app.device.DeviceUtils;
import app.device.Logger;
import app.device.ShareImageUtils;

import com.syvadex.mobile.qr.R;
import com.syvadex.mobile.qr.ui.zxing.QRCodeUtil;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Registered as the click listener for every clickable view in initViews, so one onClick
 * dispatches on the view id.
 */
public class CreateNoticeActivity extends Activity implements View.OnClickListener {

    private TextView titleView;
    private ImageView qrImage;

    /**
     * VEVENT text of the last submit that passed the name check; starts empty, and setQrColor
     * re-encodes whatever it holds at that moment.
     */
    private String qrContent = "";
    /**
     * Null until an encode returns a bitmap; both background tasks read it off the UI thread and
     * give up with null when it is null.
     */
    private Bitmap qrBitmap = null;
    /**
     * Starts black; setQrColor compares against it to skip a re-encode when the same color is
     * tapped again.
     */
    private int qrColor = Color.BLACK;
    /**
     * Mirrors the logo checkbox and is read only when a QR code is encoded.
     */
    private boolean logoEnabled = true;

    ImageView shareButton;
    ImageView downloadButton;
    ImageView backButton;
    ImageView submitButton;
    LinearLayout qrLayout;
    ScrollView scrollView;
    RelativeLayout adsLayout;

    View colorOption1;
    View colorOption2;
    View colorOption3;
    View colorOption4;
    View colorOption5;
    View colorOption6;
    View colorOption7;
    View colorOption8;
    //事件时间信息输入
    private TextView startDayView;
    private TextView startTimeView;
    private TextView endDayView;
    private TextView endTimeView;
    //生成的二维码文本信息
    private TextView contentView;
    private EditText descriptionInput;
    private EditText nameInput;
    private EditText locationInput;

    private CheckBox allDayCheckBox;
    private CheckBox logoCheckBox;

    //日期时间数据记录
    private Integer startYear;
    private Integer startMonth;
    private Integer startDay;
    private Integer startHour;
    private Integer startMinute;
    private Integer startSecond;
    private Calendar calendar;

    /**
     * Three strings built by submit, in order: description, the "start~end" day label and the
     * event name; handed to ShareImageUtils along with the bitmap.
     */
    private String[] eventSummary;


    //vCalendar模板，以下是设置事件时间的vCalendar日历事件模板
    private String timedEventTemplate = "BEGIN:VEVENT\n" +//VEVENT类型为日历事件
            "DTSTART:%sT%s\n" +//事件开始时间：yyyyMMdd'T'HHmmss, local time as picked
            "DTEND:%sT%s\n" +//事件结束时间
            "SUMMARY:%s\n" +//事件概要
            "DESCRIPTION:%s\n" +//事件描述
            "LOCATION:%s\n" +//事件地点
            "END:VEVENT\n";//结束事件
    /**
     * Takes five values: start date, end date, name, description and location. Unlike the timed
     * template above, which takes seven with each date followed by its time, it carries dates
     * only, so the picked times are ignored.
     */
    private String allDayEventTemplate = "BEGIN:VEVENT\n" +//VEVENT类型为日历事件
            "DTSTART;VALUE=DATE:%s\n" +//事件开始时间：yyyyMMdd
            "DTEND;VALUE=DATE:%s\n" +//事件结束时间
            "SUMMARY:%s\n" +//事件概要
            "DESCRIPTION:%s\n" +//事件描述
            "LOCATION:%s\n" +//事件地点
            "END:VEVENT\n";//结束事件
    //存放开始和结束的日期、时间
    private String startDate = "";
    /**
     * Compact values, dates as yyyyMMdd and times as HHmm plus "00" seconds; filled in onCreate
     * and by the pickers, and read only by submit.
     */
    private String startTime = "";
    private String endDate = "";
    private String endTime = "";

    /*******
     * 基础操作
     **********/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //page init
        setContentView(R.layout.activity_code_notice);

        //start date: now date
        calendar = Calendar.getInstance();
        // Calendar.MONTH counts from zero, which is why formatDate is given startMonth + 1.
        startYear = calendar.get(Calendar.YEAR);
        startMonth = calendar.get(Calendar.MONTH);
        startDay = calendar.get(Calendar.DAY_OF_MONTH);
        startHour = calendar.get(Calendar.HOUR_OF_DAY);
        startMinute = calendar.get(Calendar.MINUTE);
        startSecond = calendar.get(Calendar.SECOND);
        // Until a picker is used, the event starts and ends at the date and time the pickers
        // open on.
        startDate = endDate = formatDate(startYear, startMonth + 1, startDay);
        startTime = endTime = formatTime(startHour, startMinute);

        // Must follow setContentView, since every lookup in initViews searches that layout.
        initViews();
    }

    /**
     * The lifecycle and touch overrides only delegate to super.
     */
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    /*****************
     * 初始化控件
     **********/
    public void initViews() {

		/*
         * 文本框赋值
		 */
        contentView = findViewById(R.id.tv_content);
        scrollView = findViewById(R.id.scl1);
        qrImage = findViewById(R.id.iv_bar);
        qrLayout = findViewById(R.id.ll_bar);
        descriptionInput = findViewById(R.id.et_description);
        nameInput = findViewById(R.id.et_name);
        locationInput = findViewById(R.id.et_location);
        titleView = findViewById(R.id.tv_title);
        shareButton = findViewById(R.id.iv_share);
        downloadButton = findViewById(R.id.iv_download);
        submitButton = findViewById(R.id.iv_submit);
        adsLayout = findViewById(R.id.rl_ads);
        backButton = findViewById(R.id.iv_back);
        logoCheckBox = findViewById(R.id.cb_logo);
        allDayCheckBox = findViewById(R.id.cb_allday);
        // The checkbox listeners are attached later in setListeners, so these initial states don't
        // fire them; the all-day box starts unchecked, leaving the time fields visible.
        logoCheckBox.setChecked(logoEnabled);
        allDayCheckBox.setChecked(false);

        startDayView = findViewById(R.id.tv_sday);
        startTimeView = findViewById(R.id.tv_stime);
        endDayView = findViewById(R.id.tv_eday);
        endTimeView = findViewById(R.id.tv_etime);


        colorOption1 = findViewById(R.id.rb1);
        colorOption2 = findViewById(R.id.rb2);
        colorOption3 = findViewById(R.id.rb3);
        colorOption4 = findViewById(R.id.rb4);
        colorOption5 = findViewById(R.id.rb5);
        colorOption6 = findViewById(R.id.rb6);
        colorOption7 = findViewById(R.id.rb7);
        colorOption8 = findViewById(R.id.rb8);


        titleView.setText(getText(R.string.page_schedule));

        // The QR area stays hidden until submit first produces a bitmap.
        qrLayout.setVisibility(View.GONE);

		/*
         * 添加事件
		 */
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

        startDayView.setOnClickListener(this);
        startTimeView.setOnClickListener(this);
        endDayView.setOnClickListener(this);
        endTimeView.setOnClickListener(this);

        // Runs after the lookups above, because it attaches listeners to the checkbox fields.
        setListeners();

    }

    /**
     * handles the toolbar buttons, the color options and the date/time fields
     */
    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        int id = v.getId();

        switch (id) {
            case R.id.iv_download://download QR code
                // False means permission is missing and a request or settings prompt was shown, so
                // nothing is saved on this tap.
                if (!checkStoragePermission()) {
                    return;
                }
                // The thread pool executor lets the save run in parallel instead of queuing behind
                // other AsyncTasks on the serial default.
                new SaveTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                break;
            case R.id.iv_back: //return
                finish();
                break;
            case R.id.iv_share://share image
                // The file name is picked here on the UI thread and fixed in the task before it
                // starts.
                String fileName = ShareImageUtils.generateFileName();
                new ShareTask(fileName).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                break;
            case R.id.iv_submit:
                //hide keyboard when you click on!
                if (getCurrentFocus() != null) {
                    ((InputMethodManager) (getSystemService(INPUT_METHOD_SERVICE))).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }

                // All three inputs are trimmed; an empty location or description is still
                // inserted, as an empty value.
                String eventName = nameInput.getText().toString().trim();
                String locationContent = locationInput.getText().toString().trim();
                String description = descriptionInput.getText().toString().trim();
                //the event name is required
                if (eventName.equals("")) return;
                //生成二维码内容
                qrContent = allDayCheckBox.isChecked() ?
                        String.format(allDayEventTemplate, startDate, endDate, eventName, description, locationContent)
                        :
                        String.format(timedEventTemplate, startDate, startTime, endDate, endTime, eventName, description, locationContent);

                // Uses the visible day labels, not the compact yyyyMMdd strings, so the label
                // reads like "Y-M-D~Y-M-D".
                eventSummary = new String[]{description, startDayView.getText().toString() + "~" + endDayView.getText().toString(),
                        eventName};
                contentView.setText(description);
                // The logo resource is decoded anew on each encode; logoEnabled decides whether
                // QRCodeUtil uses it.
                qrBitmap = QRCodeUtil.getQRcode(
                        qrContent, BitmapFactory.decodeResource(this.getResources(), R.mipmap.c_notice),
                        qrColor, logoEnabled);

                // On failure the image is cleared, but qrLayout keeps whatever visibility an
                // earlier success gave it.
                if (qrBitmap != null) {
                    qrImage.setImageBitmap(qrBitmap); //set the view contained the qr image
                    qrLayout.setVisibility(View.VISIBLE);
                    //根据DPI不一样设置了高度
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (AppInfo.density * 300.0F));
                    // Fixes the scroll view height to 300 times the screen density, e.g. 600
                    // pixels at density 2; this only happens on a successful encode.
                    scrollView.setLayoutParams(layoutParams);
                } else {
                    qrImage.setImageBitmap(null);
                    Toast.makeText(this, getText(R.string.toast_code_check), Toast.LENGTH_SHORT).show();
                }

                break;
            case R.id.rb1://黑色
                // Each option passes one fixed color; setQrColor redraws only when it differs from
                // the current one.
                setQrColor(Color.parseColor("#000000"));
                break;
            case R.id.rb2://灰色
                setQrColor(Color.parseColor("#959595"));
                break;
            case R.id.rb3://蓝紫色
                setQrColor(Color.parseColor("#7878F9"));
                break;
            case R.id.rb4://蓝色
                setQrColor(Color.parseColor("#0390EE"));
                break;
            case R.id.rb5://青色
                setQrColor(Color.parseColor("#019973"));
                break;
            case R.id.rb6://黄色
                setQrColor(Color.parseColor("#FFFB00"));
                break;
            case R.id.rb7://橙色
                setQrColor(Color.parseColor("#FF600A"));
                break;
            case R.id.rb8://红色
                setQrColor(Color.parseColor("#FF142A"));
                break;

            //以下是日期
            case R.id.tv_sday:
                // Argument 0 edits the start field and 1 edits the end field, for both the date
                // and the time pickers.
                showDatePicker(0);
                break;
            case R.id.tv_stime:
                showTimePicker(0);
                break;
            case R.id.tv_eday:
                showDatePicker(1);
                break;
            case R.id.tv_etime:
                showTimePicker(1);
                break;
            default:
                break;
        }
    }

    //设置控件监听
    private void setListeners() {
        // A change only takes effect at the next submit or color change; the shown QR code is not
        // redrawn here.
        logoCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                logoEnabled = isChecked;
            }
        });

        allDayCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Hiding the time fields keeps startTime/endTime as picked; the all-day template
                // of submit just doesn't use them.
                int v = isChecked ? View.GONE : View.VISIBLE;
                startTimeView.setVisibility(v);
                endTimeView.setVisibility(v);
            }
        });

    }

    /*****
     * 检查SD卡读写权限
     *******/
    private boolean checkStoragePermission() {

        // True only when the write-storage permission is already granted.
        boolean hasPermission = (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
        if (hasPermission) {//有权限，返回
            return hasPermission;

        }
        // Below API 23 there are no runtime requests, so the false result is returned without
        // asking.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {//API版本较低，返回
            return hasPermission;

        }
        // Depending on whether a rationale is due, either requests the permission with request
        // code 2 or shows the settings prompt; the user must tap download again afterwards.
        boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (!showRationale) {//直接申请
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);

        } else {//先前拒绝申请，弹出提示
            DeviceUtils.promptAppSettings(this, getText(R.string.toast_permission).toString());

        }

        // Always false at this point, since a granted permission returned above.
        return hasPermission;
    }

    //申请权限回调
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A grant here doesn't start the save; a refusal for good opens the settings prompt.
        Logger.log(requestCode + "");
        Logger.log(Arrays.toString(permissions));
        Logger.log(Arrays.toString(grantResults));
        DeviceUtils.promptAppSettingsIfRefused(this, permissions, grantResults);
    }

    /*****
     * 保存QR到相册
     *****/
    private class SaveTask extends AsyncTask {
        /**
         * Raw AsyncTask with no parameters; the result is the saved file path or null.
         */
        public SaveTask() {

        }

        @Override
        protected Object doInBackground(Object... params) {
            // Any exception is swallowed and leaves result null, which onPostExecute reports as
            // failure.
            String result = null;
            try {
                if (qrBitmap == null) {
                    return null;
                }
                result = ShareImageUtils.saveAndInsertImage(qrBitmap, eventSummary, qrColor,
                        CreateNoticeActivity.this);

            } catch (Exception e) {
            }
            return result;

        }

        @Override
        protected void onPostExecute(Object result) {
            // Runs on the UI thread; the Object result is the String path or null.
            showResultToast((String) result);

        }

        protected void showResultToast(String filePath) {
            // Only a null path counts as failure; any non-null path shows the success message.
            CharSequence msg =
                    filePath == null ? getText(R.string.toast_faile) :
                            getText(R.string.toast_success);
            Toast.makeText(CreateNoticeActivity.this, msg, Toast.LENGTH_LONG).show();

        }

    }

    /*******
     * 分享
     *********/
    private class ShareTask extends AsyncTask {
        /**
         * Fixed by the constructor so the file name is chosen before the background work starts.
         */
        String fileName;

        public ShareTask(String fileName) {
            this.fileName = fileName;

        }

        @Override
        protected Object doInBackground(Object... params) {
            Uri uri = null;
            try {
                // A null bitmap or an exception yields a null Uri, and shareImage then shows the
                // failure toast.
                if (qrBitmap == null) {
                    return null;
                }
                // Writes a shareable image from the bitmap, the summary and the color under
                // fileName and returns its Uri.
                uri = ShareImageUtils.createShareImage(qrBitmap, eventSummary, qrColor,
                        fileName, CreateNoticeActivity.this);

            } catch (Exception e) {
            }
            return uri;

        }

        @Override
        protected void onPostExecute(Object o) {
            // Runs on the UI thread with the Uri or null from doInBackground.
            shareImage((Uri) o);

        }

        // share image
        protected void shareImage(Uri uri) {
            if (uri == null) {// create image failed.
                Toast.makeText(CreateNoticeActivity.this, getText(R.string.toast_faile), Toast.LENGTH_LONG).show();
                return;
            }
            // The subject is added only when the app name resource is non-empty.
            String appName = getText(R.string.app_name).toString();
            // ACTION_SEND with an image MIME type and the Uri as stream, wrapped in a chooser so
            // the user picks the target app.
            Intent i = new Intent(Intent.ACTION_SEND);
            i.setType("image/*");
            i.putExtra(Intent.EXTRA_STREAM, uri);

            if (appName != null && !"".equals(appName)) {
                i.putExtra(Intent.EXTRA_SUBJECT,
                        appName);
            }
            i.putExtra(Intent.EXTRA_TEXT, "QRcode");
            startActivity(Intent.createChooser(i, "share code"));
        }

    }

    /********************
     * 日期、时间选择器
     *******************/
    //设置时间
    private void showTimePicker(final int which) {
        // 24-hour dialog that opens at startHour and startMinute, whichever field is being edited.
        TimePickerDialog timePickerDialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hour, int minute) {
                if (which == 0) {//startTime
                    // The label is unpadded, so 9:05 shows "9:5:00", while the stored startTime
                    // becomes "090500".
                    startTimeView.setText(hour + ":" + minute + ":00");
                    startTime = formatTime(hour, minute);
                } else {
                    endTimeView.setText(hour + ":" + minute + ":00");
                    endTime = formatTime(hour, minute);
                }
            }
        }, startHour, startMinute,
                true);
        timePickerDialog.show();
    }

    //设置日期输入
    private void showDatePicker(int which) {
        // which selects the start field for 0 and the end field for any other value.
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                if (which == 0) {//startTime
                    startDayView.setText(year + "-" + (month + 1) + "-" + dayOfMonth);
                    startDate = formatDate(year, month + 1, dayOfMonth);
                } else {
                    endDayView.setText(year + "-" + (month + 1) + "-" + dayOfMonth);
                    endDate = formatDate(year, month + 1, dayOfMonth);
                }
                // Stored after either pick so the next date dialog, start or end, opens on this
                // day.
                startYear = year;
                startMonth = month;
                startDay = dayOfMonth;
            }
        }, startYear, startMonth, startDay);
        //设置限定的日期要求
        datePickerDialog.getDatePicker().setMinDate(new Date().getTime());
        datePickerDialog.show();
    }

    /**
     * Expects a month counted from one. The year is left as is, and month and day are zero-padded
     * to two digits, e.g. month 3 and day 7 append "0307" to the year.
     */
    private String formatDate(int y, int m, int d) {
        return y + (m < 10 ? "0" + m : "" + m) + (d < 10 ? "0" + d : "" + d);
    }

    /**
     * Pads hour and minute to two digits and appends "00" seconds, e.g. 9 and 5 give "090500".
     */
    private String formatTime(int h, int m) {
        return (h < 10 ? "0" + h : "" + h) + (m < 10 ? "0" + m : "" + m) + "00";
    }

    /**
     * Re-encodes the current qrContent with the current logoEnabled, so a pending logo change also
     * shows up here. The image view is set even when the encoder returns null, and the saved or
     * shared image then uses the new color.
     */
    private void setQrColor(int color) {
        if (qrColor == color) return;
        qrColor = color;
        qrBitmap = QRCodeUtil.getQRcode(
                qrContent, BitmapFactory.decodeResource(this.getResources(), R.mipmap.c_notice),
                qrColor, logoEnabled);
        qrImage.setImageBitmap(qrBitmap);
    }
}
