/*
 * Shows the contacts that match a spoken call request. The answer's first item gives a pinyin
 * keyword and a name, and an AsyncTask reads every phone row from the contacts provider off the UI
 * thread and keeps the rows whose name or pinyin matches. One match starts a three-second
 * countdown: a Timer thread posts progress and finally a call message to a Handler, and dial,
 * cancel or onDestroy stop it through closeTask. Several matches are listed with call and SMS
 * buttons. No match shows a prompt that opens the contacts app.
 */
package com.torsazo.wenwen.ui.module;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewStub;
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
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

@SuppressLint("HandlerLeak")
public class CallTwoModuleView extends AbstractModuleView implements
		OnClickListener {
	private static final String TAG = "CallTwoModuleView";
	private static final String TYPE = "call_two";
	private RelativeLayout relaLayout;
	private LinearLayout calls_container;
	private TextView call_title_textview;
	private LinearLayout call_cancel_layout;
	private ViewStub viewstub_call_container;
	private ViewStub viewstub_call_one_container;
	private ViewStub viewstub_cancel_container;
	private ProgressBar progressbar_view;
	private Contact contact;
	private String name;
	private String pinyinStr;

	/**
	 * task and timer exist only while the single-match countdown runs; closeTask cancels both and
	 * clears them to null.
	 */
	private TimerTask task;
	private Timer timer;
	/**
	 * Set in onDestroy so that a search finishing after the view is gone returns before it touches
	 * any view.
	 */
	private boolean destroyed = false;
	/**
	 * Number dialed when the countdown ends or dial is tapped; it is set only in the single-match
	 * case.
	 */
	private String numberMain;
	/**
	 * Countdown time left in milliseconds, reduced by 100 on each Timer tick; it starts at 3000 to
	 * match the progress bar maximum set in onPostExecute.
	 */
	private int REALLEFTTIME = 3000;
	/**
	 * Progress shown on the bar, raised by 100 each time the handler receives CALL_REFRESHING.
	 */
	private int progress = 0;
	protected static final int START_CALL = 0;
	protected static final int CALL_REFRESHING = 1;
	/**
	 * Created with no Looper argument, so it runs on the thread that constructs this view; the
	 * Timer thread posts here so that the progress bar and the call are handled on that thread
	 * rather than on the Timer's own.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case START_CALL:
				// START_CALL dials numberMain, then resets the bar and hides it.
				call(numberMain);
				progressbar_view.setProgress(0);
				progressbar_view.setVisibility(View.GONE);
				break;

			case CALL_REFRESHING:
				progress += 100;
				LogUtil.i(TAG, "progress:" + progress);
				progressbar_view.setProgress(progress);
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void constructLayout(RelativeLayout relativeLayout) {
		this.relaLayout = relativeLayout;
		viewstub_call_container = (ViewStub) relativeLayout
				.findViewById(R.id.viewstub_call_container);
		viewstub_call_one_container = (ViewStub) relativeLayout
				.findViewById(R.id.viewstub_call_one_container);
		viewstub_cancel_container = (ViewStub) relativeLayout
				.findViewById(R.id.viewstub_cancel_container);
		call_cancel_layout = (LinearLayout) relativeLayout
				.findViewById(R.id.call_cancel_layout);
		// spellFormat is static and shared, so these settings hold for every later contains call;
		// they are set before the search below starts and give lowercase pinyin without tone
		// marks, with v for ü.
		spellFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		spellFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		spellFormat.setVCharType(HanyuPinyinVCharType.WITH_V);
		// The first body item carries the search keyword at content index 0 and the spoken name at
		// index 1; the name is used only in the no-match message.
		AnswerItem answerItem = answer.body.get(0);
		pinyinStr = answerItem.content.get(0);
		name = answerItem.content.get(1);
		// The contact query runs in the background; onPostExecute then builds whichever view fits
		// the number of matches.
		SearchContacts task = new SearchContacts();
		task.execute(pinyinStr);
	}

	@Override
	protected int getBaseReletiveLayoutRes() {
		return R.layout.answer_item_voiceaction_phone;
	}

	@Override
	protected RelativeLayout.LayoutParams getBaseLayoutParams() {
		RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		return mLayoutParams;
	}

	/**
	 * 获取当前模块的名字
	 */
	@Override
	public String getType() {
		return TYPE;
	}

	class SearchContacts extends
			AsyncTask<String, Void, ArrayList<Contact>> {
		private ArrayList<Contact> contacts;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected ArrayList<Contact> doInBackground(String... params) {
			// Phone.CONTENT_URI yields one row per phone number, so a person with two numbers
			// becomes two Contact entries, and both can match.
			Uri uri = Phone.CONTENT_URI;
			ContentResolver resolver = activity.getContentResolver();
			final Cursor cursor = resolver.query(uri, null, null, null, null);
			// If the cursor is null or empty, this new empty list is returned, which leads to the
			// no-match view.
			contacts = new ArrayList<Contact>();
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					for (int i = 0; i < cursor.getCount(); i++) {
						cursor.moveToPosition(i);
						// Spaces are stripped before matching, so a stored name "张 三" is searched
						// as "张三".
						String name = cursor.getString(cursor
								.getColumnIndex(Phone.DISPLAY_NAME))
								.replaceAll(" ", "");
						int phone_type = cursor.getInt(cursor
								.getColumnIndex(Phone.TYPE));
						String number = cursor.getString(cursor
								.getColumnIndex(Phone.NUMBER));
						Contact contact = new Contact();
						contact.setName(name);
						contact.setNumber(number);
						contact.setPhone_type(phone_type);
						contacts.add(contact);
					}
					contacts = search(params[0], contacts);
				}
				cursor.close();
			}
			return contacts;
		}

		@Override
		protected void onPostExecute(ArrayList<Contact> result) {
			super.onPostExecute(result);
			// The view may have been destroyed while the query ran; stop before touching its
			// layout.
			if (destroyed) {
				return;
			}
			if (result.size() > 0) {
				switch (result.size()) {
				case 1:
					final TextView call_one_name_textview;
					final TextView call_one_num_textview;
					final TextView call_one_dial_textview;
					TextView call_one_cancel_textview;
					viewstub_call_one_container.inflate();
					call_one_name_textview = (TextView) relaLayout
							.findViewById(R.id.call_one_name_textview);
					call_one_num_textview = (TextView) relaLayout
							.findViewById(R.id.call_one_num_textview);
					call_one_dial_textview = (TextView) relaLayout
							.findViewById(R.id.call_one_dial_textview);
					call_one_cancel_textview = (TextView) relaLayout
							.findViewById(R.id.call_one_cancel_textview);
					progressbar_view = (ProgressBar) relaLayout
							.findViewById(R.id.progressbar_view);
					// A maximum of 3000 matches the starting REALLEFTTIME, so each 100 ms step
					// fills one thirtieth of the bar.
					progressbar_view.setMax(3000);
					contact = result.get(0);
					numberMain = contact.getNumber();
					call_one_name_textview.setText(contact.getName());
					call_one_num_textview.setText(contact.getNumber()
							.replaceAll(" ", "").trim());
					// Runs every 100 ms from time 0 on the Timer thread. Starting from 3000, the
					// first 29 ticks each take 100 off (3000 down to 100) and post
					// CALL_REFRESHING. The 30th tick, at about 2900 ms, finds 100 left, stops the
					// timer and posts START_CALL 100 ms later, so the call is placed about three
					// seconds after the match is shown.
					task = new TimerTask() {
						public void run() {
							Message message = Message.obtain();
							if (REALLEFTTIME > 100) {
								REALLEFTTIME -= 100;
								message.what = CALL_REFRESHING;
								handler.sendMessageDelayed(message, 100);
							} else {
								// closeTask removes queued messages, so it runs before START_CALL
								// is sent; otherwise that message would be removed as well.
								closeTask();
								message.what = START_CALL;
								handler.sendMessageDelayed(message, 100);
							}
						}
					};
					timer = new Timer();
					timer.schedule(task, 0, 100);
					call_one_dial_textview.setOnClickListener(CallTwoModuleView.this);
					call_one_cancel_textview.setOnClickListener(CallTwoModuleView.this);
					break;
				default:
					viewstub_call_container.inflate();
					call_title_textview = (TextView) relaLayout
							.findViewById(R.id.call_title_textview);
					calls_container = (LinearLayout) relaLayout
							.findViewById(R.id.calls_container);
					// isONE ends true only if every neighbouring pair of names is equal, meaning
					// all matches are numbers of one person; the first pair that differs breaks
					// out. For names A, A, B the second pair differs, so the title reads
					// 找到3个相关联系人.
					boolean isONE = false;
					for (int i = 0; i < result.size() - 1; i++) {
						if (result.get(i).getName()
								.equals(result.get(i + 1).getName())) {
							isONE = true;
						} else {
							isONE = false;
							break;
						}
					}
					if (isONE) {
						call_title_textview.setText("为您找到"
								+ result.get(0).getName() + "的电话");
					} else {
						call_title_textview.setText("找到" + result.size()
								+ "个相关联系人");
					}
					// Each match gets its own row, added at its index so that the rows keep the
					// search order.
					for (int i = 0; i < result.size(); i++) {
						calls_container.addView(createItemView(result, i), i);
					}
					break;
				}
			} else {
				LinearLayout call_nocontact_layout;
				TextView call_nocontact_title;
				TextView call_nocontact_list;
				call_nocontact_layout = (LinearLayout) relaLayout
						.findViewById(R.id.call_nocontact_layout);
				call_nocontact_title = (TextView) relaLayout
						.findViewById(R.id.call_nocontact_title);
				call_nocontact_list = (TextView) relaLayout
						.findViewById(R.id.call_nocontact_list);
				// The prompt uses the spoken name from the answer, not the keyword; its list link
				// opens the system contacts app by explicit class name.
				call_nocontact_layout.setVisibility(View.VISIBLE);
				call_nocontact_title.setText("抱歉,没有找到" + name + "这个人");
				call_nocontact_list.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClassName("com.android.contacts",
								"com.android.contacts.activities.PeopleActivity");
						activity.startActivity(intent);
					}
				});
			}
		}
	}

	/**
	 * Shared by every instance and by the static contains method; its settings are applied in
	 * constructLayout.
	 */
	private static HanyuPinyinOutputFormat spellFormat = new HanyuPinyinOutputFormat();

	/**
	 * @param contact
	 *            联系人
	 * @param keyword
	 *            检索的关键字
	 * @return 如果联系人名或拼音和该关键字匹配，则返回true，否则返回false
	 */
	public static boolean contains(Contact contact, String keyword) {

		// A contact with no name, or an empty keyword, never matches.
		if (TextUtils.isEmpty(contact.getName()) || TextUtils.isEmpty(keyword))
			return false;

		boolean containsKeyword = false;
		// 获取联系人的拼音声母(首字母)
		String spellOfLastName = UnicodeGBK2Alpha.getSimpleCharsOfString(contact
				.getName());
		// 关键字较短时先按首字母搜索，若无，再按全拼搜索，均不区分大小写
		if (keyword.length() < 6) {
			// 搜索以keyword打头的首字母
			final Pattern patternLastNameSpellOfStartWith = Pattern.compile(
					"^" + keyword, Pattern.CASE_INSENSITIVE);
			// The keyword is compiled as a regular expression, so its characters keep their regex
			// meaning; anchored with ^, it must match from the first initial, so zs matches a name
			// whose initials start with zs.
			containsKeyword = patternLastNameSpellOfStartWith.matcher(
					spellOfLastName).find();
		}
		// Reached when the keyword has 6 or more characters or the initials did not match; this
		// time the keyword may match anywhere in the full spelling.
		if (!containsKeyword) {
			final Pattern patternWordStartWith = Pattern.compile(keyword,
					Pattern.CASE_INSENSITIVE);
			String spelling = "";
			try {
				// matches() tests the whole name, so only a name made entirely of ASCII letters
				// serves as its own spelling; any other name is converted to pinyin with
				// spellFormat and no separator between syllables.
				if (contact.getName().matches("^[a-zA-Z]*")) {
					spelling = contact.getName();
				} else {
					spelling = PinyinHelper.toHanyuPinyinString(
							contact.getName(), spellFormat, "");
				}
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				e.printStackTrace();
			}
			// If the conversion threw, spelling is still empty, and an ordinary keyword finds
			// nothing in it.
			containsKeyword = patternWordStartWith.matcher(spelling).find();
		}

		return containsKeyword;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// destroyed makes a pending search result return early, and closeTask stops the countdown
		// and removes any queued refresh or call.
		destroyed = true;
		closeTask();
	}

	/**
	 * 搜索联系人名或者拼音和搜索词匹配的联系人
	 * 
	 * @param keyword
	 *            搜索关键字
	 * @param allContacts
	 *            从数据库获取的所有联系人列表
	 * @return 返回匹配的联系人列表。
	 */
	public static ArrayList<Contact> search(String keyword,
			ArrayList<Contact> allContacts) {
		// A linear scan that keeps the input order; an empty list in gives an empty list out.
		final ArrayList<Contact> matches_list = new ArrayList<Contact>();

		for (final Contact contact : allContacts) {
			if (contains(contact, keyword))
				matches_list.add(contact);
		}
		return matches_list;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.call_one_cancel_textview:
			// Stops the countdown first so that no call is placed, then replaces the single-match
			// view with the cancel view, which offers call and SMS for the same contact.
			closeTask();
			viewstub_call_one_container.setVisibility(View.GONE);
			call_cancel_layout.setVisibility(View.VISIBLE);
			viewstub_cancel_container.inflate();
			TextView sms_name_textview;
			TextView sms_num_textview;
			ImageView sms_sms_imageview;
			ImageView sms_call_imageview;
			TextView sms_sms_textview;
			TextView sms_call_textview;
			TextView sms_type_textview;
			sms_name_textview = (TextView) relaLayout
					.findViewById(R.id.sms_name_textview);
			sms_num_textview = (TextView) relaLayout
					.findViewById(R.id.sms_num_textview);
			sms_sms_imageview = (ImageView) relaLayout
					.findViewById(R.id.sms_sms_imageview);
			sms_call_imageview = (ImageView) relaLayout
					.findViewById(R.id.sms_call_imageview);
			sms_sms_textview = (TextView) relaLayout
					.findViewById(R.id.sms_sms_textview);
			sms_call_textview = (TextView) relaLayout
					.findViewById(R.id.sms_call_textview);
			sms_type_textview = (TextView) relaLayout
					.findViewById(R.id.sms_type_textview);
			sms_sms_imageview.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					sendMsg(contact.getNumber());
				}
			});
			sms_sms_textview.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					sendMsg(contact.getNumber());
				}
			});
			sms_call_imageview.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					call(contact.getNumber());
				}
			});
			sms_call_textview.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					call(contact.getNumber());
				}
			});
			sms_name_textview.setText(contact.getName());
			sms_num_textview.setText(contact.getNumber().replaceAll(" ", "")
					.trim());
			// Maps the provider phone type to a label; any type not listed reads as 电话.
			switch (contact.getPhone_type()) {
			case Phone.TYPE_CUSTOM:
				sms_type_textview.setText("手机");
				break;
			case Phone.TYPE_HOME:
				sms_type_textview.setText("固话");
				break;
			case Phone.TYPE_MOBILE:
				sms_type_textview.setText("手机");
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
			default:
				sms_type_textview.setText("电话");
				break;
			}
			break;
		case R.id.call_one_dial_textview:
			// The same stop and reset as at the end of the countdown, but the call is dialed at
			// once instead of after the wait.
			closeTask();
			progressbar_view.setProgress(0);
			progressbar_view.setVisibility(View.GONE);
			call(numberMain);
		default:
			break;
		}

	}

	/**
	 * Any exception while starting the ACTION_CALL intent, such as no matching activity or a
	 * refused permission, is caught and shown as a 无效电话号码 toast.
	 */
	private void call(String num) {
		try {
			Intent intent = new Intent(Intent.ACTION_CALL);
			Uri data = Uri.parse("tel:" + num);
			intent.setData(data);
			activity.startActivity(intent);
		} catch (Exception e) {
			Toast.makeText(activity, "无效电话号码", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}

	}

	/**
	 * Opens the SMS composer through an smsto: URI and also passes the number as the address
	 * extra; exceptions from startActivity reach the caller.
	 */
	private void sendMsg(String phoneNumber) {
		Intent sendIntent = new Intent(Intent.ACTION_SENDTO,
				Uri.parse("smsto:" + phoneNumber));
		sendIntent.putExtra("address", phoneNumber);
		activity.startActivity(sendIntent);
	}

	/**
	 * Clearing timer and task to null means later calls only remove messages; removing queued
	 * messages cancels a refresh or call already posted but not yet handled.
	 */
	private void closeTask() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (task != null) {
			task.cancel();
			task = null;
		}
		handler.removeMessages(START_CALL);
		handler.removeMessages(CALL_REFRESHING);
	}

	/**
	 * Builds the list row for the contact at index i; the icon and the text of each action are
	 * both wired to that row's own number, held in a final local.
	 */
	private View createItemView(final ArrayList<Contact> result, final int i) {
		LayoutInflater inflater = activity.getLayoutInflater();
		RelativeLayout callItem_relativelayout = (RelativeLayout) inflater
				.inflate(R.layout.voice_action_phone_item, null);
		TextView phone_name_textview = (TextView) callItem_relativelayout
				.findViewById(R.id.phone_name_textview);
		TextView phone_num_textview = (TextView) callItem_relativelayout
				.findViewById(R.id.phone_num_textview);
		TextView phone_type_textview = (TextView) callItem_relativelayout
				.findViewById(R.id.phone_type_textview);
		final Contact callItem_contact = result.get(i);
		ImageView phone_sms_imageview = (ImageView) callItem_relativelayout
				.findViewById(R.id.phone_sms_imageview);
		TextView phone_sms_textview = (TextView) callItem_relativelayout
				.findViewById(R.id.phone_sms_textview);
		phone_sms_imageview.setVisibility(View.VISIBLE);
		phone_sms_textview.setVisibility(View.VISIBLE);
		ImageView phone_call_imageview = (ImageView) callItem_relativelayout
				.findViewById(R.id.phone_call_imageview);
		TextView phone_call_textview = (TextView) callItem_relativelayout
				.findViewById(R.id.phone_call_textview);
		phone_sms_imageview.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				sendMsg(callItem_contact.getNumber());
			}
		});
		phone_call_imageview.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				call(callItem_contact.getNumber());
			}
		});
		phone_sms_textview.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				sendMsg(callItem_contact.getNumber());
			}
		});
		phone_call_textview.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				call(callItem_contact.getNumber());
			}
		});

		phone_name_textview.setText(callItem_contact.getName());
		phone_num_textview.setText(callItem_contact.getNumber()
				.replaceAll(" ", "").trim());
		// Custom types and any type not listed read as 电话.
		switch (callItem_contact.getPhone_type()) {
		case Phone.TYPE_CUSTOM:
			phone_type_textview.setText("电话");
			break;
		case Phone.TYPE_HOME:
			phone_type_textview.setText("固话");
			break;
		case Phone.TYPE_MOBILE:
			phone_type_textview.setText("手机");
			break;
		case Phone.TYPE_WORK:
			phone_type_textview.setText("办公");
			break;
		case Phone.TYPE_FAX_WORK:
			phone_type_textview.setText("工作传真");
			break;
		case Phone.TYPE_FAX_HOME:
			phone_type_textview.setText("家用传真");
			break;
		case Phone.TYPE_PAGER:
			phone_type_textview.setText("寻呼机");
			break;
		case Phone.TYPE_OTHER:
			phone_type_textview.setText("其他");
			break;
		default:
			phone_type_textview.setText("电话");
			break;
		}
		return callItem_relativelayout;
	}
}
