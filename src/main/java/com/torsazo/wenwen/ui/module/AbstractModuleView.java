/*
 * Base class for answer cards. get stores the activity and answer, inflates the subclass's
 * RelativeLayout resource, lets constructLayout fill it, and returns it in a ModuleVew with the
 * subclass's layout params. The lifecycle hooks do nothing here and are meant to be overridden.
 * The two helpers read activity and answer, so they only work after get has run:
 * requestRelevantAnswer turns positional content strings into a PcRequest for the host activity,
 * and OnItemClickWebView logs a tapped item and opens its link.
 */
package com.torsazo.wenwen.ui.module;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.RelativeLayout;

import com.torsazo.streaming.util.LogUtil;
import com.torsazo.wenwen.core.entity.ModuleVew;
import com.torsazo.wenwen.core.entity.be.Answer;
import com.torsazo.wenwen.core.entity.be.AnswerItem;
import com.torsazo.wenwen.core.entity.be.ParamItem;
import com.torsazo.wenwen.core.entity.be.PcRequest;
import com.torsazo.wenwen.core.manager.LogManager;
import com.torsazo.wenwen.core.net.RequestFactory;
import com.torsazo.wenwen.core.util.JSONUtil;
import com.torsazo.wenwen.core.util.MethodUtil;
import com.torsazo.wenwen.core.util.StringUtil;
import com.torsazo.wenwen.ui.NormalWebActivity;

import java.lang.reflect.Method;
import java.util.List;

public abstract class AbstractModuleView implements IModuleView {

	private static final String TAG = "AbstractModuleView";

	/**
	 * Assigned in get before constructLayout runs, so subclasses and the helpers below can read it
	 * from then on.
	 */
	protected Activity activity;
	protected Fragment fragment;
	/**
	 * The answer this card renders; subclasses read answer.body and answer.header from it.
	 */
	protected Answer answer;

	@Override
	public ModuleVew get(Activity activity, Answer answer) {
		this.activity = activity;
		this.answer = answer;
		// The view is inflated with no parent, so the root's XML layout params are not applied.
		// Callers get getBaseLayoutParams through the ModuleVew instead.
		RelativeLayout relativeLayout = (RelativeLayout) activity.getLayoutInflater().inflate(getBaseReletiveLayoutRes(), null);
		// This runs after activity and answer are set, so constructLayout can read both.
		constructLayout(relativeLayout);
		ModuleVew moduleVew = new ModuleVew();
		moduleVew.layoutParams = getBaseLayoutParams();
		moduleVew.relativeLayout = relativeLayout;
		return moduleVew;
	}
	/**
	 * Fills in the inflated card; it runs once per get call.
	 */
	protected abstract void constructLayout(RelativeLayout relativeLayout);
	
	protected abstract int getBaseReletiveLayoutRes();
	
	protected abstract RelativeLayout.LayoutParams getBaseLayoutParams();
	
	/**
	 * The lifecycle hooks below do nothing by default, so a subclass overrides only the ones it
	 * needs.
	 */
	public void onActivityCreated(Bundle savedInstanceState) {
		
	}
	
	public void onPause() {
		
	}
	
	public void onResume() {
		
	}
	public void onLowMemory() {
		
	}
	public void onDestroy() {
		
	}
	public void onSaveInstanceState(Bundle outState) {
		
	}
	
	public void onStop() {
		
	}
	
	/**
	 *  Request relevant answer
	 */
	protected void requestRelevantAnswer(AnswerItem answerItem) {
		// Content is read by position. Index 3 holds a JSON array of ParamItem and indexes 4 to 9
		// hold plain fields, so a list with fewer than ten entries throws
		// IndexOutOfBoundsException.
		List<String> contents = answerItem.content;
		
		List<ParamItem> paramItems = JSONUtil.arrayFromJSONString(contents.get(3), ParamItem.class);
		
		String preSubmit = contents.get(4);
		String appKey = contents.get(5);
		String appName = contents.get(6);
		String address = contents.get(7);
		String msgId = contents.get(8);
		// Boolean.valueOf gives true only for "true", ignoring case; any other text, including
		// null, gives false.
		boolean needRecommend = Boolean.valueOf(contents.get(9));
		PcRequest pcRequest = RequestFactory.createPcRequest(paramItems, preSubmit);
		pcRequest.appkey = appKey;
		pcRequest.task_name = appName;
		pcRequest.address = address;
		pcRequest.msg_id = msgId;
		pcRequest.need_recommend = needRecommend;
		// Here query_type is always set to "recommend", after the factory has built the request.
		pcRequest.query_type = "recommend";
		// The target method is found by name and its one PcRequest argument, so an activity
		// without launchPcRequestToBe(PcRequest) sends nothing. Errors thrown by the call are
		// logged, not rethrown.
		Method method = MethodUtil.getMethod(activity, "launchPcRequestToBe", new Object[] {pcRequest});
		if(null != method) {
			try {
				method.invoke(activity, pcRequest);
			} catch (Exception e) {
				LogUtil.e(TAG, e.getMessage(), e);
			}
		}
	}
	
	/**
	 * Logs the tap with the item position, then opens that item's link_url in NormalWebActivity.
	 * An empty link only logs. position must be a valid index into answer.body.
	 */
	protected void OnItemClickWebView(View view,int position){

		
		LogManager.getInstance().logOneboxButton("answer_item", activity.getLocalClassName(), answer.header.msg_id, position);
		String link_url=answer.body.get(position).link_url;

		if(StringUtil.notNullOrEmpty(link_url)){

			Intent intent = new Intent();

			intent.setClass(activity, NormalWebActivity.class);
		
			intent.putExtra("webUrl", link_url);

			activity.startActivity(intent);
		}
		
	}
	
	protected void OnItemClickWebView(View view,int groupPosition,int childPosition){
		// The nested variant logs the position as "group,child", for example "2,0", then reads the
		// child's link.
		LogManager.getInstance().logOneboxButton("answer_item", activity.getLocalClassName(), answer.header.msg_id, groupPosition + "," + childPosition);
		String link_url=answer.body.get(groupPosition).children.get(childPosition).link_url;

		if(StringUtil.notNullOrEmpty(link_url)){

			Intent intent = new Intent();

			intent.setClass(activity, NormalWebActivity.class);
		
			intent.putExtra("webUrl", link_url);

			activity.startActivity(intent);
		}
		
	}
	
}
