/*
 * Builds the list-style answer module. It picks a plain or expandable list from header.schema,
 * inflates it from a ViewStub and attaches two extra views before setting the adapter from
 * AnswerAdapterFactory: a header (query, result count, share button, optional map image and
 * optional sort spinner) and a footer holding the "more" link. Choosing a sort option merges that
 * option's params into header.params and sends a new request through HomeActivity. Lifecycle
 * callbacks are forwarded to the adapter held in the adapter field, which only the plain-list path
 * sets.
 */
package com.torsazo.wenwen.ui.module;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.torsazo.cmww2.R;
import com.torsazo.wenwen.core.util.StringUtil;
import com.torsazo.wenwen.core.entity.ImageViewInfo;
import com.torsazo.wenwen.core.entity.PoiPointList;
import com.torsazo.wenwen.core.entity.be.Header;
import com.torsazo.wenwen.core.entity.be.ParamItem;
import com.torsazo.wenwen.core.entity.be.PcItem;
import com.torsazo.wenwen.core.entity.be.PcItemOption;
import com.torsazo.wenwen.core.entity.be.PcRequest;
import com.torsazo.wenwen.core.entity.be.ShareOption;
import com.torsazo.wenwen.core.manager.DeviceManager;
import com.torsazo.wenwen.core.manager.ImageManager;
import com.torsazo.wenwen.core.manager.LogManager;
import com.torsazo.wenwen.core.manager.WeChatManager;
import com.torsazo.wenwen.core.net.RequestFactory;
import com.torsazo.wenwen.core.util.IntentUtil;
import com.torsazo.wenwen.core.util.JSONUtil;
import com.torsazo.wenwen.core.util.ViewUtil;
import com.torsazo.wenwen.ui.AnswerActivity;
import com.torsazo.wenwen.ui.HelpActivity;
import com.torsazo.wenwen.ui.HomeActivity;
import com.torsazo.wenwen.ui.NormalWebActivity;
import com.torsazo.wenwen.ui.adapter.AnswerAdapterFactory;
import com.torsazo.wenwen.ui.adapter.BaseAnswerAdapter;
import com.torsazo.wenwen.ui.adapter.BaseExpandableAnswerAdapter;
import com.torsazo.wenwen.ui.adapter.IMapViewAdapter;
import com.torsazo.wenwen.ui.share.SharePicActivity;
import com.tencent.mm.sdk.platformtools.Util;

import java.util.ArrayList;
import java.util.List;

public class ListModuleView extends AbstractModuleView {
	private View headView;
	private View footView;
	private TextView checkMoreTextView;
	/**
	 * Screenshot cached for screen sharing; it is reused on later taps until it is null or
	 * recycled.
	 */
	private Bitmap shareBitmap;
	/**
	 * Main-looper handler used for the delayed share-button re-enable and the delayed sort
	 * request.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * False until the spinner's first onItemSelected call, which a Spinner fires on its initial
	 * layout, so that first call does not send a sort request.
	 */
	private boolean initializedView = false;
	private BaseAnswerAdapter baseAnswerAdapter;
	/**
	 * Only initListView assigns this; in the expandable case it stays null and every lifecycle
	 * forward below does nothing.
	 */
	private IMapViewAdapter adapter;

	@Override
	protected void constructLayout(RelativeLayout relativeLayout) {
		initView(relativeLayout);
	}

	/**
	 * A schema other than "listview" or "expand_listview" inflates no list, and headView and
	 * footView stay null.
	 */
	private void initView(RelativeLayout relativeLayout) {
		if (answer.header.schema.equals("listview")) {
			initListView(relativeLayout);
		} else if (answer.header.schema.equals("expand_listview")) {
			initExpandListView(relativeLayout);
		}
	}

	/**
	 * Header and footer are added before setAdapter, which older ListView versions require.
	 * initListHeadView and initListFootView must run first so that headView and footView are not
	 * null here.
	 */
	private void initListView(RelativeLayout relativeLayout) {
		ViewStub lisViewStub = (ViewStub) relativeLayout
				.findViewById(R.id.listview_stub);
		View listView = lisViewStub.inflate();
		ListView answerListView = (ListView) listView
				.findViewById(R.id.answer_listview);
		answerListView.setVisibility(View.VISIBLE);
		baseAnswerAdapter = AnswerAdapterFactory
				.getInstance().createBaseAnswerAdapter(activity, answer, true,
						answerListView);
		this.adapter = baseAnswerAdapter;
		initListHeadView(baseAnswerAdapter.getPoiPointList());
		answerListView.addHeaderView(headView);
		initListFootView();
		answerListView.addFooterView(footView);
		answerListView.setAdapter(baseAnswerAdapter);
		answerListView.setFocusable(false);
	}

	/**
	 * Same order as initListView, but the expandable adapter is kept only in a local, so lifecycle
	 * events never reach it.
	 */
	private void initExpandListView(RelativeLayout relativeLayout) {
		ViewStub lisViewStub = (ViewStub) relativeLayout
				.findViewById(R.id.expandlistview_stub);
		View listView = lisViewStub.inflate();
		ExpandableListView expandableListView = (ExpandableListView) listView
				.findViewById(R.id.answer_expandablelistview);
		expandableListView.setVisibility(View.VISIBLE);
		BaseExpandableAnswerAdapter baseExpandableAnswerAdapter = AnswerAdapterFactory
				.getInstance().createBaseExpandableAnswerAdapter(activity,
						answer, true, expandableListView);
		initListHeadView(baseExpandableAnswerAdapter.getPoiPointList());
		expandableListView.addHeaderView(headView);
		initListFootView();
		expandableListView.addFooterView(footView);
		expandableListView.setAdapter(baseExpandableAnswerAdapter);
		expandableListView.setFocusable(false);
	}

	/**
	 * poiGeoPoints is captured for the map click, which serialises it to JSON as the "poi_list"
	 * extra of the map intent.
	 */
	private void initListHeadView(final PoiPointList poiGeoPoints) {
		if (this.answer.header.is_show_header == false) {
			headView = activity.getLayoutInflater().inflate(
					R.layout.empty_head, null);
		} else {
			headView = activity.getLayoutInflater().inflate(
					R.layout.answer_head, null);
			TextView searchQueryTextView = (TextView) headView
					.findViewById(R.id.search_query_textview);
			searchQueryTextView.setText(Html
					.fromHtml(answer.header.search_query));
			TextView resultNumber = (TextView) headView
					.findViewById(R.id.result_number_textview);
			View divider = headView.findViewById(R.id.divider_view);
			// A total of 0 hides the count line instead of showing a zero count.
			if (this.answer.header.page.total == 0) {
				ViewUtil.setViewVisibility(resultNumber, false);
			} else {
				resultNumber.setText(activity.getResources().getString(
						R.string.result_num, this.answer.header.page.total));
			}
			final ImageButton shareButton = (ImageButton) headView
					.findViewById(R.id.share_button);
			shareButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					LogManager.getInstance().logOneboxButton("header_share_button",activity.getLocalClassName(),answer.header.msg_id);
					shareLauncher(answer.header.share_option, answer.header.msg_id);
					// The button is disabled for 300 ms after a tap, so a quick double tap cannot
					// launch the share twice.
					shareButton.setEnabled(false);
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							shareButton.setEnabled(true);
						}
					}, 300);
				}
			});
			if (this.answer.header.map_option.has_header_map) {
				// The divider is hidden because the map image takes its place under the header
				// text.
				divider.setVisibility(View.GONE);
				ViewStub mapViewStub = (ViewStub) headView
						.findViewById(R.id.map_viewstub);
				View mapView = mapViewStub.inflate();
				ImageView mapImageView = (ImageView) mapView
						.findViewById(R.id.map_imageview);
				String imgUrl = "";
				// The size-specific URL is picked by screen width from content indexes 1 to 3. A
				// 480 px screen gives index 1, 720 px gives index 2 and 1080 px gives index 3. The
				// first map item's content must therefore have at least four entries.
				int width = DeviceManager.getInstance().getScreenWidth();
				if (width < 700) {
					imgUrl = this.answer.header.map_option.items.get(0).content
							.get(1);
				} else if (width < 900) {
					imgUrl = this.answer.header.map_option.items.get(0).content
							.get(2);
				} else {
					imgUrl = this.answer.header.map_option.items.get(0).content
							.get(3);
				}

				// Fall back to the generic image when no size-specific one exists
				if (!StringUtil.notNullOrEmpty(imgUrl)) {
					imgUrl = this.answer.header.map_option.items.get(0).img_url;
				}
				// If neither URL is usable, the image is hidden and has no click handler.
				if (StringUtil.notNullOrEmpty(imgUrl)) {
					// The ImageViewInfo tag records on the view which URL it shows.
					ImageViewInfo imageInfo = new ImageViewInfo(imgUrl, 0);
					mapImageView.setTag(imageInfo);
					ImageManager.getInstance().displayImage(imgUrl, activity,
							mapImageView);
					mapImageView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							LogManager.getInstance().logOneboxButton("header_map_button",activity.getLocalClassName(),answer.header.msg_id);
							Intent intent = IntentUtil
									.createDefault("torsazo://chumenwenwen/poi_map");
							intent.putExtra("poi_list",
									JSONUtil.toJSONString(poiGeoPoints));
							activity.startActivity(intent);
						}
					});
				} else {
					mapImageView.setVisibility(View.GONE);
				}
			} else if (this.answer.header.map_option.has_map_marker) {

			}
			Spinner sortSpinner = (Spinner) headView
					.findViewById(R.id.sort_spinner);
			final List<PcItemOption> itemOptions = this.answer.header.pc_option.options;
			PcItemOption sortItemOption = new PcItemOption();
			final List<String> items = new ArrayList<String>();
			// 排序是否可用
			if (isSortEnable(itemOptions)) {
				// When sorting is available the spinner takes the share button's place in the
				// header.
				shareButton.setVisibility(View.GONE);
				// If several enabled ranking_condition options exist, the last one wins.
				// isSortEnable has already ensured at least one exists, so the empty default is
				// always replaced.
				for (final PcItemOption itemOption : itemOptions) {
					if (itemOption.type.equals("ranking_condition")
							&& itemOption.is_enable) {
						sortItemOption = itemOption;
					}
				}
				for (PcItem pcItem : sortItemOption.pc_items) {
					items.add(pcItem.name);
				}
				final List<PcItem> sortPCItems = sortItemOption.pc_items;
				SpinnnerListAdapter adapter = new SpinnnerListAdapter(
						sortPCItems);
				sortSpinner.setAdapter(adapter);

				// The spinner starts on the first server-marked selected item; if none is marked
				// it stays at position 0.
				for (int i = 0; i < sortPCItems.size(); i++) {
					PcItem pcItem = sortPCItems.get(i);
					if (pcItem.is_selected) {
						sortSpinner.setSelection(i);
						break;
					}
				}
				// 添加Item选择监听器事件
				sortSpinner
						.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
							public void onItemSelected(
									AdapterView<?> adapterView, View view,
									final int position, long id) {
								// 根据不同的选中的项， 做相应的处理逻辑
								if (initializedView) {
									handler.postDelayed(new Runnable() {

										@Override
										public void run() {
											((HomeActivity) activity)
													.launchPcRequestToBe(
															creaeteSortPcRequest(sortPCItems
																	.get(position).params),
															false);
										}
									}, 200);
								} else {
									initializedView = true;
								}
							}

							public void onNothingSelected(
									AdapterView<?> adapterView) {
							}
						});

			} else {
				// For the "public.app" task the header is reduced to a larger query line only; for
				// other tasks only the spinner is hidden.
				if (this.answer.header.task.equals("public.app")) {
					View actionView = headView.findViewById(R.id.action_view);
					actionView.setVisibility(View.GONE);
					resultNumber.setVisibility(View.GONE);
					searchQueryTextView.setTextSize(18);
					divider.setVisibility(View.GONE);
				} else {
					sortSpinner.setVisibility(View.GONE);
				}
			}
		}

	}

	/**
	 * Works on answer.header.params itself, not a copy, so the header keeps the merged params
	 * afterwards. Each new item first removes an equal existing one and is then appended. For
	 * example, params [a, b] merged with [b, c] becomes [a, b, c], with b moved to the position
	 * after a.
	 */
	private PcRequest creaeteSortPcRequest(List<ParamItem> list) {
		List<ParamItem> items = this.answer.header.params;
		for (ParamItem item1 : list) {
			if (items.contains(item1)) {
				items.remove(item1);
			}
			items.add(item1);
		}

		PcRequest request = RequestFactory.createPcRequest(items,
				this.answer.header.task);
		return request;
	}

	/**
	 * Returns true at the first enabled "ranking_condition" option; an empty list gives false.
	 */
	private boolean isSortEnable(List<PcItemOption> itemOptions) {
		boolean sortEnable = false;
		// 排序是否可用
		for (final PcItemOption itemOption : itemOptions) {
			if (itemOption.type.equals("ranking_condition")
					&& itemOption.is_enable) {
				sortEnable = true;
				return sortEnable;
			}
		}
		return sortEnable;
	}

	/**
	 * Spinner adapter over the chosen sort option's items, showing each item's name.
	 */
	private class SpinnnerListAdapter extends BaseAdapter {
		List<PcItem> sortPcItems;

		public SpinnnerListAdapter(List<PcItem> sortPcItems) {
			this.sortPcItems = sortPcItems;
		}

		@Override
		public int getCount() {
			return sortPcItems.size();
		}

		@Override
		public Object getItem(int position) {
			return sortPcItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows reuse the TextView stored in their tag instead of looking it up again.
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = activity.getLayoutInflater().inflate(
						R.layout.wenwen_spinner_item, null);
				viewHolder.contentTextView = (TextView) convertView
						.findViewById(R.id.content_textview);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.contentTextView.setText(sortPcItems.get(position).name);
			// The highlight follows the server's is_selected flag, not the spinner's current
			// position, so it does not move when the user picks another item.
			if (sortPcItems.get(position).is_selected) {
				viewHolder.contentTextView.setTextColor(activity.getResources()
						.getColor(R.color.web_bar_progress));
			} else {
				viewHolder.contentTextView.setTextColor(activity.getResources()
						.getColor(R.color.white));
			}
			return convertView;
		}

		private class ViewHolder {
			private TextView contentTextView;
		}
	}

	/**
	 * The footer link is shown only when header.more.is_need is true.
	 */
	private void initListFootView() {
		footView = activity.getLayoutInflater().inflate(R.layout.answer_foot,
				null);
		checkMoreTextView = (TextView) footView
				.findViewById(R.id.check_more_textview);
		final Header header = this.answer.header;
		ViewUtil.setViewVisibility(checkMoreTextView, header.more.is_need);
		checkMoreTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Help answers take priority over more.action. An action other than "jump" or
				// "web" makes the click do nothing.
				if (header.type.equals("help_one")) {
					Intent intent = new Intent();
					intent.setClass(activity, HelpActivity.class);
					// Request code 8 is the code the activity receives back when HelpActivity
					// returns a result.
					activity.startActivityForResult(intent, 8);
				} else if (header.more.action.equals("jump")) {
					LogManager.getInstance().logOneboxButton("more_button",activity.getLocalClassName(),answer.header.msg_id);
					Intent intent = new Intent();
					intent.setClass(activity, AnswerActivity.class);
					// The full answer is serialised to JSON so AnswerActivity can rebuild it from
					// the "answerObj" extra.
					String answerString = JSONUtil.toJSONString(answer);
					intent.putExtra("answerObj", answerString);
					activity.startActivity(intent);
				} else if (header.more.action.equals("web")) {
					LogManager.getInstance().logOneboxButton("more_button",activity.getLocalClassName(),answer.header.msg_id);
					Intent intent = new Intent();
					intent.setClass(activity, NormalWebActivity.class);
					intent.putExtra("webUrl", header.more.link_url);
					activity.startActivity(intent);
				}
			}
		});
	}

	/**
	 * Screen sharing sends the screenshot as bytes to SharePicActivity; if no screenshot can be
	 * taken, the tap does nothing. Text sharing shows a confirmation dialog instead.
	 */
	private void shareLauncher(ShareOption shareOption, String msgId) {
		if (shareOption.is_screen) {
			if (shareBitmap == null || shareBitmap.isRecycled()) {
				shareBitmap = ViewUtil.takeScreenShot(activity);
			}
			if (shareBitmap != null) {
				Intent intent = new Intent();
				intent.setClass(activity, SharePicActivity.class);
				intent.putExtra("shareContent",
						Util.bmpToByteArray(shareBitmap, true));
				intent.putExtra("msgId", msgId);
				activity.startActivity(intent);
			}
		} else {
			showShareTextDialog(shareOption.content);
		}
	}

	@Override
	protected int getBaseReletiveLayoutRes() {
		return R.layout.list_module;
	}

	@Override
	protected RelativeLayout.LayoutParams getBaseLayoutParams() {
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		return layoutParams;
	}

	/**
	 * Only the positive button shares; dismissing the dialog sends nothing. Its title and button
	 * text are fixed Chinese strings asking to share to WeChat and to confirm.
	 */
	private void showShareTextDialog(final String content) {
		AlertDialog.Builder alert = new AlertDialog.Builder(activity);
		alert.setTitle("分享到微信");
		alert.setMessage(content);
		alert.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

				WeChatManager.getInstance().shareText(content, true);
				LogManager.getInstance().logOneboxButton("share_text_confirm",activity.getLocalClassName(),answer.header.msg_id);
			}
		});
		AlertDialog dialog = alert.create();
		dialog.show();
	}

	@Override
	public String getType() {
		return this.answer.header.type;
	}

	/**
	 * This and the lifecycle methods below forward to the list adapter only when the plain-list
	 * path created one.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		if (adapter != null) {
			adapter.onActivityCreated(savedInstanceState);
		}
	}

	@Override
	public void onPause() {
		if (adapter != null) {
			adapter.onPaurse();
		}
	}

	@Override
	public void onResume() {
		if (adapter != null) {
			adapter.onResume();
		}
	}

	@Override
	public void onLowMemory() {
		if (adapter != null) {
			adapter.onLowMemory();
		}
	}

	@Override
	public void onDestroy() {
		if (adapter != null) {
			adapter.onDestroy();
		}
	}

	/**
	 * Saves the adapter's state, for example map view state, into the bundle.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		if (adapter != null) {
			adapter.onSaveInstanceState(outState);
		}

	}
}
