/*
 * Renders a lottery-results card: constructLayout sets a title and subtitle from the first answer
 * body item, then calls createLotteryItem once per child item, and each call splits the child's
 * first content string into up to seven numbered balls. When the answer header has an enabled
 * "ranking_condition" option, a spinner backed by SpinnnerListAdapter lists its sort items.
 * Picking an item after the initial selection builds a request with creaeteSortPcRequest and hands
 * it to HomeActivity. The initializedView flag is the only state shared between setup and the
 * selection listener.
 */
package com.torsazo.wenwen.ui.module;

import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.torsazo.cmww2.R;
import com.torsazo.streaming.util.LogUtil;
import com.torsazo.wenwen.core.entity.be.AnswerItem;
import com.torsazo.wenwen.core.entity.be.ParamItem;
import com.torsazo.wenwen.core.entity.be.PcItem;
import com.torsazo.wenwen.core.entity.be.PcItemOption;
import com.torsazo.wenwen.core.entity.be.PcRequest;
import com.torsazo.wenwen.core.net.RequestFactory;
import com.torsazo.wenwen.core.util.StringUtil;
import com.torsazo.wenwen.ui.HomeActivity;

import java.util.ArrayList;
import java.util.List;

public class LotteryOneModuleView extends AbstractModuleView{

    private static final String TAG = "LotteryOneModuleView";

    static final String TYPE = "lottery_one";

    /**
     * The first selection callback sets this, so only the first onItemSelected for this view is
     * ignored and every later one sends a request.
     */
    private boolean initializedView = false;



    @Override
    public String getType() {
        return TYPE;
    }

    @Override
    protected void constructLayout(RelativeLayout layout) {

        Spinner spinner = (Spinner)layout.findViewById(R.id.spinner);

        TextView titleTextView = (TextView)layout.findViewById(R.id.title_textview);
        TextView subTitleTextView = (TextView)layout.findViewById(R.id.sub_title_textview);
        LinearLayout lotterysContainer = (LinearLayout)layout.findViewById(R.id.lotterys_container);

        // Assumes the header, its pc_option and the options list are all present; the spinner
        // depends only on this list.
        List<PcItemOption> pcOptions = answer.header.pc_option.options;

        //;  /* requester
        final List<PcItem> sortPCItems;


        //;  /* spinner
        List<String>  sortStrings;
        {
            // A placeholder that the loop below always replaces, because isSortEnable has already
            // confirmed that a matching option exists.
            PcItemOption enablePCOption = new PcItemOption();
            sortStrings = new ArrayList<String>();

            // Without an enabled ranking_condition option the spinner is hidden and sortPCItems
            // stays unassigned, which compiles because only this branch reads it.
            if (isSortEnable(pcOptions)) {
                // If several enabled ranking_condition options exist, the last one wins, since
                // each match overwrites enablePCOption.
                for (PcItemOption option : pcOptions) {
                    if (option.type.equals("ranking_condition")
                            && option.is_enable) {
                        enablePCOption = option;
                    }

                }
                for (PcItem item : enablePCOption.pc_items) {
                    sortStrings.add(item.name);
                }
                sortPCItems = enablePCOption.pc_items;
                SpinnnerListAdapter spinnerAdapter = new SpinnnerListAdapter(sortPCItems);
                spinner.setAdapter(spinnerAdapter);
                // Preselects the first item flagged is_selected; if none is flagged, the spinner
                // stays on position 0.
                for (int i = 0; i < sortPCItems.size(); i++) {
                    if(sortPCItems.get(i).is_selected) {
                        spinner.setSelection(i);
                        break;
                    }
                }
                // The listener is attached after setSelection, yet the setup still produces one
                // selection callback, which the flag below absorbs.
                spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // the first selection event comes from the initial setup and is skipped
                        if (!initializedView) {
                            initializedView = true;
                        } else {
                            ((HomeActivity)activity).launchPcRequestToBe(creaeteSortPcRequest(sortPCItems.get(position).params));
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });



            } else {
                // Hidden with GONE, so the spinner takes no space in the card.
                spinner.setVisibility(View.GONE);
            }
        }
        //;  ***** constructor body
        AnswerItem body = answer.body.get(0);
        // Assumes at least one body item with at least one content entry; the title and the first
        // content entry are rendered as HTML.
        titleTextView.setText(Html.fromHtml(body.title));
        subTitleTextView.setText(Html.fromHtml(body.content.get(0)));
        // One row is appended per child, in list order; an empty children list leaves the
        // container empty.
        for (AnswerItem childItem : body.children) {
            createLotteryItem(lotterysContainer, childItem);

        }
    }

  /**
   * Inflates one lottery_item row and fills num1–num7 from the child's first content string. A '#'
   * separates main numbers from extra numbers; without it, the whole string is a comma-separated
   * list of main numbers. The row is added to lotterysContainer only after all of its views are
   * filled.
   */
  private void createLotteryItem(LinearLayout lotterysContainer, AnswerItem childItem) {
       //;  ***** constructor root
        View rootView = activity.getLayoutInflater().inflate(R.layout.lottery_item, null);

        //;  ***** find view
        TextView lineTextView = (TextView)rootView.findViewById(R.id.line_textview);
        //;  /* nums
        TextView num1 = (TextView)rootView.findViewById(R.id.num1);
        TextView num2 = (TextView)rootView.findViewById(R.id.num2);
        TextView num3= (TextView)rootView.findViewById(R.id.num3);
        TextView num4 = (TextView)rootView.findViewById(R.id.num4);
        TextView num5= (TextView)rootView.findViewById(R.id.num5);
        TextView num6= (TextView)rootView.findViewById(R.id.num6);
        TextView num7= (TextView)rootView.findViewById(R.id.num7);
        //;  /* circle imageviews
        ImageView circle4 = (ImageView) rootView.findViewById(R.id.circle4);
        ImageView circle5 = (ImageView) rootView.findViewById(R.id.circle5);
        ImageView circle6 = (ImageView) rootView.findViewById(R.id.circle6);
        ImageView circle7 = (ImageView) rootView.findViewById(R.id.circle7);


        //;  ***** constructor body
        lineTextView.setText(childItem.title);

        String string = childItem.content.get(0);
        LogUtil.i(TAG, string);
        if (string.contains("#")) {
            // The limit of -1 keeps a trailing empty field, so "1,2,3,4,5#" still gives strings[1]
            // as "" and the index 1 access stays in range.
            String[] strings = string.split("#", -1);
            String[] redCircleStrings = strings[0].split(",");
            String blueCircleString = strings[1];
            // More than two characters means two extra numbers: "06,07" puts 06 in num6 and 07 in
            // num7 and shows both circles. A longer value without a comma sets nothing here.
            if (blueCircleString.length() > 2) {
                if(blueCircleString.contains(",")) {
                    String[] blueCircleStrings = blueCircleString.split(",");
                    num6.setText(blueCircleStrings[0]);
                    num7.setText(blueCircleStrings[1]);
                    circle6.setVisibility(View.VISIBLE);
                    circle7.setVisibility(View.VISIBLE);
                }
            } else {
                // A single extra number, as in "01,02,03,04,05,06#07": num6 gets the sixth main
                // number 06, num7 gets 07, and circle6 gets the red drawable. An empty part after
                // '#' hides both circles.
                if (StringUtil.notNullOrEmpty(blueCircleString)) {
                    if (redCircleStrings.length > 5) {
                        num6.setText(redCircleStrings[5]);
                    }
                    num7.setText(blueCircleString);
                    circle6.setImageResource(R.drawable.lottery_circle_red);
                    circle6.setVisibility(View.VISIBLE);
                    circle7.setVisibility(View.VISIBLE);
                } else {
                    circle6.setVisibility(View.INVISIBLE);
                    circle7.setVisibility(View.INVISIBLE);
                }

            }
            int length = redCircleStrings.length;
            LogUtil.i(TAG, length + "length");
            // Deliberate fall-through: entering at length - 1 fills every lower slot, so five
            // numbers (case 4) set num5 down to num1. Six to nine numbers all set only num1–num6
            // from the first six entries. More than nine matches no case and sets none.
            switch (length - 1) {
            case 8:
            case 7:
            case 6:
            case 5:
                num6.setText(redCircleStrings[5]);
            case 4:
                num5.setText(redCircleStrings[4]);
            case 3:
                num4.setText(redCircleStrings[3]);
            case 2:
                num3.setText(redCircleStrings[2]);
            case 1:
                num2.setText(redCircleStrings[1]);
            case 0:
                num1.setText(redCircleStrings[0]);
                break;
            }

        } else {
            // Without '#', every number is a main number, and up to seven are shown.
            String[] redCircleStrings = string.split(",");
            int length = redCircleStrings.length;
            LogUtil.i(TAG, length + "length");
            // Same fall-through, but up to seven slots. Seven or more numbers fill num7 and num6
            // and turn circles 6 and 7 red. For "1,2,3" the switch enters at case 2 and sets num3,
            // num2 and num1.
            switch (length - 1) {
                case 8:
                case 7:
                case 6:
                    num7.setText(redCircleStrings[6]);
                    circle7.setImageResource(R.drawable.lottery_circle_red);
                case 5:
                    num6.setText(redCircleStrings[5]);
                    circle6.setImageResource(R.drawable.lottery_circle_red);
                case 4:
                    num5.setText(redCircleStrings[4]);
                case 3:
                    num4.setText(redCircleStrings[3]);
                case 2:
                    num3.setText(redCircleStrings[2]);
                case 1:
                    num2.setText(redCircleStrings[1]);
                case 0:
                    num1.setText(redCircleStrings[0]);
                    break;
            }
            // With three numbers, slots 4 and 5 and their circles are hidden; the length <= 5
            // check below then hides circles 6 and 7 too, leaving three balls.
            if (length == 3) {
                num5.setVisibility(View.INVISIBLE);
                num4.setVisibility(View.INVISIBLE);
                circle4.setVisibility(View.INVISIBLE);
                circle5.setVisibility(View.INVISIBLE);

            }
            // Six numbers fill num1–num6, so only the seventh circle is hidden.
            if (length == 6) {
                circle7.setVisibility(View.INVISIBLE);
            }
            if (length <= 5) {
                circle6.setVisibility(View.INVISIBLE);
                circle7.setVisibility(View.INVISIBLE);
            }

        }


        //;  ***** add to root
        lotterysContainer.addView(rootView);

  };

  /**
   * Spinner adapter over the sort items, using the position as the item id. BaseAdapter's default
   * drop-down view also comes from getView, so the open list gets the same colouring.
   */
  private class SpinnnerListAdapter extends BaseAdapter {

      List<PcItem> sortPcItems;

      public SpinnnerListAdapter(List<PcItem> sortPcItems) {
          this.sortPcItems = sortPcItems;
      }

      public int getCount() {
          return sortPcItems.size();
      }

      public Object getItem(int position) {
          return sortPcItems.get(position);
      }

      @Override
      public long getItemId(int position) {
          return position;
      }

      @Override
      public View getView(int position, View convertView, ViewGroup parent) {
          ViewHolder viewHolder;

          // Only a new row is inflated and given a ViewHolder; a recycled row reuses the holder
          // stored in its tag.
          if(null == convertView) {
              viewHolder = new ViewHolder();

              //;  ***** constructor root
              convertView = activity
                                  .getLayoutInflater().inflate(R.layout.wenwen_spinner_item, null);

              //;  ***** find view
              viewHolder.contentTextView = (TextView)convertView.findViewById(R.id.content_textview);


              convertView.setTag(viewHolder);
          } else {
              viewHolder = (ViewHolder)convertView.getTag();
          }

          //;  ***** constructor body
          viewHolder.contentTextView.setText(sortPcItems.get(position).name);

          // The item flagged is_selected is tinted web_bar_progress and all others are white; this
          // adapter never changes that flag.
          if (sortPcItems.get(position).is_selected) {
              viewHolder.contentTextView.setTextColor(activity.getResources().getColor(R.color.web_bar_progress));
          } else {
              viewHolder.contentTextView.setTextColor(activity.getResources().getColor(R.color.white));
          }
          

          return convertView;
      }

      private class ViewHolder {
          private TextView contentTextView;
      }

  }

  /**
   * Returns true as soon as any enabled option has type "ranking_condition", and false for an
   * empty list.
   */
  private boolean isSortEnable(List<PcItemOption> pcOptions) {
      for (PcItemOption option : pcOptions) {
          if (option.type.equals("ranking_condition")
                  && option.is_enable) {
              return true;
          }
      }
      return false;
  }

  /**
   * Merges the chosen sort params into answer.header.params in place: a param already in the list,
   * by ParamItem equality, is removed and re-added at the end, and new params are appended.
   * Because the header list itself is changed, the merged params stay on the answer for later
   * requests. The merged list, task and method are then passed to RequestFactory.
   */
  private PcRequest creaeteSortPcRequest(List<ParamItem> sortParamItems) {
      List<ParamItem> body = answer.header.params;
      for (ParamItem sortItem : sortParamItems) {
          if (body.contains(sortItem)) {
              body.remove(sortItem);
          }
          body.add(sortItem);
      }
        PcRequest pcRequest = RequestFactory.createPcRequestForBodyAnswer(body, answer.header.task,
                                           answer.header.method);
        pcRequest.query_type = "";
      return pcRequest;
   }

    @Override
    protected int getBaseReletiveLayoutRes() {
        // The card_lotteryone layout must contain the spinner, the title and subtitle views and
        // lotterys_container that constructLayout looks up.
        return R.layout.card_lotteryone;
    }

    @Override
    protected RelativeLayout.LayoutParams getBaseLayoutParams() {
        return new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
    }

}
