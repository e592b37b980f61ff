/*
 * Edits or creates one reminder inside the subscription task named "public.remind", which is read
 * from SubscriptionManager's subscription. With a "reminderSubscriptionItem" JSON extra it edits
 * that item and shows delete; without one it starts a new empty item. Each pick of date, time or
 * remind-time label, each text change and each toggle change updates the alarm fields or
 * needActive and then calls setSaveButtonEnableStatus, which rebuilds eventDate and decides
 * whether saving is allowed. Save writes title, time and remindTime params into the item, puts it
 * into the task, sets or cancels its alarm, fires SUBSCRIPTION_MODIFY and closes; delete removes
 * it, cancels the alarm and fires the same event.
 */
package com.torsazo.wenwen.ui.subscription;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import com.torsazo.cmww2.R;
import com.torsazo.wenwen.core.util.StringUtil;
import com.torsazo.wenwen.core.entity.AlarmInfo;
import com.torsazo.wenwen.core.entity.be.ParamItem;
import com.torsazo.wenwen.core.entity.sub.SubscriptionItem;
import com.torsazo.wenwen.core.entity.sub.SubscriptionTask;
import com.torsazo.wenwen.core.event.Event;
import com.torsazo.wenwen.core.event.EventCenter;
import com.torsazo.wenwen.core.event.EventParam;
import com.torsazo.wenwen.core.manager.SubscriptionManager;
import com.torsazo.wenwen.core.util.AlarmUtil;
import com.torsazo.wenwen.core.util.JSONUtil;
import com.torsazo.wenwen.core.util.TimeUtil;
import com.torsazo.wenwen.core.util.ViewUtil;
import com.torsazo.wenwen.ui.WenWenActvitity;

import java.text.ParseException;
import java.util.Date;
import java.util.List;

public class ReminderEditActivity extends WenWenActvitity {
    private EditText contentEditText;
    private TextView dateTextView;
    private TextView timeTextView;
    private ToggleButton toggleButton;
    private TextView remindTimeTextView;
    /**
     * Current moment for the time comparisons; setSaveButtonEnableStatus refreshes it on each
     * check.
     */
    private Date date;
    private Button saveButton;
    private Button deleteButton;
    private View dividerView;
    /**
     * Event moment saved as the "time" param; after its starting value it is only derived from the
     * alarm fields by setSaveButtonEnableStatus, and save is only ever enabled through that
     * method, so a save uses the latest picked values.
     */
    private Date eventDate;
    /**
     * Parts of the picked moment, -1 until initView fills them from the current time; the month is
     * 1-based, as the date picker callback adds 1 before storing it.
     */
    private int alarmYear = -1;
    private int alarmMonth = -1;
    private int alarmDay = -1;
    private int alarmHour = -1;
    private int alarmMinute = -1;
    /**
     * The "public.remind" task found in onCreate; save and delete change its items list, and the
     * modify event carries it.
     */
    private SubscriptionTask task;
    private SubscriptionItem subscriptionItem;
    /**
     * True when started with an existing reminder; decides whether delete is shown and whether
     * save takes the old entry out first.
     */
    private boolean isEdit = false;
    /**
     * Mirrors the toggle: only its listener writes it, and save copies it into the item's active
     * flag; false skips the alarm-time check.
     */
    private boolean needActive = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reminder_edit);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        eventDate = new Date(System.currentTimeMillis());
        initView();
        // The loop does not break, so with several tasks of that name the last one is used; task
        // stays null if none matches.
        List<SubscriptionTask> tasks = SubscriptionManager.getInstance().getSubscription().tasks;
        for (SubscriptionTask task : tasks) {
            if (task.name.equals("public.remind")) {
                this.task = task;
            }
        }
        isEdit = getIntent().hasExtra("reminderSubscriptionItem");
        if (isEdit) {
            deleteButton.setVisibility(View.VISIBLE);
            // The item arrives as a JSON string; AlarmInfo turns it into the title, event time and
            // remind-time label shown below.
            subscriptionItem = JSONUtil.objectFromJSONString(
                    getIntent().getStringExtra("reminderSubscriptionItem"),
                    SubscriptionItem.class);
            AlarmInfo alarmInfo = AlarmInfo.parseSubscriptionItemToAlarmInfo(subscriptionItem);
            contentEditText.setText(alarmInfo.title);
            contentEditText.setSelection(alarmInfo.title.length());
            // This local hides the field of the same name; the field is rebuilt from the alarm
            // fields by the check on the save button below.
            Date eventDate = new Date(alarmInfo.eventTime);
            dateTextView.setText(TimeUtil.dateToStr(eventDate));
            timeTextView.setText(TimeUtil.dateToStr(eventDate, "HH:mm"));
            if (StringUtil.notNullOrEmpty(alarmInfo.remindTime)) {
                remindTimeTextView.setText(alarmInfo.remindTime);
            }
            // Storing the item's moment in the alarm fields replaces the current-time defaults
            // from initView, so the check that follows judges the stored reminder.
            setAlarmDay(TimeUtil.getYear(eventDate), TimeUtil.getMonth(eventDate),
                    TimeUtil.getDay(eventDate));
            setAlarmTime((int) TimeUtil.getHours(eventDate), (int) TimeUtil.getMinutes(eventDate));
            saveButton.setEnabled(setSaveButtonEnableStatus());
        } else {
            deleteButton.setVisibility(View.GONE);
            subscriptionItem = new SubscriptionItem();
            // A new reminder has no text yet, so save starts disabled without running the check.
            saveButton.setEnabled(false);
        }

        // setChecked fires the toggle listener from initView when it changes the checked state,
        // which syncs needActive, the remind-time row and the save button; the divider is set
        // directly here as well.
        toggleButton.setChecked(subscriptionItem.active);
        ViewUtil.setViewVisibility(dividerView, subscriptionItem.active);
    }

    /**
     * Binds views, seeds the date and time labels and alarm fields with the current time, and
     * installs all listeners; it runs before onCreate reads the intent, so edit mode overwrites
     * these defaults.
     */
    private void initView() {
        contentEditText = (EditText) findViewById(R.id.content_textview);
        dateTextView = (TextView) findViewById(R.id.date_textview);
        timeTextView = (TextView) findViewById(R.id.time_textview);
        toggleButton = (ToggleButton) findViewById(R.id.remind_togglebutton);
        final View remindTimeView = findViewById(R.id.remind_time);
        remindTimeTextView = (TextView) findViewById(R.id.remind_time_textview);
        saveButton = (Button) findViewById(R.id.save_button);
        deleteButton = (Button) findViewById(R.id.delete_button);
        dividerView = findViewById(R.id.divider_view);
        date = new Date(System.currentTimeMillis());
        setAlarmDay(TimeUtil.getYear(date), TimeUtil.getMonth(date), TimeUtil.getDay(date));
        setAlarmTime((int) TimeUtil.getHours(date), (int) TimeUtil.getMinutes(date));
        dateTextView.setText(TimeUtil.dateToStr(date));
        timeTextView.setText(TimeUtil.dateToStr(date, "HH:mm"));
        dateTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                showDatePickerDialog();
            }
        });
        timeTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showTimePickerDialog();
            }
        });

        // The toggle shows or hides the remind-time row and divider, and re-runs the check because
        // an inactive reminder is judged on text alone.
        toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ViewUtil.setViewVisibility(remindTimeView, isChecked);
                ViewUtil.setViewVisibility(dividerView, isChecked);
                needActive = isChecked;
                saveButton.setEnabled(setSaveButtonEnableStatus());
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The title is trimmed, the event moment is stored as epoch milliseconds in text,
                // and the remind-time label is stored as it currently reads.
                ParamItem titleItem = new ParamItem("title", contentEditText.getText().toString()
                        .trim());
                ParamItem timeItem = new ParamItem("time", "" + eventDate.getTime());
                ParamItem remindTimeItem = new ParamItem("remindTime", remindTimeTextView.getText()
                        .toString());
                // An edited item already holds these keys (ParamItem equality is by key): replace
                // them rather than append a second copy on each edit.
                subscriptionItem.params.remove(titleItem);
                subscriptionItem.params.remove(timeItem);
                subscriptionItem.params.remove(remindTimeItem);
                subscriptionItem.params.add(titleItem);
                subscriptionItem.params.add(timeItem);
                subscriptionItem.params.add(remindTimeItem);
                subscriptionItem.active = needActive;
                // In edit mode the item is taken out of the task's list before being added back;
                // list and alarm are both updated before the event fires, so listeners receive the
                // changed task.
                if (isEdit) {
                    task.items.remove(subscriptionItem);
                }
                task.items.add(subscriptionItem);
                // An alarm is only scheduled for active reminders. Inactive ones are saved without
                // one, and an alarm set before is cancelled.
                if (subscriptionItem.active) {
                    AlarmUtil.setAlarmTime(getApplicationContext(), subscriptionItem);
                } else {
                    AlarmUtil.cancelAlarmTime(getApplicationContext(), subscriptionItem);
                }
                triggerModifyEvent();
                finish();
            }
        });
        // Runs the check on each keystroke, since empty text disables save.
        TextWatcher textWatcher = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                saveButton.setEnabled(setSaveButtonEnableStatus());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        contentEditText.addTextChangedListener(textWatcher);

        deleteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Delete is only visible in edit mode; this check also keeps an item never added
                // to the task from being processed.
                if (isEdit) {
                    task.items.remove(subscriptionItem);
                    // Cancelled whatever the toggle shows now: the stored reminder may have an
                    // alarm even when the toggle was just switched off.
                    AlarmUtil.cancelAlarmTime(ReminderEditActivity.this, subscriptionItem);
                    triggerModifyEvent();
                    finish();
                }

            }
        });
        remindTimeView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showRemindTimeDialog();
            }
        });
    }

    /**
     * Carries the whole remind task, not just this item, with this activity, as the event
     * parameters.
     */
    private void triggerModifyEvent() {
        Event event = new Event(Event.EventID.SUBSCRIPTION_MODIFY);
        EventParam eventParam = new EventParam(this, task);
        EventCenter.triggerEvent(event, eventParam);
    }

    /**
     * The chosen label becomes the remind-time text that AlarmInfo.getAlarmTime reads in the
     * check, so the check runs again after each choice.
     */
    private void showRemindTimeDialog() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.set_remind_time)
                .setItems(R.array.remind_time, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whitch) {
                        remindTimeTextView.setText(getResources().getStringArray(R.array.remind_time)[whitch]);
                        saveButton.setEnabled(setSaveButtonEnableStatus());
                    }
                }).show();
    }

    private void showDatePickerDialog() {
        date = new Date(System.currentTimeMillis());
        // Expects the date label as three dash-separated integers with a 1-based month;
        // DatePickerDialog takes and returns a 0-based month, hence the -1 here and the +1 below.
        // Example: label month 3 opens at index 2, comes back as 2 and is stored as 3.
        String[] dateStrings = dateTextView.getText().toString().split("-");
        DatePickerDialog datePicker = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // The label is written without zero padding, for example month 3 day 5 ends in
                // "-3-5", which the split above still parses.
                dateTextView.setText(new StringBuilder(String.valueOf(year)).append("-")
                        .append(monthOfYear + 1).append("-").append(dayOfMonth)
                        .toString());
                setAlarmDay(year, monthOfYear + 1, dayOfMonth);
                saveButton.setEnabled(setSaveButtonEnableStatus());
            }
        }, Integer.valueOf(dateStrings[0]), Integer.valueOf(dateStrings[1]) - 1,
                Integer.valueOf(dateStrings[2]));
        datePicker.show();
    }

    private void showTimePickerDialog() {
        date = new Date(System.currentTimeMillis());
        // Parses the "HH:mm" label; Integer.valueOf accepts padded parts such as "07". The final
        // true selects 24-hour mode, matching that label format.
        String[] timeStrings = timeTextView.getText().toString().split(":");
        TimePickerDialog time = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {

            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                timeTextView.setText(new StringBuilder(
                        String.valueOf(formatTime(hourOfDay))).append(":")
                        .append(formatTime(minute))
                        .toString());
                setAlarmTime(hourOfDay, minute);
                saveButton.setEnabled(setSaveButtonEnableStatus());
            }
        }, Integer.valueOf(timeStrings[0]), Integer.valueOf(timeStrings[1]), true);
        time.show();
    }

    /**
     * Pads to two digits for the time label: 7 gives "07", 12 stays "12".
     */
    private String formatTime(int hourOrMin) {
        return hourOrMin < 10 ? "0" + hourOrMin : "" + hourOrMin;
    }

    private void setAlarmDay(int year, int monthOfYear, int dayOfMonth) {
        this.alarmYear = year;
        this.alarmMonth = monthOfYear;
        this.alarmDay = dayOfMonth;
    }

    private void setAlarmTime(int hour, int minute) {
        this.alarmHour = hour;
        this.alarmMinute = minute;
    }

    /**
     * Besides answering whether save is allowed, this rebuilds eventDate from the alarm fields,
     * refreshes date to now, and sets label colours and save button text. It returns true when
     * text is present and either the toggle is off or the alarm moment from AlarmInfo.getAlarmTime
     * is after now. Otherwise it returns false, marking nothing for empty text, the remind-time
     * label when the event itself is still ahead, and the date and time when the event has passed.
     */
    private boolean setSaveButtonEnableStatus() {
        boolean enabled = true;
        try {
            eventDate = TimeUtil.toDate(alarmYear, alarmMonth, alarmDay);
            eventDate = TimeUtil.toTime(eventDate, alarmHour, alarmMinute, 0);
            date = new Date(System.currentTimeMillis());
            // An inactive reminder gets no alarm, so only the text matters here.
            if (!needActive
                    && StringUtil.notNullOrEmpty(contentEditText.getText().toString())) {
                remindTimeTextView.setTextColor(getResources().getColor(R.color.main_text));
                dateTextView.setTextColor(getResources().getColor(R.color.main_text));
                timeTextView.setTextColor(getResources().getColor(R.color.main_text));
                saveButton.setText(R.string.save);
                return enabled;
            }
            // Example with text present, toggle on, now 09:50 and event 10:00: an alarm moment of
            // 09:55 passes here; one of 09:30 fails, and since the event is still ahead the
            // remind-time label turns red below.
            if (AlarmInfo.getAlarmTime(eventDate.getTime(),
                    remindTimeTextView.getText().toString()) > date.getTime()
                    && StringUtil.notNullOrEmpty(contentEditText
                            .getText().toString())) {

                remindTimeTextView.setTextColor(getResources().getColor(R.color.main_text));
                dateTextView.setTextColor(getResources().getColor(R.color.main_text));
                timeTextView.setTextColor(getResources().getColor(R.color.main_text));
                saveButton.setText(R.string.save);
                return enabled;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (!StringUtil.notNullOrEmpty(contentEditText.getText().toString())) {
            saveButton.setText(R.string.save);
            dateTextView.setTextColor(getResources().getColor(R.color.main_text));
            timeTextView.setTextColor(getResources().getColor(R.color.main_text));
            remindTimeTextView.setTextColor(getResources().getColor(R.color.main_text));
            enabled = false;
        } else if (eventDate.getTime() > date.getTime()) {
            remindTimeTextView.setTextColor(getResources().getColor(R.color.high_light_red));
            saveButton.setText(R.string.error_remind_time);
            dateTextView.setTextColor(getResources().getColor(R.color.main_text));
            timeTextView.setTextColor(getResources().getColor(R.color.main_text));
            enabled = false;
        } else {
            saveButton.setText(R.string.error_remind_time);
            dateTextView.setTextColor(getResources().getColor(R.color.high_light_red));
            timeTextView.setTextColor(getResources().getColor(R.color.high_light_red));
            remindTimeTextView.setTextColor(getResources().getColor(R.color.main_text));
            enabled = false;
        }
        return enabled;

    }

    /**
     * Up navigation closes without saving; the item is still passed on to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                finish();
                break;

        }
        return super.onOptionsItemSelected(item);
    }

}
