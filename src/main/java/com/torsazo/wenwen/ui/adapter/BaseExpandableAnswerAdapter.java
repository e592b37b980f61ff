/*
 * Base adapter that shows an Answer in an ExpandableListView. Each entry of answer.body is a
 * group, and its children list supplies the child rows; subclasses supply the views, a type string
 * and child click handling. Callers must set the activity, the answer and the list view before the
 * list draws, because the counts, click logging and action buttons all read currentActivity and
 * answer. Child clicks are logged and passed to onClickChildrenItem, which can route them through
 * clickItemUrlParser. handleItemActionView wires the per-item tel, navigation and share buttons,
 * navigation opens a third-party map app, and append grows the body in place for paging.
 */
package com.torsazo.wenwen.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import com.torsazo.cmww2.R;
import com.torsazo.streaming.util.LogUtil;
import com.torsazo.wenwen.core.entity.PoiPointList;
import com.torsazo.wenwen.core.entity.be.Action;
import com.torsazo.wenwen.core.entity.be.Answer;
import com.torsazo.wenwen.core.entity.be.AnswerItem;
import com.torsazo.wenwen.core.entity.be.NavigationAction;
import com.torsazo.wenwen.core.html.UrlParser;
import com.torsazo.wenwen.core.manager.LogManager;
import com.torsazo.wenwen.core.util.JSONUtil;
import com.torsazo.wenwen.core.util.StringUtil;
import com.torsazo.wenwen.core.util.ViewUtil;
import com.torsazo.wenwen.ui.NormalWebActivity;
import com.torsazo.wenwen.ui.ThirdPartyMapChooseActivity;
import com.torsazo.wenwen.ui.map.IPoiGeoPoints;
import com.torsazo.wenwen.ui.share.ShareDialogActivity;
import com.torsazo.wenwen.ui.thirdmap.ThirdPartyMapException;
import com.torsazo.wenwen.ui.thirdmap.ThirdPartyMapManager;

import java.net.URISyntaxException;

public abstract class BaseExpandableAnswerAdapter extends
		BaseExpandableListAdapter implements IPoiGeoPoints, IAppendAdapter {
	/**
	 * Activity used to inflate views, read resources and preferences, and start every Intent here;
	 * it must be set before any view is drawn or any click is handled.
	 */
	protected Activity currentActivity;
	protected Answer answer;
	protected String TAG = "BaseExpandableAnswerAdapter";

	/**
	 * Card mode: when true, getGroupCount may cap the number of groups and setItemBackground
	 * leaves the card look in place.
	 */
	protected boolean showAsCard = true;
	protected int expandedPosition = -1;
	protected ExpandableListView expandableListView;

	public void setAdapterActivity(Activity activity) {
		currentActivity = activity;
	}

	public void setShowCount(boolean showCard) {
		showAsCard = showCard;
	}

	public void setAdapterValue(Answer answer) {
		this.answer = answer;
	}

	/**
	 * Reads the header of the current answer, so answer must be set and carry header.more; append
	 * does not replace this header.
	 */
	protected boolean hasMore() {
		return answer.header.more.is_need;
	}

	/**
	 * Registers the child click listener. The listener logs the position as "group:child", e.g.
	 * "1:3", delegates to the subclass, and returns true so the click counts as handled.
	 */
	public void setExpandableListView(ExpandableListView eListView) {
		this.expandableListView = eListView;
		expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				LogManager.getInstance().logOneboxButton(
						"child_item",
						currentActivity.getLocalClassName(),
						answer.header.msg_id,
						String.valueOf(groupPosition) + ":" + childPosition);

				onClickChildrenItem(parent, v, groupPosition, childPosition, id);
				return true;
			}
		});
	}

	/**
	 * Builds the POI intent for the given map package and starts it; if the intent cannot be
	 * built, the error is only logged and no map opens.
	 */
	private void startThirdPratyPOIMap(Activity context, String currentAddress,
			String thirdPartyPackage, String lat, String lng, String name) {
		try {
			Intent thirdPartyIntent = ThirdPartyMapManager
					.getThirdPartyMapPOIIntent(currentAddress, thirdPartyPackage,
							lat, lng, name);
			context.startActivity(thirdPartyIntent);
		} catch (ThirdPartyMapException e) {
			LogUtil.e(TAG, e.getMessage(), e);
		} catch (URISyntaxException e) {
			LogUtil.e(TAG, e.getMessage(), e);
		}
	}

	/**
	 * With exactly one installed map, that app is used directly. Otherwise the "defaultPOIMap"
	 * setting is used if it names an installed map. In every other case, including no installed
	 * map or an empty setting, ThirdPartyMapChooseActivity opens with the coordinates, the address
	 * and the name.
	 */
	protected void launchToThirdPartyPOIMap(String lat, String lng,
			String currentAddress, String name) {
		if (ThirdPartyMapManager.getInstallMaps().size() == 1) {
			startThirdPratyPOIMap(currentActivity, currentAddress,
					(String) ThirdPartyMapManager.getInstallMaps().get(0), lat, lng, name);
		} else {
			String pkg = currentActivity.getSharedPreferences("setting",
					Context.MODE_PRIVATE).getString("defaultPOIMap", "");
			if (StringUtil.isNullOrEmpty(pkg)
					|| !ThirdPartyMapManager.getInstallMaps().contains(pkg)) {
				Intent intent = new Intent();
				intent.setClass(currentActivity, ThirdPartyMapChooseActivity.class);
				intent.putExtra("lat", lat);
				intent.putExtra("lng", lng);
				intent.putExtra("centerAddress", currentAddress);
				intent.putExtra("name", name);
				currentActivity.startActivity(intent);
			} else {
				startThirdPratyPOIMap(currentActivity, currentAddress, pkg, lat,
						lng, name);
			}
		}
	}

	/**
	 * When action.is_show is set, shows the item's action bar and hides bottomView; otherwise it
	 * does the reverse. Each of the tel, navigation and share buttons gets its normal icon and a
	 * click listener when its data is present. If not, the button is disabled and given a grey
	 * icon and a white background. Each click is logged with position.
	 */
	protected void handleItemActionView(View itemActionView, 
			View telLayout, ImageView telButton, 
			View naviLayout, ImageView naviButton, 
			View shareLayout, ImageView shareButton, 
			View bottomView, final Action action, final String title,
			final int position, final String msgId) {

		if (action.is_show) {
			itemActionView.setVisibility(View.VISIBLE);
			bottomView.setVisibility(View.GONE);

			if (StringUtil.notNullOrEmpty(action.phone)) {
				telLayout.setEnabled(true);
				telButton.setImageResource(R.drawable.call_action);
				telLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						LogManager.getInstance().logOneboxButton(
								"action_tel_button",
								currentActivity.getLocalClassName(),
								answer.header.msg_id, position);
						ViewUtil.showCallDialog(action.phone, currentActivity);
					}
				});
			} else {
				telLayout.setEnabled(false);
				telButton.setImageResource(R.drawable.call_action_grey);
				telLayout.setBackgroundColor(currentActivity.getResources()
						.getColor(R.color.white));
			}

			if (action.navigation.is_enable) {
				naviLayout.setEnabled(true);
				naviButton.setImageResource(R.drawable.navi_action);
				final NavigationAction navigationAction = action.navigation;
				naviLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						LogManager.getInstance().logOneboxButton(
								"action_nav_button",
								currentActivity.getLocalClassName(),
								answer.header.msg_id, position);
						// end_point holds latitude and longitude separated by a comma, so
						// "39.9,116.4" gives lat "39.9" and lng "116.4"; the item title becomes
						// the destination name.
						launchToThirdPartyPOIMap(
								navigationAction.end_point.split(",")[0],
								navigationAction.end_point.split(",")[1],
								navigationAction.end, title);
					}
				});

			} else {
				naviLayout.setEnabled(false);
				naviButton.setImageResource(R.drawable.navi_action_grey);
				naviLayout.setBackgroundColor(currentActivity.getResources()
						.getColor(R.color.white));
			}

			// Share is set up whether or not navigation is enabled.
			if (action.share.is_enable) {
					shareLayout.setEnabled(true);
					shareButton.setImageResource(R.drawable.share_action);
					shareLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							LogManager.getInstance().logOneboxButton(
									"action_share_button",
									currentActivity.getLocalClassName(),
									answer.header.msg_id, position);
							Intent intent = new Intent();
							intent.setClass(currentActivity,
									ShareDialogActivity.class);
							// The whole share object goes to ShareDialogActivity as a JSON string,
							// together with the message id and the item position.
							String shareContent = JSONUtil
									.toJSONString(action.share);
							intent.putExtra("shareContent", shareContent);
							intent.putExtra("msgId", msgId);
							intent.putExtra("position", position);
							currentActivity.startActivity(intent);
						}
					});
				} else {
					shareLayout.setEnabled(false);
					shareButton.setImageResource(R.drawable.share_action_grey);
					shareLayout.setBackgroundColor(currentActivity.getResources()
							.getColor(R.color.white));
				}

		} else {
			itemActionView.setVisibility(View.GONE);
			bottomView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Integer division: group 2 child 5 gives 2, and group 2 child 150 gives 3.
		return groupPosition + childPosition / 100;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return answer.body.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		// In card mode with more results, only header.more.show_number groups are shown, e.g. 10
		// body items with show_number 3 give 3 groups; otherwise every body item is a group.
		return showAsCard && hasMore() ? answer.header.more.show_number
				: answer.body.size();
	}

	@Override
	public AnswerItem getChild(int groupPosition, int childPosition) {
		return answer.body.get(groupPosition).children.get(childPosition);
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return answer.body.get(groupPosition).children.size();
	}

	public abstract String getType();

	protected abstract void onClickChildrenItem(ExpandableListView parent,
			View view, int groupPosition, int childPosition, long id);

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are derived from positions, so they change when items move.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	/**
	 * Only in list mode: the row gets the full-width background and the list loses its padding. In
	 * card mode the view is left as the subclass set it.
	 */
	protected void setItemBackground(View convertView){
		if(!showAsCard){
			convertView.setBackgroundResource(R.drawable.item_bg_full);
			expandableListView.setPadding(0, 0, 0, 0);
		}
	}

	@Override
	public PoiPointList getPoiPointList() {
		// Returns a new empty list on each call; this adapter collects no points.
		return new PoiPointList();
	}

	@Override
	public void append(Answer answer) {
		// Adds the new page's items after the current ones but keeps the first answer's header, so
		// hasMore and show_number still come from the first page.
		this.answer.body.addAll(answer.body);
		notifyDataSetChanged();
	}

	/**
	 * Handles a click on a child item according to the kind of its link.
	 * Returns true when the click was consumed (phone call or web page).
	 */
	protected boolean clickItemUrlParser(ExpandableListView parent, View view, int groupPosition, int childPosition, long id) {
		// Only tel and http links are consumed. Every other kind, including an empty link, returns
		// false so the caller can handle the click itself.
		boolean intercept = true;
		String urlTemp = answer.body.get(groupPosition).children.get(childPosition).link_url;
		
		UrlParser parser = new UrlParser(urlTemp);
		switch (parser.parse()) {
		case Tel:
			// Removes each "tel:" from the link to get the number, e.g. "tel:12345" gives "12345".
			String tel = urlTemp.replace("tel:", "");
			ViewUtil.showCallDialog(tel, currentActivity);
			break;
		case Http:
			OnItemClickWebView(parent, view, groupPosition, childPosition, id);
			break;
		case Activity:
			intercept = false;
			break;
		case Empty:
			intercept = false;
			break;
		default:
			intercept = false;
			break;
		}
		
		return intercept;
	}

	private void OnItemClickWebView(ExpandableListView parent, View view, int groupPosition,
			int childPosition, long id) {
		// Logs the click as "group,child" before opening the page; the page opens only when the
		// link is neither null nor empty.
		LogManager.getInstance().logOneboxButton(
				"expand_item",
				currentActivity.getLocalClassName(),
				answer.header.msg_id,
				String.valueOf(groupPosition) + "," + childPosition);

		String url = answer.body.get(groupPosition).children.get(childPosition).link_url;
		if (StringUtil.notNullOrEmpty(url)) {
			Intent intent = new Intent();
			intent.setClass(currentActivity, NormalWebActivity.class);
			intent.putExtra("webUrl", url);
			currentActivity.startActivity(intent);
		}
	}

}
