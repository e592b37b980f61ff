/*
 * Shows an editable one-off reminder built from an answer's body, lets the user pick a date, a
 * time and a remind-ahead option, and saves or cancels it as an item of the subscription task
 * named "public.remind". constructLayout parses the answer's time string and calls initView to
 * bind widgets and listeners. When the launching intent carries a serialized item, constructLayout
 * then overwrites the shown values from that item. The chosen moment lives in five alarm fields
 * that the pickers update, and after every change setSaveButtonEnableStatus rebuilds eventDate
 * from them and decides whether saving is allowed. Save and cancel both change task.items, set or
 * cancel the system alarm through AlarmUtil, publish a SUBSCRIPTION_MODIFY event and swap the
 * editor for a status panel.
 */
package com.torsazo.wenwen.ui.module;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import com.torsazo.cmww2.R;
import com.torsazo.streaming.util.LogUtil;
import com.torsazo.wenwen.core.util.StringUtil;
import com.torsazo.wenwen.core.entity.AlarmInfo;
import com.torsazo.wenwen.core.entity.be.AnswerItem;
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
import com.torsazo.wenwen.ui.subscription.RemindListActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ReminderOneModuleView extends AbstractModuleView {

    private static final String TAG = "ReminderOneModuleView";

    /**
     * Returned by getType as the key for this module kind.
     */
    private static final String TYPE = "reminder_one";

    /**
     * Target date and time parts, -1 until setAlarmDay and setAlarmTime run. alarmMonth is 1-based
     * because onDateSet adds 1 to the picker's 0-based month. setSaveButtonEnableStatus turns
     * these five values into eventDate.
     */
    private int alarmYear = -1;
    private int alarmMonth = -1;
    private int alarmDay = -1;
    private int alarmHour = -1;
    private int alarmMinute = -1;

    /**
     * True when the launching intent holds "reminderSubscriptionItem". Saving then replaces the
     * existing item in task.items, and saving with the toggle off cancels that item's alarm.
     */
    private boolean isEdit = false;
    /**
     * Mirrors the toggle through its listener and becomes subscriptionItem.active on save.
     */
    private boolean needActive = false; // 这里默认打开的提醒 暂时视为需要提醒

    private View remindTimeView; // 增加一个最大父控件的容器控件 以使得在设置提醒时间时隐藏父控件
    private View dividerView;

    // 提醒最外层的容器控件集
    private LinearLayout remind_linearlayout, reminder_status_linearlayout;

    //　提醒最外层的控件集
    private Button reminder_save_button, reminder_cancel_button;

    // 提醒内容的控件集
    private EditText reminder_content_edittext;
    private TextView reminder_date_textview, reminder_time_textview, remind_time_textview;
    private ToggleButton remind_togglebutton;

    // 提醒状态的控件集
    private TextView reminder_status_title_textview, reminder_status_all_textview, reminder_statu_content_textview;
    private TextView reminder_status_date_textview, reminder_status_time_textview;

    /**
     * reminderDate is parsed from the answer. date holds "now" and is refreshed by every
     * save-state check.
     */
    private Date reminderDate, date;
    private String content_string;
    private String detail_reminder_time_string;
    private SimpleDateFormat sdf;

    /**
     * The event moment last built by setSaveButtonEnableStatus from the alarm fields. The save
     * handler stores its milliseconds as the "time" param, so the value is current whenever the
     * save button is enabled.
     */
    private Date eventDate;

    /**
     * The item being edited or created. Save and cancel remove it from task.items with
     * List.remove(Object), so matching relies on SubscriptionItem equality.
     */
    private SubscriptionItem subscriptionItem;
    /**
     * The "public.remind" task from SubscriptionManager. Save and cancel modify its items list,
     * and triggerModifyEvent publishes it.
     */
    private SubscriptionTask task;

    @Override
    public String getType() {
        return TYPE;
    }

    // 构造提醒模板的布局
    @SuppressLint("SimpleDateFormat")
    @Override
    protected void constructLayout(RelativeLayout baseLayout) {

        // eventDate starts as now so it is non-null before the first save-state check. In the
        // answer body's first item, content index 1 carries the title and index 3 the time,
        // formatted yyyy-MM-dd HH:mm:ss.
        eventDate = new Date(System.currentTimeMillis());
        // 获取该answer中的body列表
        AnswerItem answerItem = answer.body.get(0);

        // 设置界面的显示值
        content_string = answerItem.content.get(1);
        detail_reminder_time_string = answerItem.content.get(3);

        sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // A time string that fails to parse is only logged, which leaves reminderDate unset when
        // initView reads it.
        try {
            reminderDate = sdf.parse(detail_reminder_time_string);
            LogUtil.i(TAG, reminderDate.toString());
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // initView must run after reminderDate and content_string are set, because it fills the
        // widgets and alarm fields from them.
        initView(baseLayout);

        // The loop keeps the last task named "public.remind". task stays null if no task matches.
        List<SubscriptionTask> tasks = SubscriptionManager.getInstance().getSubscription().tasks;
        for (SubscriptionTask task : tasks) {
            if (task.name.equals("public.remind")) {
                this.task = task;
            }
        }

        // 判断一下是通过什么入口进来的
        isEdit = activity.getIntent().hasExtra("reminderSubscriptionItem");
        // In edit mode, values from the stored item replace those just taken from the answer.
        if (isEdit) {
            reminder_cancel_button.setVisibility(View.VISIBLE);

            subscriptionItem = JSONUtil.objectFromJSONString(activity.getIntent().getStringExtra("reminderSubscriptionItem"), SubscriptionItem.class);

            // 将订阅项解析为提醒信息
            AlarmInfo alarmInfo = AlarmInfo.parseSubscriptionItemToAlarmInfo(subscriptionItem);

            reminder_content_edittext.setText(alarmInfo.title);
            reminder_content_edittext.setSelection(alarmInfo.title.length());

            // This local variable shadows the eventDate field. The field is rebuilt from the alarm
            // fields by the setSaveButtonEnableStatus call below.
            Date eventDate = new Date(alarmInfo.eventTime);
            reminder_date_textview.setText(TimeUtil.dateToStr(eventDate));
            reminder_time_textview.setText(TimeUtil.dateToStr(eventDate, "HH:mm"));

            // An empty stored remindTime keeps whatever text the layout already shows.
            if (StringUtil.notNullOrEmpty(alarmInfo.remindTime)) {
                remind_time_textview.setText(alarmInfo.remindTime);
            }

            setAlarmDay(TimeUtil.getYear(eventDate), TimeUtil.getMonth(eventDate), TimeUtil.getDay(eventDate));
            setAlarmTime((int)TimeUtil.getHours(eventDate), (int)TimeUtil.getMinutes(eventDate));
            reminder_save_button.setEnabled(setSaveButtonEnableStatus());
        } else {
            reminder_cancel_button.setVisibility(View.VISIBLE);
            // New mode starts from an empty item that the save handler fills with params.
            subscriptionItem = new SubscriptionItem();
            reminder_save_button.setEnabled(setSaveButtonEnableStatus());
        }

        // Checking the toggle calls the listener set in initView only when its state actually
        // changes. That listener then sets needActive to true, shows the remind-time row and
        // rechecks the save button.
        remind_togglebutton.setChecked(true);
    }

    /**
     * 初始化view
     */
    private void initView(RelativeLayout baseLayout) {

        // 提醒内容
        remind_linearlayout = (LinearLayout) baseLayout.findViewById(R.id.remind_linearlayout);
        // remindTimeView wraps the remind-ahead row, and the toggle hides it together with the
        // divider.
        remindTimeView = baseLayout.findViewById(R.id.remind_time);

        reminder_content_edittext = (EditText) baseLayout.findViewById(R.id.reminder_content_edittext);
        reminder_date_textview = (TextView) baseLayout.findViewById(R.id.reminder_date_textview);
        reminder_time_textview = (TextView) baseLayout.findViewById(R.id.reminder_time_textview);

        remind_togglebutton = (ToggleButton) baseLayout.findViewById(R.id.remind_togglebutton);
        remind_time_textview = (TextView) baseLayout.findViewById(R.id.remind_time_textview);

        reminder_save_button = (Button) baseLayout.findViewById(R.id.reminder_save_button);
        reminder_cancel_button = (Button) baseLayout.findViewById(R.id.reminder_cancel_button);

        dividerView = baseLayout.findViewById(R.id.divider_view);

        // 提醒状态
        initReminderStatusView(baseLayout);

        // Fills the editor from the answer and seeds the alarm fields, so the first save-state
        // check has a complete date.
        date = new Date(System.currentTimeMillis());
        reminder_content_edittext.setText(content_string);
        setAlarmDay(TimeUtil.getYear(reminderDate), TimeUtil.getMonth(reminderDate), TimeUtil.getDay(reminderDate));
        setAlarmTime((int)TimeUtil.getHours(reminderDate), (int)TimeUtil.getMinutes(reminderDate));
        // showDatePickerDialog later splits the date text on "-", and showTimePickerDialog splits
        // the time text on ":", so both texts must keep those separators.
        reminder_date_textview.setText(TimeUtil.dateToStr(reminderDate));
        reminder_time_textview.setText(TimeUtil.dateToStr(reminderDate, "HH:mm"));

        // 日期TextView的监听事件
        reminder_date_textview.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showDatePickerDialog();
            }
        });

        // 时间TextView的监听事件
        reminder_time_textview.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showTimePickerDialog();
            }
        });

        // 增加一个控制是否提醒的按钮
        remind_togglebutton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ViewUtil.setViewVisibility(remindTimeView, isChecked);
                ViewUtil.setViewVisibility(dividerView, isChecked);

                // needActive drives the first branch of setSaveButtonEnableStatus and becomes
                // subscriptionItem.active on save.
                needActive = isChecked;

                // 主动触发时间的checked状态
                reminder_save_button.setEnabled(setSaveButtonEnableStatus());
            }
        });

        // 保存按钮的监听事件
        reminder_save_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Every click appends three params to subscriptionItem.params: the trimmed title,
                // eventDate in milliseconds as text, and the raw remind-ahead label.
                ParamItem titleParamItem = new ParamItem("title",
                        reminder_content_edittext.getText().toString().trim());
                ParamItem timeParamItem = new ParamItem("time", eventDate.getTime() + "");
                ParamItem remindTimeParamItem = new ParamItem("remindTime", remind_time_textview.getText().toString());

                subscriptionItem.params.add(titleParamItem);
                subscriptionItem.params.add(timeParamItem);
                subscriptionItem.params.add(remindTimeParamItem);
                subscriptionItem.active = needActive;

                // In edit mode the stored item is removed first so the list does not hold it
                // twice. The match uses List.remove(Object), so it depends on SubscriptionItem
                // equality.
                if (isEdit) {
                    task.items.remove(subscriptionItem);
                }

                task.items.add(subscriptionItem);

                // 在确认其 需要提醒之后 才设置提醒时间
                if (subscriptionItem.active) {
                    AlarmUtil.setAlarmTime(activity, subscriptionItem);
                } else if (isEdit) {
                    // An edited item that is switched off has its earlier alarm cancelled. A new
                    // inactive item gets no alarm call at all.
                    AlarmUtil.cancelAlarmTime(activity, subscriptionItem);
                }

                // Publishes the updated task so that listeners can react before the status panel
                // is filled.
                triggerModifyEvent();

                // Copies the editor's values into the status panel, marked as set.
                reminder_status_date_textview.setText(reminder_date_textview.getText().toString().trim());
                reminder_status_time_textview.setText(reminder_time_textview.getText().toString().trim());
                reminder_status_date_textview.setTextColor(activity.getResources().getColor(R.color.middle_text));
                reminder_status_time_textview.setTextColor(activity.getResources().getColor(R.color.middle_text));
                reminder_status_title_textview.setText("提醒已设置");
                reminder_status_title_textview.setTextColor(activity.getResources().getColor(R.color.high_light_new_green));
                reminder_statu_content_textview.setText(reminder_content_edittext.getText().toString().trim());
                reminder_statu_content_textview.setTextColor(activity.getResources().getColor(R.color.main_text));

                goToStatus();
            }
        });

        // 提醒内容是否为空的检查
        TextWatcher contentTextWatcher = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Rechecks the save state on every text change, so clearing the title disables
                // saving at once.
                reminder_save_button.setEnabled(setSaveButtonEnableStatus());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };

        reminder_content_edittext.addTextChangedListener(contentTextWatcher);

        // 取消按钮的监听事件
        reminder_cancel_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Removes the item from the task in both new and edit mode.
                task.items.remove(subscriptionItem);

                // 只有在需要提醒的状态下 才取消提醒
                if (needActive || subscriptionItem.active) {
                    // Cancels the alarm when the toggle is currently on or the stored item is
                    // active.
                    AlarmUtil.cancelAlarmTime(activity, subscriptionItem);
                }

                triggerModifyEvent();

                reminder_status_date_textview.setText(reminder_date_textview.getText().toString().trim());
                reminder_status_time_textview.setText(reminder_time_textview.getText().toString().trim());
                // The status panel shows the cancelled state in muted colours.
                reminder_status_title_textview.setText("提醒已取消");
                reminder_status_title_textview.setTextColor(activity.getResources().getColor(R.color.main_text));
                reminder_statu_content_textview.setText(reminder_content_edittext.getText().toString().trim());
                reminder_status_date_textview.setTextColor(activity.getResources().getColor(R.color.normal_text));
                reminder_status_time_textview.setTextColor(activity.getResources().getColor(R.color.normal_text));
                reminder_statu_content_textview.setTextColor(activity.getResources().getColor(R.color.normal_text));

                goToStatus();
            }
        });

        // Tapping the remind-ahead row opens the option list.
        remindTimeView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showRemindTimeDialog();
            }
        });
    }

    /**
     * Swaps the editor for the status panel. No shown code switches back.
     */
    private void goToStatus() {
        remind_linearlayout.setVisibility(View.GONE);
        reminder_status_linearlayout.setVisibility(View.VISIBLE);
    }

    /**
     * Binds the status panel widgets, and its "all" entry opens RemindListActivity.
     */
    private void initReminderStatusView(RelativeLayout baseLayout) {

        reminder_status_linearlayout = (LinearLayout) baseLayout.findViewById(R.id.reminder_status_linearlayout);
        reminder_status_title_textview = (TextView) baseLayout.findViewById(R.id.reminder_status_title_textview);
        reminder_status_all_textview = (TextView) baseLayout.findViewById(R.id.reminder_status_all_textview);
        reminder_statu_content_textview = (TextView) baseLayout.findViewById(R.id.reminder_statu_content_textview);
        reminder_status_date_textview = (TextView) baseLayout.findViewById(R.id.reminder_status_date_textview);
        reminder_status_time_textview = (TextView) baseLayout.findViewById(R.id.reminder_status_time_textview);

        // 查看全部控件的跳转
        reminder_status_all_textview.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, RemindListActivity.class);
                activity.startActivity(intent);
            }
        });
    }

    // 显示提醒的时间
    private void showRemindTimeDialog() {
        // Offers the entries of R.array.remind_time. The chosen label goes into
        // remind_time_textview, where AlarmInfo.getAlarmTime later reads it and the save handler
        // stores it as "remindTime".
        AlertDialog setRemindTimeDialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.set_remind_time)
                .setItems(R.array.remind_time, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int whitch) {

                        String remindTimeStr = activity.getResources().getStringArray(R.array.remind_time)[whitch];
                        remind_time_textview.setText(remindTimeStr);

                        reminder_save_button.setEnabled(setSaveButtonEnableStatus());
                    }
                }).show();
    }

    // 发送订阅事件
    private void triggerModifyEvent() {
        // EventParam carries this view as the source and the task whose items changed.
        Event mEvent = new Event(Event.EventID.SUBSCRIPTION_MODIFY);
        EventParam eventParam = new EventParam(this, task);
        EventCenter.triggerEvent(mEvent, eventParam);
    }

    // 显示日期选择框的监听事件
    private void showDatePickerDialog() {

        // The current text gives the picker's start date. The month is shifted into the picker's
        // 0-based range, so a shown month 3 opens the picker at 2.
        String[] dateSplit = reminder_date_textview.getText().toString().split("-");

        DatePickerDialog dataPickerDialog = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {

            // 在日期选择框设置好时间后的监听事件
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // 月份的范围在0～11 所以需要做自增操作
                reminder_date_textview.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
                // Stores the 1-based month, which matches the displayed text.
                setAlarmDay(year, monthOfYear+1, dayOfMonth);

                // 主动触发时间的checked状态
                reminder_save_button.setEnabled(setSaveButtonEnableStatus());
            }

        }, Integer.valueOf(dateSplit[0]).intValue(), (Integer.valueOf(dateSplit[1]).intValue() - 1), Integer.valueOf(dateSplit[2]).intValue());
        dataPickerDialog.show();
    }

    // 显示time选择框的监听事件
    private void showTimePickerDialog() {

        // Seeds the 24-hour picker from the HH:mm text.
        String[] timeSplit = reminder_time_textview.getText().toString().split(":");
        TimePickerDialog timePickerDialog = new TimePickerDialog(activity, new TimePickerDialog.OnTimeSetListener() {

            // 在确认时间设置完成后的监听事件
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // formatTime pads each part to two digits, so hour 9 and minute 5 show as 09:05,
                // which keeps the text parseable by the next split.
                reminder_time_textview.setText(formatTime(hourOfDay)+":"+formatTime(minute));

                setAlarmTime(hourOfDay, minute);

                // 主动触发时间的checked状态
                reminder_save_button.setEnabled(setSaveButtonEnableStatus());
            }
        }, Integer.valueOf(timeSplit[0]).intValue(), Integer.valueOf(timeSplit[1]).intValue(), true);
        timePickerDialog.show();
    }

    // 设置保存按钮的显示状态,返回true时允许保存
    private boolean setSaveButtonEnableStatus() {

        // Decides whether saving is allowed and recolours widgets as a side effect. Saving is
        // enabled when the toggle is off and a title exists, or when the alarm moment from
        // AlarmInfo.getAlarmTime is after now and a title exists.
        boolean canSaveFlag = true;

        try {
            // Rebuilds eventDate from the alarm fields and refreshes now. If TimeUtil throws, the
            // checks below use the values left from the previous call.
            eventDate = TimeUtil.toDate(alarmYear, alarmMonth, alarmDay);
            eventDate = TimeUtil.toTime(eventDate, alarmHour, alarmMinute, 0);
            date = new Date(System.currentTimeMillis());

            // With the toggle off, only a non-empty title is needed and the time is not checked.
            if ((!needActive) && StringUtil.notNullOrEmpty(reminder_content_edittext.getText().toString())) {
                reminder_time_textview.setTextColor(activity.getResources().getColor(R.color.main_text));
                reminder_date_textview.setTextColor(activity.getResources().getColor(R.color.main_text));
                reminder_time_textview.setTextColor(activity.getResources().getColor(R.color.main_text));
                reminder_save_button.setText(R.string.save);

                return canSaveFlag;

            } else if (AlarmInfo.getAlarmTime(eventDate.getTime(), remind_time_textview.getText()
                    .toString()) > date.getTime() && StringUtil.notNullOrEmpty(reminder_content_edittext.getText().toString())) {
                remind_time_textview.setTextColor(activity.getResources().getColor(R.color.main_text));
                reminder_date_textview.setTextColor(activity.getResources().getColor(R.color.main_text));
                reminder_time_textview.setTextColor(activity.getResources().getColor(R.color.main_text));
                reminder_save_button.setText(R.string.save);

                return canSaveFlag;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Reached when saving is not allowed. An empty title disables the button without marking
        // any time red.
        if (!StringUtil.notNullOrEmpty(reminder_content_edittext.getText().toString())) {
            reminder_save_button.setText(R.string.save);
            reminder_date_textview.setTextColor(activity.getResources().getColor(R.color.main_text));
            reminder_time_textview.setTextColor(activity.getResources().getColor(R.color.main_text));
            remind_time_textview.setTextColor(activity.getResources().getColor(R.color.main_text));

            canSaveFlag = false;
        } else if (eventDate.getTime() > date.getTime()) {
            remind_time_textview.setTextColor(activity.getResources().getColor(R.color.high_light_red));
            reminder_save_button.setText(R.string.error_remind_time);
            reminder_date_textview.setTextColor(activity.getResources().getColor(R.color.main_text));
            reminder_time_textview.setTextColor(activity.getResources().getColor(R.color.main_text));

            canSaveFlag = false;
        } else {
            // The event itself is at or before now, so the date and time are marked red.
            reminder_save_button.setText(R.string.error_remind_time);
            reminder_date_textview.setTextColor(activity.getResources().getColor(R.color.high_light_red));
            reminder_time_textview.setTextColor(activity.getResources().getColor(R.color.high_light_red));
            remind_time_textview.setTextColor(activity.getResources().getColor(R.color.main_text));

            canSaveFlag = false;
        }

        return canSaveFlag;
    }

    /**
     * Pads one-digit values with a leading zero: 7 gives "07", while 15 gives "15".
     */
    private String formatTime(int hourOrMin) {
        if (hourOrMin < 10) {
            return "0" + hourOrMin;
        } else {
            return "" + hourOrMin;
        }
    }

    @Override
    protected int getBaseReletiveLayoutRes() {
        // Layout holding every id that initView and initReminderStatusView look up.
        return R.layout.answer_item_voiceaction_remind;
    }

    @Override
    protected RelativeLayout.LayoutParams getBaseLayoutParams() {
        // Full width, with height wrapping the content.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        return layoutParams;
    }

    // 设置目标闹钟的日期
    private void setAlarmDay(int year, int month, int day) {
        // Only stores the parts. setSaveButtonEnableStatus must be called afterwards for eventDate
        // to follow them.
        alarmYear = year;
        alarmMonth = month;
        alarmDay = day;
    }

    // 设置目标闹钟的时间
    private void setAlarmTime(int hour, int minute) {
        // Only stores the parts, like setAlarmDay, so a save-state check must follow.
        alarmHour = hour;
        alarmMinute = minute;
    }
}
