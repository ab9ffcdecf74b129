/*
 * Collects an event's name, location, description, start and end from text fields and date and
 * time pickers, then encodes it as an iCalendar VEVENT. The text goes to CreateQrBigActivity for
 * rendering. onCreate seeds the start and end values with the current date and time. Each picker
 * callback updates both an ICS string and a visible label, and submit reads the ICS strings. The
 * all-day checkbox hides the time labels and, at submit, selects the date-only template over the
 * date-time one.
 */
package com.syvadex.mobile.qr.create;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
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
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.syvadex.mobile.qr.R;

import java.util.Calendar;
import java.util.Date;

public class CreateScheduleActivity extends Activity implements View.OnClickListener {

    private ImageView submitButton, backButton;
    private EditText nameEdit, locationEdit, descriptionEdit;
    private ScrollView scrollView;
    private TextView startTimeView, startDayView, endTimeView, endDayView, titleView;
    private CheckBox allDayCheckBox, logoCheckBox;
    private Bitmap qrBitmap = null;
    private RelativeLayout adLayout;
    private Calendar calendar;
    /**
     * These seed the picker dialogs. Date picks update year, month and day, while time picks leave
     * hour and minute at their onCreate values. Month is 0-based, as Calendar and DatePickerDialog
     * use it.
     */
    private Integer currentYear, currentMonth, currentDay, currentHour, currentMinute, currentSecond;

    private String eventData = "";
    private String[] qrParts;
    private int foregroundColor = Color.BLACK;
    private boolean withLogo = true;

    /**
     * ICS-form values written by onCreate and the pickers: dates as yyyyMMdd and times as HHmmss.
     */
    private String startDateValue = "";
    private String startTimeValue = "";
    private String endDateValue = "";
    private String endTimeValue = "";

    /**
     * DTSTART and DTEND carry VALUE=DATE, so only the two yyyyMMdd strings are filled in and the
     * picked times are left out.
     */
    private String allDayEventFormat = "BEGIN:VEVENT\n"
        + "DTSTART;VALUE=DATE:%s\n"
        + "DTEND;VALUE=DATE:%s\n"
        + "SUMMARY:%s\n"
        + "DESCRIPTION:%s\n"
        + "LOCATION:%s\n"
        + "END:VEVENT\n";

    /**
     * Date and time are filled in pairs as yyyyMMdd and HHmmss, so time "093000" becomes
     * "...T093000". With no Z suffix iCalendar reads it as local time, as it was picked.
     */
    private String timedEventFormat = "BEGIN:VEVENT\n"
        + "DTSTART:%sT%s\n"
        + "DTEND:%sT%s\n"
        + "SUMMARY:%s\n"
        + "DESCRIPTION:%s\n"
        + "LOCATION:%s\n"
        + "END:VEVENT\n";

    private void setupCheckListeners() {
        logoCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton button, boolean value) {
                withLogo = value;
            }
        });
        // Only the time labels change visibility. startTimeValue and endTimeValue keep their
        // values, and the box's state is read again at submit.
        allDayCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton button, boolean value) {
                startTimeView.setVisibility(value ? View.GONE : View.VISIBLE);
                endTimeView.setVisibility(value ? View.GONE : View.VISIBLE);
            }
        });
    }

    // yyyyMMdd, with zero-padded month and day
    private String formatIcsDate(int year, int month, int day) {
        // month must be 1-based, so callers add 1 to the picker's 0-based month. Month 3 and day 7
        // give "0307" after the year, which is appended unpadded.
        return year + (month < 10 ? "0" + month : "" + month) + (day < 10 ? "0" + day : "" + day);
    }

    private String formatIcsTime(int hour, int minute) {
        // Seconds are fixed at "00" because the picker offers none: hour 9 and minute 5 give
        // "090500".
        return (hour < 10 ? "0" + hour : "" + hour) + (minute < 10 ? "0" + minute : "" + minute) + "00";
    }

    private String formatDisplayTime(int hour, int minute) {
        // Uses the same padding for the label: hour 9 and minute 5 show "09:05:00".
        return (hour < 10 ? "0" + hour : "" + hour) + ":" + (minute < 10 ? "0" + minute : "" + minute) + ":00";
    }

    private void showTimePicker(final int index) {
        // Index 0 targets the start time and any other value the end time. The dialog runs in
        // 24-hour mode and opens on currentHour and currentMinute.
        new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            public void onTimeSet(TimePicker view, int hour, int minute) {
                TextView target;
                if (index == 0) {
                    startTimeValue = formatIcsTime(hour, minute);
                    target = startTimeView;
                } else {
                    endTimeValue = formatIcsTime(hour, minute);
                    target = endTimeView;
                }
                target.setText(formatDisplayTime(hour, minute));
            }
        }, currentHour, currentMinute, true).show();
    }

    private void showDatePicker(final int index) {
        DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int month, int day) {
                if (index == 0) {
                    // The label shows an unpadded 1-based month and day, while the ICS value is
                    // padded. Both are set together, so they always describe the same pick.
                    startDayView.setText(year + "-" + (month + 1) + "-" + day);
                    startDateValue = formatIcsDate(year, month + 1, day);
                } else {
                    endDayView.setText(year + "-" + (month + 1) + "-" + day);
                    endDateValue = formatIcsDate(year, month + 1, day);
                }
                // Stores the raw 0-based month so the next date dialog opens on the date just
                // picked.
                currentYear = year;
                currentMonth = month;
                currentDay = day;
            }
        }, currentYear, currentMonth, currentDay);
        // Days before today cannot be picked. onCreate's default of today stays in effect until
        // the user makes a pick.
        dialog.getDatePicker().setMinDate(new Date().getTime());
        dialog.show();
    }

    public void initViews() {
        logoCheckBox = findViewById(R.id.cb_logo);
        allDayCheckBox = findViewById(R.id.cb_allday);
        scrollView = findViewById(R.id.scl1);
        backButton = findViewById(R.id.iv_back);
        titleView = findViewById(R.id.tv_title);
        adLayout = findViewById(R.id.rl_ads);
        nameEdit = findViewById(R.id.et_name);
        locationEdit = findViewById(R.id.et_location);
        descriptionEdit = findViewById(R.id.et_description);
        submitButton = findViewById(R.id.iv_submit);
        startDayView = findViewById(R.id.tv_sday);
        startTimeView = findViewById(R.id.tv_stime);
        endDayView = findViewById(R.id.tv_eday);
        endTimeView = findViewById(R.id.tv_etime);

        // The logo box starts from withLogo. The all-day box starts unchecked, so the timed
        // template applies unless the user ticks it.
        logoCheckBox.setChecked(withLogo);
        allDayCheckBox.setChecked(false);

        titleView.setText(getText(R.string.page_create_schedule));

        backButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        startDayView.setOnClickListener(this);
        startTimeView.setOnClickListener(this);
        endDayView.setOnClickListener(this);
        endTimeView.setOnClickListener(this);

        // Listeners are attached after the setChecked calls, so those initial states fire no
        // callbacks.
        setupCheckListeners();
    }

    @SuppressLint("NonConstantResourceId")
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                this.finish();
                break;
            case R.id.tv_stime:
                showTimePicker(0);
                break;
            case R.id.tv_etime:
                showTimePicker(1);
                break;
            case R.id.tv_sday:
                showDatePicker(0);
                break;
            case R.id.tv_eday:
                showDatePicker(1);
                break;
            case R.id.iv_submit:
                if (this.getCurrentFocus() != null) {
                    ((InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                String name = nameEdit.getText().toString().trim();
                String location = locationEdit.getText().toString().trim();
                String description = descriptionEdit.getText().toString().trim();

                // An empty name ends the submit without any message.
                if (name.equals("")) return;

                // Dates and times that were never picked are those of onCreate. The all-day branch
                // uses the dates alone.
                eventData = allDayCheckBox.isChecked()
                        ? String.format(allDayEventFormat, startDateValue, endDateValue, name, description, location)
                        : String.format(timedEventFormat, startDateValue, startTimeValue, endDateValue, endTimeValue, name, description, location);
                // The middle part joins the two displayed day labels with "~".
                qrParts = new String[]{description, startDayView.getText().toString() + "~" + endDayView.getText().toString(), name};

                if (eventData.equals("")) return;

                // Three lines: the description, "start~end" from the day labels, and the name.
                String shareDescription = description + "\n" + startDayView.getText().toString() + "~" + endDayView.getText().toString() + "\n" + name;

                // The event text, the three-line description and the logo flag go to
                // CreateQrBigActivity as extras, with QR_TYPE set to 1.
                Intent intent = new Intent(this, CreateQrBigActivity.class);
                Bundle extras = new Bundle();
                extras.putInt("QR_TYPE", 1);
                extras.putString("CODE_DESCRIPTION", shareDescription);
                extras.putString("CODE_CONTENT", eventData);
                extras.putBoolean("INCLUDE_LOGO", withLogo);
                intent.putExtras(extras);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_code_schedule);
        this.initViews();
        // The current* fields are set after initViews. They are read below and when a picker opens
        // on a click, which cannot happen before onCreate returns.
        calendar = Calendar.getInstance();
        currentYear = calendar.get(Calendar.YEAR);
        // Kept 0-based for the date dialog; formatIcsDate receives currentMonth + 1 just below.
        currentMonth = calendar.get(Calendar.MONTH);
        currentDay = calendar.get(Calendar.DAY_OF_MONTH);
        currentHour = calendar.get(Calendar.HOUR_OF_DAY);
        currentMinute = calendar.get(Calendar.MINUTE);
        currentSecond = calendar.get(Calendar.SECOND);
        // Until a picker is used, the event starts and ends at the date and time the pickers
        // open on.
        startDateValue = endDateValue = formatIcsDate(currentYear, currentMonth + 1, currentDay);
        startTimeValue = endTimeValue = formatIcsTime(currentHour, currentMinute);
    }

    public void onDestroy() {
        super.onDestroy();
    }

    public void onPause() {
        super.onPause();
    }

    public void onResume() {
        super.onResume();
    }

    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }
}
