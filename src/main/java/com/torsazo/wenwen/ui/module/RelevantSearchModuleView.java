/*
 * Shows up to six related-search phrases, taken from the children of the first body item, in up to
 * three rows of two text views. constructLayout looks up the views, keeps them in fields, shows as
 * many rows and text views as there are children, and registers this class as their click
 * listener. onClick reads the tapped view's text and sends it as the "query" parameter of a new
 * request, built with the answer's task, through HomeActivity.
 */
package com.torsazo.wenwen.ui.module;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torsazo.cmww2.R;
import com.torsazo.streaming.util.LogUtil;
import com.torsazo.wenwen.core.entity.be.AnswerItem;
import com.torsazo.wenwen.core.entity.be.ParamItem;
import com.torsazo.wenwen.core.net.RequestFactory;
import com.torsazo.wenwen.ui.HomeActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * @desc 相关搜索的视图
 * 
 *
 */
public class RelevantSearchModuleView extends AbstractModuleView implements View.OnClickListener{
	private static final String TYPE = "picture_two";
	/**
	 * The six text views are kept in fields because onClick needs them after constructLayout has
	 * returned.
	 */
	private TextView relevant_textview_1, relevant_textview_2,
			relevant_textview_3, relevant_textview_4,
			relevant_textview_5, relevant_textview_6;
	private static final String TAG="RelevantSearchModuleView";
	private LinearLayout text_layout_one,text_layout_two,text_layout_three;
	private AnswerItem answerItem;
	private RelativeLayout picture_relevant_layout;
	
	@Override
	public String getType() {
		return TYPE;
	}
	

	@Override
	protected void constructLayout(RelativeLayout layout) {
		TextView relevant_textview = (TextView) layout
				.findViewById(R.id.relevant_textview);
		relevant_textview_1 = (TextView) layout
				.findViewById(R.id.relevant_textview_1);
		relevant_textview_2 = (TextView) layout
				.findViewById(R.id.relevant_textview_2);
		relevant_textview_3 = (TextView) layout
				.findViewById(R.id.relevant_textview_3);
		relevant_textview_4 = (TextView) layout
				.findViewById(R.id.relevant_textview_4);
		relevant_textview_5 = (TextView) layout
				.findViewById(R.id.relevant_textview_5);
		relevant_textview_6 = (TextView) layout
				.findViewById(R.id.relevant_textview_6);
		text_layout_one=(LinearLayout) layout.findViewById(R.id.text_layout_one);
		text_layout_two=(LinearLayout) layout.findViewById(R.id.text_layout_two);
		text_layout_three=(LinearLayout) layout.findViewById(R.id.text_layout_three);
		picture_relevant_layout=(RelativeLayout) layout.findViewById(R.id.picture_relevant_layout);
		
		relevant_textview.setText("相关搜索");
		 answerItem = answer.body.get(0);  //list的第一个元素
	      List<AnswerItem> children=answerItem.children;
	      // Rows show by count: up to 2 children need row one, 3 or 4 need rows one and two, and 5
	      // or more need all three.
	      int size=children.size();
	      //如果不空
		  if(children.size()>0){
			  LogUtil.i(TAG, size+"");
			  // one row of text views per two entries
			  if (size <= 2) {
				  text_layout_one.setVisibility(View.VISIBLE);
			  } else if (size <= 4) {
				  text_layout_one.setVisibility(View.VISIBLE);
				  text_layout_two.setVisibility(View.VISIBLE);
			  } else {
				  text_layout_one.setVisibility(View.VISIBLE);
				  text_layout_two.setVisibility(View.VISIBLE);
				  text_layout_three.setVisibility(View.VISIBLE);
			  }
			    // cases fall through so every entry up to the size is filled
			    switch (size){
                case 1:
                    break;
                default:
                    relevant_textview_6.setVisibility(View.VISIBLE);
                    relevant_textview_6.setText(children.get(5).title);
                    relevant_textview_6.setOnClickListener(this);
                case 5:
                    relevant_textview_5.setVisibility(View.VISIBLE);
                    relevant_textview_5.setText(children.get(4).title);
                    relevant_textview_5.setOnClickListener(this);
                case 4:
                    relevant_textview_4.setVisibility(View.VISIBLE);
                    relevant_textview_4.setText(children.get(3).title);
                    relevant_textview_4.setOnClickListener(this);
                case 3:
                    relevant_textview_3.setVisibility(View.VISIBLE);
                    relevant_textview_3.setText(children.get(2).title);
                    relevant_textview_3.setOnClickListener(this);
                case 2:
                    relevant_textview_2.setVisibility(View.VISIBLE);
                    relevant_textview_2.setText(children.get(1).title);
                    relevant_textview_2.setOnClickListener(this);
                    break;
            }
                // The first phrase is set after the switch because every non-empty list has it,
                // whatever its size.
                relevant_textview_1.setVisibility(View.VISIBLE);
                relevant_textview_1.setText(children.get(0).title);
                relevant_textview_1.setOnClickListener(this);
		
		}
		  else{    //数据为空
				// With no children, the whole related-search block is removed rather than shown
				// with blank entries.
				picture_relevant_layout.setVisibility(View.GONE);
			
			}

	}

	@Override
	protected int getBaseReletiveLayoutRes() {
		return R.layout.picture_relevant;
	}

	@Override
	protected RelativeLayout.LayoutParams getBaseLayoutParams() {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		return params;
	}

	
	
	  @Override
	  public void onClick(View v){
			// The query starts empty, so a click from an id not listed below still sends a
			// request, with an empty query.
			String pcRequestStr = "";
		  switch (v.getId()) {
			case R.id.relevant_textview_1:
				pcRequestStr = (String) relevant_textview_1.getText();
				break;
			case  R.id.relevant_textview_2:
				pcRequestStr = (String) relevant_textview_2.getText();
				break;
			case  R.id.relevant_textview_3:
				pcRequestStr = (String) relevant_textview_3.getText();
				break;
			case  R.id.relevant_textview_4:
				pcRequestStr = (String) relevant_textview_4.getText();
				break;
			case  R.id.relevant_textview_5:
				pcRequestStr = (String) relevant_textview_5.getText();
				break;
			case  R.id.relevant_textview_6:
				pcRequestStr = (String) relevant_textview_6.getText();
				break;
			default:
				break;
		  }
		  
		  // The request carries a single "query" parameter plus the answer's task; activity must
		  // be a HomeActivity, or the cast fails.
		  List<ParamItem> params = new ArrayList<ParamItem>();
		  ParamItem paramItem = new ParamItem();
		  paramItem.key = "query";
		  paramItem.value = pcRequestStr;
		  params.add(paramItem);
		  ((HomeActivity)activity).launchPcRequestToBe(RequestFactory.createPcRequest(
					params, this.answer.header.task));
	  }

}
