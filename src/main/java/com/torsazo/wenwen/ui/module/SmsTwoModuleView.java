/*
 * Shows a "send an SMS to a contact" answer card. constructLayout takes a search key, a name and
 * the message text from the first answer item and starts SearchContacts, which reads the phone
 * rows from the contacts provider on a background thread and keeps the ones that search and
 * contains match. onPostExecute then picks a layout by match count. One match opens an
 * edit-and-send panel whose 3-second countdown sends the text unless the user edits, cancels or
 * sends first. Several matches list rows with SMS and call actions, and no match copies the text
 * to the clipboard. The countdown runs on a Timer thread and posts START_REFRESH and STOP_REFRESH
 * to handler, which updates the bar and sends; cancelSendMessage stops both.
 */
package com.torsazo.wenwen.ui.module;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.SmsManager;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torsazo.cmww2.R;
import com.torsazo.streaming.util.LogUtil;
import com.torsazo.wenwen.core.entity.be.AnswerItem;
import com.torsazo.wenwen.core.entity.contacts.Contact;
import com.torsazo.wenwen.core.pinyin.PinyinHelper;
import com.torsazo.wenwen.core.pinyin.UnicodeGBK2Alpha;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class SmsTwoModuleView extends AbstractModuleView implements View.OnClickListener
{
	/**
	 * Returned by getType to identify this card kind.
	 */
	private static final String TYPE = "sms_two";
	
	private static final String TAG = "SmsTwoModuleView";
	// 进度条：完成一次刷新,更新一次progressbar
	protected static final int START_REFRESH = 1;
	// 进度条结束后的动作
	protected static final int STOP_REFRESH = 0;
	/**
	 * Shows the tap-to-edit hint first, then "已发送" after each send; ALREADY_SEND hides it three
	 * seconds later.
	 */
	private TextView message_already_textview;
	/**
	 * Made visible once a send has happened, so the user can send the edit box text again.
	 */
	private TextView send_more_message_textview;
	protected static final int FAIL_REFRESH = 2;
	// 已发送
	private static final int ALREADY_SEND = 3;
	
	// 用来做拼音搜索
	private static HanyuPinyinOutputFormat spellFormat = new HanyuPinyinOutputFormat();
	
	/**
	 * Stubs for three layouts: several contacts, a single contact, and the cancel details. A
	 * ViewStub can be inflated only once.
	 */
	private ViewStub viewstub_call_container,viewstub_sms_one_container,viewstub_cancel_container;
	private LinearLayout calls_container;
	// 多个联系人时，页面控件
	private TextView call_title_textview;
	/**
	 * Message text from content index 2. The auto-send, the SMS intents and the clipboard copy use
	 * it, while the send buttons use the edit box text.
	 */
	private String smsContent;
	private RelativeLayout relaLayout;
	private TextView sms_cancel_textview;
	private LinearLayout sms_control_layout;
	/**
	 * task and timer are created only in the single-contact branch, and cancelSendMessage uses
	 * them, so it may run only after that branch.
	 */
	private TimerTask task;
	private Timer timer;
	private EditText message_container_edittext;
	private ProgressBar progressbar_view;
	/**
	 * Number of the single matched contact, read by handler when the countdown ends.
	 */
	private String number;
	/**
	 * Search key from content index 0, passed to SearchContacts.
	 */
	private String pinyinStr;
	/**
	 * Name from content index 1, shown only in the no-match message.
	 */
	private String name;

	@Override
	protected void constructLayout(RelativeLayout layout)
	{
		// Kept so the async callback can look up views that the stubs inflate later.
		relaLayout = layout;
		viewstub_call_container = (ViewStub) layout.findViewById(R.id.viewstub_call_container);
		viewstub_sms_one_container = (ViewStub) layout.findViewById(R.id.viewstub_sms_one_container);
		viewstub_cancel_container = (ViewStub) layout.findViewById(R.id.viewstub_cancel_container);
		
		// spellFormat is static and shared by contains. These settings give lowercase pinyin
		// without tones, with ü written as v, and they are applied before the task below starts,
		// so its search uses them.
		spellFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		spellFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		spellFormat.setVCharType(HanyuPinyinVCharType.WITH_V);
		
		// 传过来的返回值中取出解析好的拼音和短信内容
		final AnswerItem contactsAnswer = answer.body.get(0);
		// Assumes the first answer item has at least three content entries in the order key, name,
		// text.
		pinyinStr = contactsAnswer.content.get(0);
		smsContent = contactsAnswer.content.get(2);
		name = contactsAnswer.content.get(1);

		// The query runs off the UI thread, and the result arrives in onPostExecute on the UI
		// thread.
		new SearchContacts().execute(pinyinStr);
	}

	@Override
	protected RelativeLayout.LayoutParams getBaseLayoutParams()
	{
		// Full width, height wrapped to content.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		return params;
	}
	
	@Override
	protected int getBaseReletiveLayoutRes()
	{
		return R.layout.answer_item_sms_two;
	}

	@Override
	public String getType()
	{
		return TYPE;
	}
	
	/**
	 * Loads every phone row, filters the rows by the key and builds one of three UI variants from
	 * the result.
	 */
	class SearchContacts extends AsyncTask<String, Void, ArrayList<Contact>>
	{
		/**
		 * First holds every phone row, then is replaced by the filtered list. There is one Contact
		 * per stored number, so a person with two numbers gives two entries.
		 */
		private ArrayList<Contact> contacts;
		private LinearLayout sms_cancel_layout;

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
		}

		@Override
		protected ArrayList<Contact> doInBackground(String... params)
		{
			// This URI returns one row per stored phone number, with the display name joined in.
			Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
			ContentResolver resolver = activity.getContentResolver();

			// 查询
			Cursor cursor = resolver.query(uri, null, null, null, null);

			// 联系人的集合
			contacts = new ArrayList<Contact>();
			// 对其进行遍历查询
			if (cursor != null && cursor.getCount() > 0)
			{
				cursor.moveToFirst();
				for (int i = 0; i < cursor.getCount(); i++)
				{
					cursor.moveToPosition(i);

					// 联系人的姓名
					String contactName = cursor.getString(cursor.getColumnIndex(Phone.DISPLAY_NAME)).replaceAll(" ", "");
					// TYPE holds a Phone.TYPE_* constant that is later mapped to a label.
					int phone_type = cursor.getInt(cursor.getColumnIndex(Phone.TYPE));
					// 联系人的号码
					String phoneNumber = cursor.getString(cursor.getColumnIndex(Phone.NUMBER));

					Contact contact = new Contact();
					contact.setName(contactName);
					contact.setNumber(phoneNumber);
					contact.setPhone_type(phone_type);

					contacts.add(contact);
				}
				// Filtering runs only when rows exist. A null or empty cursor returns the empty
				// list, which leads to the no-match branch.
				contacts = search(params[0], contacts);
			}
			// Closed after the loop whether or not it had rows.
			if (cursor != null)
			{
				cursor.close();
			}

			return contacts;
		}

		@Override
		@SuppressLint("NewApi")
		protected void onPostExecute(ArrayList<Contact> result)
		{
			super.onPostExecute(result);

			// result is never null here, because doInBackground always returns a list.
			if (result.size() > 0)
			{
				switch (result.size())
				{
					// Exactly one match gives the edit-and-send panel with the countdown.
					case 1:
						// 只有一个联系人时操作发信息
						viewstub_sms_one_container.inflate();
						
						sms_control_layout = (LinearLayout) relaLayout.findViewById(R.id.sms_control_layout);
						final TextView message_receiver_textview = (TextView) relaLayout.findViewById(R.id.message_receiver_textview);
						message_container_edittext = (EditText) relaLayout.findViewById(R.id.message_container_edittext);
						message_already_textview = (TextView) relaLayout.findViewById(R.id.message_already_textview);
						send_more_message_textview = (TextView) relaLayout.findViewById(R.id.send_more_message_textview);
						sms_cancel_layout = (LinearLayout) relaLayout.findViewById(R.id.sms_cancel_layout);
						

						progressbar_view = (ProgressBar) relaLayout.findViewById(R.id.progressbar_view);
						progressbar_view.setVisibility(View.VISIBLE);
						// FULLTIME is 3000 ms, matching the tick arithmetic in the task below.
						progressbar_view.setMax(FULLTIME);

						sms_cancel_textview = (TextView) relaLayout.findViewById(R.id.sms_cancel_textview);

						final TextView sms_send_textview = (TextView) relaLayout.findViewById(R.id.sms_send_textview);

						final Contact contact = result.get(0);
						number = contact.getNumber();

						message_receiver_textview.setText(contact.getName());
						message_container_edittext.setText(smsContent);

						// 默认显示:点击编辑短信内容
						message_already_textview.setText("点击编辑短信内容");

						// Runs every 100 ms on the Timer thread. REALLEFTTIME starts at 3000 and
						// drops by 100 on each of the first 29 ticks to 100. Each of those ticks
						// posts START_REFRESH, so progress reaches 2900. The 30th tick sees 100
						// and posts STOP_REFRESH, which arrives about 3 s after the start. It then
						// stops the timer, so STOP_REFRESH is posted once.
						task = new TimerTask()
						{

							@Override
							public void run()
							{

								Message msg = Message.obtain();

								if (REALLEFTTIME > 100)
								{

									REALLEFTTIME -= 100;
									msg.what = START_REFRESH;
									
									// Messages are handled on handler's thread, so the progress
									// bar is never touched from the Timer thread.
									handler.sendMessageDelayed(msg, 100);
								} else
								{
									// 应该结束后发送一个message,自动发送短信
									msg.what = STOP_REFRESH;
									handler.sendMessageDelayed(msg, 100);
									// 结束刷新,防止进行无用操作
									
									timer.cancel();
									task.cancel();

								}
							}
						};

						timer = new Timer();

						// First tick at once, then one every 100 ms.
						timer.scheduleAtFixedRate(task, 0, 100);

						// 继续发送
						send_more_message_textview.setOnClickListener(new View.OnClickListener()
										{
											@Override
											public void onClick(View v)
											{
												// Sends the current text of the edit box, like the
												// send button; the auto-send uses smsContent.
												sendMsg(number,message_container_edittext.getText().toString());
											}
										});
						

						// Tapping the hint stops the countdown so nothing is sent automatically,
						// then opens the keyboard on the text.
						message_already_textview.setOnClickListener(new View.OnClickListener()
										{
											@Override
											public void onClick(View v)
											{
												cancelSendMessage();
												
												message_already_textview.setVisibility(View.GONE);

												// 使编辑框获得焦点
												getEditTextFocus();
											}
										});
						
						
						// Gaining focus by any means, such as a tap in the box, also stops the
						// countdown. Repeat calls to cancelSendMessage are harmless because
						// Timer.cancel and TimerTask.cancel may be called again.
						message_container_edittext.setOnFocusChangeListener(new View.OnFocusChangeListener()
										{
											@Override
											public void onFocusChange(View v, boolean hasFocus)
											{
												if (hasFocus)
												{
													cancelSendMessage();
													
													message_already_textview.setVisibility(View.GONE);

													// 使编辑框获得焦点
													getEditTextFocus();
												}
											}
										});

						// 取消发送时进行操作
						sms_cancel_textview.setOnClickListener(new View.OnClickListener()
										{
											@Override
											public void onClick(View v)
											{
												// 取消进度条
												cancelSendMessage();

												// After inflation, ViewStub.setVisibility applies to
												// the inflated panel, so this hides the send UI.
												viewstub_sms_one_container.setVisibility(View.GONE);
												sms_cancel_layout.setVisibility(View.VISIBLE);

												viewstub_cancel_container.inflate();

												// These views exist only after the inflate above, so
												// they are looked up from relaLayout here.
												TextView sms_name_textview = (TextView) relaLayout.findViewById(R.id.sms_name_textview);
												TextView sms_num_textview = (TextView) relaLayout.findViewById(R.id.sms_num_textview);
												ImageView sms_sms_imageview = (ImageView) relaLayout.findViewById(R.id.sms_sms_imageview);
												ImageView sms_call_imageview = (ImageView) relaLayout.findViewById(R.id.sms_call_imageview);
												TextView sms_sms_textview = (TextView) relaLayout.findViewById(R.id.sms_sms_textview);
												TextView sms_call_textview = (TextView) relaLayout.findViewById(R.id.sms_call_textview);

												TextView sms_type_textview = (TextView) relaLayout.findViewById(R.id.sms_type_textview);

												// The SMS actions hand smsContent to the messaging
												// app rather than sending directly; the user
												// confirms there.
												sms_sms_imageview.setOnClickListener(new View.OnClickListener()
																{
																	@Override
																	public void onClick(View v)
																	{
																		sendIntentMsg(contact.getNumber(), smsContent);
																	}
																});
												
												sms_sms_textview.setOnClickListener(new View.OnClickListener()
																{
																	@Override
																	public void onClick(View v)
																	{
																		sendIntentMsg(contact.getNumber(), smsContent);
																	}
																});

												sms_call_imageview.setOnClickListener(new View.OnClickListener()
																{
																	@SuppressLint("NewApi")
																	@Override
																	public void onClick(View v)
																	{
																		call(contact.getNumber());
																	}
																});
												
												sms_call_textview.setOnClickListener(new View.OnClickListener()
																{
																	@SuppressLint("NewApi")
																	@Override
																	public void onClick(View v)
																	{
																		call(contact.getNumber());
																	}
																});

												sms_name_textview.setText(contact.getName());
												// Spaces are removed for display only; the call and
												// SMS actions use the raw number.
												sms_num_textview.setText(contact.getNumber().replaceAll(" ", "").trim());

												// TYPE_CUSTOM and TYPE_MOBILE both show "手机", and
												// any unlisted type falls to "电话". createItemView
												// uses the same mapping.
												switch (contact.getPhone_type())
												{
													case Phone.TYPE_CUSTOM:
														sms_type_textview.setText("手机");
														break;

													case Phone.TYPE_HOME:
														sms_type_textview.setText("固话");
														break;

													case Phone.TYPE_WORK:
														sms_type_textview.setText("办公");
														break;

													case Phone.TYPE_FAX_WORK:
														sms_type_textview.setText("工作传真");
														break;

													case Phone.TYPE_FAX_HOME:
														sms_type_textview.setText("家用传真");
														break;

													case Phone.TYPE_PAGER:
														sms_type_textview.setText("寻呼机");
														break;

													case Phone.TYPE_OTHER:
														sms_type_textview.setText("其他");
														break;

													case Phone.TYPE_MOBILE:
														sms_type_textview.setText("手机");
														break;
													default:
														sms_type_textview.setText("电话");
														break;
												}

											}
										});

						// 发送时进行操作
						sms_send_textview.setOnClickListener(new View.OnClickListener()
										{
											@Override
											public void onClick(View v)
											{
												// 取消进度条
												cancelSendMessage();

												// 点击发送时即发送短信 (the text as the user may have edited it)
												sendMsg(number,message_container_edittext.getText().toString());

												// After a manual send, the controls give way to the
												// send-again link, as in the STOP_REFRESH path.
												sms_control_layout.setVisibility(View.GONE);
												send_more_message_textview.setVisibility(View.VISIBLE);

											}
										});

						break;

					// Two or more matches.
					default:// 多个联系人时
						viewstub_call_container.inflate();

						call_title_textview = (TextView) relaLayout.findViewById(R.id.call_title_textview);
						calls_container = (LinearLayout) relaLayout.findViewById(R.id.calls_container);

						// isONE ends true only when every adjacent pair of names is equal, meaning
						// all rows share one name. For example, names A, A, B: pair 0 sets true,
						// pair 1 sets false and breaks, and the title becomes "找到3个相关联系人".
						boolean isONE = false;

						for (int i = 0; i < result.size() - 1; i++)
						{
							if (!result.get(i).getName().equals(result.get(i + 1).getName()))
							{
								isONE = false;
								break;
							} else
							{
								isONE = true;
							}

						}
						// 设置标题
						if (isONE)
						{
							call_title_textview.setText("为您找到" + result.get(0).getName() + "的电话");
						} else
						{
							call_title_textview.setText("找到" + result.size() + "个相关联系人");
						}

						for (int i = 0; i < result.size(); i++)
						{
							// Rows are added in result order, which is the provider's cursor
							// order.
							calls_container.addView(createItemView(result, i), i);
						}
						break;

				}
			}
			// 没有查找到联系人时,复制短信内容到剪切板
			else
			{
				// The no-match panel is part of the base layout, not a stub, so it is only made
				// visible.
				LinearLayout sms_nocontact_layout = (LinearLayout) relaLayout.findViewById(R.id.sms_nocontact_layout);
				TextView sms_nocontact_title = (TextView) relaLayout.findViewById(R.id.sms_nocontact_title);
				TextView sms_nocontact_list = (TextView) relaLayout.findViewById(R.id.sms_nocontact_list);

				sms_nocontact_layout.setVisibility(View.VISIBLE);
				sms_nocontact_title.setText("抱歉，没有找到" + name + "这个人，已将短信内容复制到剪贴板");
				// 查看联系人列表
				sms_nocontact_list.setOnClickListener(new View.OnClickListener()
								{ 
									@Override
									public void onClick(View v)
									{
										Intent intent = new Intent();
										// Opens the contacts app's people list by explicit
										// component name.
										intent.setClassName("com.android.contacts",
												"com.android.contacts.activities.PeopleActivity");
										activity.startActivity(intent);
									}
								});
				
				// Below API 11, only the text-only android.text.ClipboardManager exists. From 11
				// on, the text goes in as a ClipData.
				if (Build.VERSION.SDK_INT < 11) // 判断sdk版本是否支持剪贴板功能
				{
					ClipboardManager cmb = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
					cmb.setText(smsContent);
				} else
				{
					android.content.ClipboardManager cmb = (android.content.ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);

					// The label is null; only the plain text is used.
					android.content.ClipData clip = android.content.ClipData.newPlainText(null, smsContent);

					cmb.setPrimaryClip(clip);
					
				}

			}

		}
	}

	/**
	 * Focuses the edit box, opens the soft keyboard and moves the cursor after the last character,
	 * so typing appends to the prepared text.
	 */
	private void getEditTextFocus()
	{
		message_container_edittext.requestFocus();
		
		InputMethodManager imm = (InputMethodManager) message_container_edittext.getContext().getSystemService(  
                Context.INPUT_METHOD_SERVICE);  
		
		/*调出输入法*/
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        
		Editable editable = message_container_edittext.getText();  
        int len = editable.length();  
        message_container_edittext.setSelection(len);  
	}

	/**
	 * Resets and hides the bar, cancels the timer and task, and drops any queued START_REFRESH or
	 * STOP_REFRESH. Dropping them means a STOP_REFRESH posted just before cancelling cannot still
	 * send the message. A queued ALREADY_SEND is left in place.
	 */
	private void cancelSendMessage()
	{
		progressbar_view.setProgress(0);
		hideFooter();

		// 取消刷新,进行下一条目操作
		timer.cancel();
		task.cancel();
		handler.removeMessages(START_REFRESH);
		handler.removeMessages(STOP_REFRESH);

	}

	/**
	 * Builds one row for the multi-match list from search.get(i). The row is inflated with a null
	 * parent and attached by the caller's addView.
	 */
	private View createItemView(ArrayList<Contact> search, int i)
	{

		RelativeLayout callItem_relativelayout = (RelativeLayout) activity.getLayoutInflater().inflate(
						R.layout.voice_action_phone_item, null);
		// 设置各个控件的值
		TextView phone_name_textview = (TextView) callItem_relativelayout.findViewById(R.id.phone_name_textview);
		TextView phone_num_textview = (TextView) callItem_relativelayout.findViewById(R.id.phone_num_textview);
		TextView phone_type_textview = (TextView) callItem_relativelayout.findViewById(R.id.phone_type_textview);

		// 取出此发短信联系人的所有信息
		final Contact callItem_contact = search.get(i);

		ImageView phone_sms_imageview = (ImageView) callItem_relativelayout.findViewById(R.id.phone_sms_imageview);
		TextView phone_sms_textview = (TextView) callItem_relativelayout.findViewById(R.id.phone_sms_textview);
		ImageView phone_call_imageview = (ImageView) callItem_relativelayout.findViewById(R.id.phone_call_imageview);
		TextView phone_call_textview = (TextView) callItem_relativelayout.findViewById(R.id.phone_call_textview);

		// 发信息
		phone_sms_imageview.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Sends through the messaging app with smsContent prefilled; the user confirms
				// there.
				sendIntentMsg(callItem_contact.getNumber(), smsContent);
			}
		});
		// 打电话
		phone_call_imageview.setOnClickListener(new View.OnClickListener()
		{
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v)
			{
				call(callItem_contact.getNumber());
			}
		});
		
		// 发信息
		phone_sms_textview.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				sendIntentMsg(callItem_contact.getNumber(), smsContent);
			}
		});
		// 打电话
		phone_call_textview.setOnClickListener(new View.OnClickListener()
		{
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v)
			{
				call(callItem_contact.getNumber());
			}
		});

		phone_name_textview.setText(callItem_contact.getName());
		phone_num_textview.setText(callItem_contact.getNumber().replaceAll(" ", "").trim());

		switch (callItem_contact.getPhone_type())
		{
			case Phone.TYPE_CUSTOM:
				phone_type_textview.setText("手机");
				break;

			case Phone.TYPE_HOME:
				phone_type_textview.setText("固话");
				break;

			case Phone.TYPE_WORK:
				phone_type_textview.setText("办公");
				break;

			case Phone.TYPE_FAX_WORK:
				phone_type_textview.setText("工作传真");
				break;

			case (Phone.TYPE_FAX_HOME):
				phone_type_textview.setText("家用传真");
				break;

			case (Phone.TYPE_PAGER):
				phone_type_textview.setText("寻呼机");
				break;

			case Phone.TYPE_OTHER:
				phone_type_textview.setText("其他");
				break;

			case Phone.TYPE_MOBILE:
				phone_type_textview.setText("手机");
				break;
			default:
				phone_type_textview.setText("电话");
				break;
		}

		return callItem_relativelayout;
	}

	/**
	 * Returns a new list of the contacts for which contains is true, in input order; the input
	 * list is left unchanged.
	 */
	public static ArrayList<Contact> search(String pinyin, ArrayList<Contact> contactsList)
	{
		ArrayList<Contact> contacts = new ArrayList<Contact>();
		for (Contact contact : contactsList)
		{
			if (contains(contact, pinyin))
			{
				contacts.add(contact);
			}
		}
		return contacts;
	}

	/**
	 * 搜索的核心方法
	 */
	public static boolean contains(Contact contact, String keyword)
	{
		// Matching has two stages: for short keywords, a prefix match on the string from
		// UnicodeGBK2Alpha.getSimpleCharsOfString; then a substring match on the full spelling. An
		// empty name or keyword gives false.
		boolean isContain = false;
		if (TextUtils.isEmpty(contact.getName()) || TextUtils.isEmpty(keyword))
		{
			return false;
		}
		// 获取联系人姓名的简拼字符串
		String simpleSpell = UnicodeGBK2Alpha.getSimpleCharsOfString(contact.getName());

		// Keywords of six or more characters skip the prefix stage. For example, "zhangsan" (8)
		// goes straight to the full-spelling search, while "zs" (2) is first tried against the
		// start of the simple-spelling string.
		if (keyword.length() < 6)
		{
			// 先按联系人姓名的简拼字符串进行匹配
			Pattern firstLetterPattern = Pattern
					.compile("^" + keyword, Pattern.CASE_INSENSITIVE);
			Matcher firstLetterMatcher = firstLetterPattern.matcher(simpleSpell);
			isContain = firstLetterMatcher.find();
		}

		// 简拼不匹配时按全拼匹配
		if (!isContain)
		{
			// Compiled without an anchor, so find succeeds when the keyword occurs anywhere in the
			// full spelling, ignoring case. As in the prefix pattern, the keyword is taken as a
			// regular expression, not literal text.
			Pattern pattern = Pattern.compile(keyword, Pattern.CASE_INSENSITIVE);
			String fullSpell = "";

			try
			{
				// matches() requires the whole name to be ASCII letters, and such names are
				// compared as they are. Other names are converted with spellFormat and no
				// separator between syllables.
				if (contact.getName().matches("^[a-zA-Z]*"))
				{
					fullSpell = contact.getName();
				} else
				{
					fullSpell = PinyinHelper.toHanyuPinyinString(contact.getName(), spellFormat, "");
				}
			} catch (BadHanyuPinyinOutputFormatCombination e)
			{
				// If conversion fails, fullSpell stays empty and the match still runs on it.
				e.printStackTrace();
			}
			Matcher matcher = pattern.matcher(fullSpell);
			isContain = matcher.find();
		}
		return isContain;
	}

	/**
	 * Dials at once via ACTION_CALL, which needs the CALL_PHONE permission. Any exception from
	 * startActivity is shown as a short "无效电话号码" toast.
	 */
	private void call(String phone_num)
	{

		try
		{
			Intent intent = new Intent(Intent.ACTION_CALL);
			intent.setData(Uri.parse("tel:" + phone_num));
			activity.startActivity(intent);
		} catch (Exception e)
		{
			Toast.makeText(activity, "无效电话号码", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
	}

	//直接用短信授权发送短信
	private void sendMsg(String number, String messageText)
	{
		// divideMessage splits text longer than one SMS into parts, and each part is sent as its
		// own message with no sent or delivery callbacks. So "发送成功" means only that the parts were
		// handed to SmsManager.
		SmsManager smsManager = SmsManager.getDefault();
		List<String> divideMessages = smsManager.divideMessage(messageText);
		for (int i = 0; i < divideMessages.size(); i++)
		{
			String sms = divideMessages.get(i);
			smsManager.sendTextMessage(number, null, sms, null, null);
			LogUtil.i(TAG,sms);
		}
		
		// Shows "已发送" and queues ALREADY_SEND to hide it after 3000 ms.
		message_already_textview.setVisibility(View.VISIBLE);
		message_already_textview.setText("已发送");
		
		// 发送完成3秒后隐藏
		handler.sendEmptyMessageDelayed(ALREADY_SEND, 3000);
		
		Toast.makeText(activity, "发送成功", Toast.LENGTH_SHORT).show();

	}

	/**
	 * The no-argument constructor binds it to the Looper of the thread constructing this view, and
	 * that is where all its messages are handled.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case START_REFRESH:
					// Adds 100 per START_REFRESH toward FULLTIME; following the timer trace, it
					// ends at 2900.
					progress += 100;
					progressbar_view.setProgress(progress);
					break;

				case STOP_REFRESH:

					// The auto-send uses smsContent, not the edit box text, and is reached only if
					// nothing cancelled the countdown first.
					sendMsg(number,smsContent);

					// 隐藏发信息页面
					hideFooter();

					sms_control_layout.setVisibility(View.GONE);
					send_more_message_textview.setVisibility(View.VISIBLE);

					break;

				// Hides the status that sendMsg shows.
				case ALREADY_SEND:
					message_already_textview.setVisibility(View.GONE);
					break;

				default:
					break;
			}

			super.handleMessage(msg);

		}

	};

	/**
	 * Only the progress bar is hidden.
	 */
	private void hideFooter()
	{
		progressbar_view.setVisibility(View.GONE);

	}

	/**
	 * Empty; clicks are handled by the anonymous listeners above.
	 */
	@Override
	public void onClick(View v)
	{
	}
	
	/**
	 * Opens the default messaging app with ACTION_SENDTO and the text in sms_body, leaving the
	 * send to the user. The number goes both in the smsto: URI and in the "address" extra.
	 */
	private void sendIntentMsg(String phoneNumber,String message)
	{
		Uri uri = Uri.parse("smsto:" + phoneNumber);
        Intent sendIntent = new Intent(Intent.ACTION_SENDTO, uri);   
        sendIntent.putExtra("address", phoneNumber);  
        sendIntent.putExtra("sms_body", message);  
        activity.startActivity(sendIntent);
	}
	

	/**
	 * Remaining countdown in ms, decremented by the Timer task. cancelSendMessage resets neither
	 * this nor progress.
	 */
	private int REALLEFTTIME = 3000;
	// 进度条最大值
	private final int FULLTIME = 3000;
	/**
	 * Value set on the bar by each START_REFRESH.
	 */
	private int progress = 0;
	
	
}
