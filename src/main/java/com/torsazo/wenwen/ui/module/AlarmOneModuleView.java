/*
 * Renders an alarm card from the first answer item. content[0] is the title, content[1] is a
 * "yyyy-MM-dd HH:mm:ss" timestamp shown only as hours and minutes, and content[2] is the body
 * text. The toggle button records its checked state in needActive.
 */
package com.torsazo.wenwen.ui.module;

import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.torsazo.cmww2.R;
import com.torsazo.streaming.util.LogUtil;
import com.torsazo.wenwen.core.entity.be.AnswerItem;
import com.torsazo.wenwen.core.util.TimeUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AlarmOneModuleView extends AbstractModuleView {
    private static final String TAG = "AlarmOneModuleView";
	private final static String TYPE="alarm_one";
	
	private ToggleButton bt_set_alarm;
	private boolean needActive=false;
	/**
	 * Parsed from content[1] each time the layout is built.
	 */
	private Date alarmDate;
	
	@Override
	public String getType() {
		return TYPE;
	}

	@Override
	protected void constructLayout(RelativeLayout relativeLayout) {
		
		TextView alarm_title_textview = (TextView) relativeLayout.findViewById(R.id.alarm_title_textview);
		TextView alarm_time_textview = (TextView) relativeLayout.findViewById(R.id.alarm_time_textview);
		TextView alarm_textview = (TextView) relativeLayout.findViewById(R.id.alarm_textview);
		bt_set_alarm = (ToggleButton) relativeLayout.findViewById(R.id.bt_set_alarm);

		AnswerItem answerItem = answer.body.get(0);
		String temdata = answerItem.content.get(1);
		// The pattern must match content[1] exactly. A time part of 07:30:00 is shown below as
		// 07:30.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			alarmDate = sdf.parse(temdata);
			LogUtil.i(TAG, alarmDate.toLocaleString()+"");
		} catch (ParseException e) {
			e.printStackTrace();
		}  
		alarm_title_textview.setText(answerItem.content.get(0));
		alarm_time_textview.setText(TimeUtil.dateToStr(alarmDate, "HH:mm"));
		alarm_textview.setText(answerItem.content.get(2));
		
		bt_set_alarm.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				
				// Stores the latest toggle state.
				needActive=isChecked;
			
			}
		});
	}
	
    

	@Override
	protected int getBaseReletiveLayoutRes() {
		return R.layout.answer_item_alarm_one;
	}

	@Override
	protected RelativeLayout.LayoutParams getBaseLayoutParams() {
		// The card fills the parent's width and sizes its height to its content.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT ,RelativeLayout.LayoutParams.WRAP_CONTENT);
		return layoutParams;
	}
	
	
}
