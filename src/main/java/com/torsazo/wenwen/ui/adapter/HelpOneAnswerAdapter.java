/*
 * Renders one element of answer.body, chosen by helpListIndex, as a two-level expandable list:
 * that element's children are the groups, and each group's children are the rows beneath it.
 * getGroupView, getChildView, getGroup, getChild and the count methods all index the same nested
 * lists, so they must agree on helpListIndex. showHelpListWith changes that index and then forces
 * a redraw. Tapping a child's tip text, or the list's own child click callback, builds a help
 * question from the child title and the group's third content entry. The question then either runs
 * in the current HomeActivity or opens a new one.
 */
package com.torsazo.wenwen.ui.adapter;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.torsazo.cmww2.R;
import com.torsazo.wenwen.core.entity.ImageViewInfo;
import com.torsazo.wenwen.core.entity.be.AnswerItem;
import com.torsazo.wenwen.core.entity.be.QaRequest;
import com.torsazo.wenwen.core.manager.ImageManager;
import com.torsazo.wenwen.core.net.RequestFactory;
import com.torsazo.wenwen.core.util.JSONUtil;
import com.torsazo.wenwen.core.util.ViewUtil;
import com.torsazo.wenwen.ui.HomeActivity;

/**
 * 询问帮助的adapter.
 * <br/>
 * 类代号{@link #TYPE}
 * 
 */
public class HelpOneAnswerAdapter extends BaseExpandableAnswerAdapter {

    /**
     * Identifier returned by getType for this adapter kind.
     */
    private final static String TYPE = "help_one";

    /**
     * Default index into answer.body, so the body must hold at least three elements for the
     * default to resolve.
     */
    private static final int ALL = 2;

    /**
     * Selects which answer.body element supplies the groups; every accessor reads through it, so
     * it must be a valid body index before any row is bound.
     */
    private int helpListIndex = ALL;

    @Override
    public View getChildView(final int groupPosition, final int childPosition,
            boolean isLastChild, View convertView, ViewGroup parent) {

        ChildViewHolder curChildViewHolder;

        // The child layout is inflated and its views cached in a holder only on first use; a
        // recycled row reuses the holder stored in its tag.
        if (convertView == null) {
            curChildViewHolder = new ChildViewHolder();
            convertView = currentActivity.getLayoutInflater().inflate(
                    R.layout.answer_subitem_helpone, null);
            curChildViewHolder.tipTextView = (TextView) convertView
                    .findViewById(R.id.tip_textview);
            curChildViewHolder.suggestionTextView = (TextView) convertView
                    .findViewById(R.id.suggestion_textview);
            curChildViewHolder.emptyView = convertView.findViewById(R.id.empty_view);
            curChildViewHolder.header = convertView.findViewById(R.id.empty_head_view);
            convertView.setTag(curChildViewHolder);
        } else {
            curChildViewHolder = (ChildViewHolder) convertView.getTag();
        }
        // Data path is body[helpListIndex], then its group list, then the group, then the child;
        // for example group 1, child 0 reads the first child of the second group.
        AnswerItem item = answer.body.get(helpListIndex).children
                .get(groupPosition).children.get(childPosition);
        curChildViewHolder.tipTextView.setText("“" + item.title + "”");

        // Positions travel in view tags because the shared openOnClickListener has no other way to
        // know which row was tapped; they are rewritten on every bind, so a recycled view never
        // keeps stale positions.
        curChildViewHolder.tipTextView.setTag(R.id.tag_group_id, groupPosition);
        curChildViewHolder.tipTextView.setTag(R.id.tag_child_id, childPosition);
        curChildViewHolder.tipTextView.setOnClickListener(openOnClickListener);

        // 以下设置收起的操作.
        curChildViewHolder.emptyView.setTag(R.id.tag_group_id, groupPosition);
        // closeOnClickListener reads the group position back from this tag.
        curChildViewHolder.emptyView.setOnClickListener(closeOnClickListener);

        // The header shows only above the first child and the suggestion only under the last; with
        // three children, child 0 gets the header and child 2 the suggestion, while a lone child
        // gets both.
        ViewUtil.setViewVisibility(curChildViewHolder.header,
                childPosition == 0);
        ViewUtil.setViewVisibility(curChildViewHolder.suggestionTextView,
                getChildrenCount(groupPosition) - 1 == childPosition);
        return convertView;
    }

    /**
     * Same action as onClickChildrenItem, attached directly to the tip text because a view with
     * its own click listener takes the tap itself; positions come from the view tags instead of
     * the callback.
     */
    private View.OnClickListener openOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int groupPosition = (Integer) v.getTag(R.id.tag_group_id);
            int childPosition = (Integer) v.getTag(R.id.tag_child_id);
            AnswerItem parentItem = getGroup(groupPosition);
            AnswerItem childItem = getChild(groupPosition, childPosition);
            // The question combines the child's title with the parent group's third content entry,
            // marked as coming from help, so every group needs at least three content entries.
            QaRequest qaRequest = RequestFactory.createQaRequest(
                    childItem.title, parentItem.content.get(2), "help");

            // In card mode the current activity is cast to HomeActivity and runs the query itself;
            // otherwise a new HomeActivity is started with the request serialized to JSON and
            // flagged as coming from help.
            if (showAsCard) {
                ((HomeActivity) currentActivity).launchQueryToBe(qaRequest);
            } else {
                Intent intent = new Intent(currentActivity, HomeActivity.class);
                intent.putExtra("qaRequest",
                        JSONUtil.toJSONString(qaRequest));
                intent.putExtra("isFromHelp", true);
                currentActivity.startActivity(intent);
            }
        }
    };

    private View.OnClickListener closeOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int groupPosition = (Integer) v.getTag(R.id.tag_group_id);
            expandableListView.collapseGroup(groupPosition);
            // Set to -1 after the collapse so the base class's expandedPosition no longer points
            // at the group just closed.
            expandedPosition = -1;
        }
    };

    /**
     * Caches child row views so a recycled row skips the findViewById lookups.
     */
    private class ChildViewHolder {
        TextView tipTextView;
        TextView suggestionTextView;
        View emptyView;
        View header;
    }

    /**
     * Goes up to getGroupCount(), which is at most 10 in card mode.
     */
    public void collapseAllGroupItem() {
        for (int i = 0; i < getGroupCount(); i++) {
            expandableListView.collapseGroup(i);
        }
    }

    /**
     * Caches group row views; it is stored in the row's tag.
     */
    private class GroupViewHolder {
        ImageView iconImageView;
        TextView titleTextView;
        ImageView hotImageView;
        ImageView newImageView;
        TextView tipTextView;
        View dividerView;
        ImageView indicatorImageView;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
            View convertView, ViewGroup parent) {
        GroupViewHolder curGroupViewHolder;
        if (convertView == null) {
            curGroupViewHolder = new GroupViewHolder();
            convertView = currentActivity.getLayoutInflater().inflate(
                    R.layout.answer_item_helpone, null);
            curGroupViewHolder.iconImageView = (ImageView) convertView
                    .findViewById(R.id.icon_imageview);
            curGroupViewHolder.titleTextView = (TextView) convertView
                    .findViewById(R.id.title_textview);
            curGroupViewHolder.hotImageView = (ImageView) convertView
                    .findViewById(R.id.hot_imageview);
            curGroupViewHolder.newImageView = (ImageView) convertView
                    .findViewById(R.id.new_imageview);
            curGroupViewHolder.tipTextView = (TextView) convertView
                    .findViewById(R.id.content_textview);
            curGroupViewHolder.dividerView = convertView
                    .findViewById(R.id.divider_view);
            curGroupViewHolder.indicatorImageView = (ImageView) convertView
                    .findViewById(R.id.indicator_imageview);
            convertView.setTag(curGroupViewHolder);
        } else {
            curGroupViewHolder = (GroupViewHolder) convertView.getTag();
        }

        // Reset to the default image first, so a recycled row does not show the previous group's
        // icon while the new one loads.
        curGroupViewHolder.iconImageView
                .setImageResource(R.drawable.default_img);
        AnswerItem item = answer.body.get(helpListIndex).children
                .get(groupPosition);

        // getHelpIconRes gives -1 when no local resource matches the URL; only then is the icon
        // fetched through ImageManager, with the view tagged by URL and group position.
        if (ViewUtil.getHelpIconRes(item.img_url) != -1) {
            curGroupViewHolder.iconImageView.setImageResource(ViewUtil
                    .getHelpIconRes(item.img_url));
        } else {
            ImageViewInfo iconInfo = new ImageViewInfo(item.img_url,
                    groupPosition);
            curGroupViewHolder.iconImageView.setTag(iconInfo);
            ImageManager.getInstance().displayImage(item.img_url,
                    currentActivity, curGroupViewHolder.iconImageView);
        }
        curGroupViewHolder.titleTextView.setText(item.title);
        // content[0] is the tip shown between curly quotes and content[1] is the badge tag string.
        curGroupViewHolder.tipTextView.setText("“"
                + item.content.get(0) + "”");
        showTag(item.content.get(1),
                curGroupViewHolder.hotImageView, curGroupViewHolder.newImageView);
        // The arrow follows isExpanded, which the list passes on every bind.
        curGroupViewHolder.indicatorImageView
                .setImageResource(isExpanded ? R.drawable.indicator_collapse
                        : R.drawable.indicator__expand);
        // The divider is shown by default and hidden only for the last group in card mode when
        // hasMore() is false.
        ViewUtil.setViewVisibility(curGroupViewHolder.dividerView, true);
        if (!hasMore() && showAsCard
                && groupPosition == answer.body.get(helpListIndex).children
                        .size() - 1) {
            ViewUtil.setViewVisibility(curGroupViewHolder.dividerView, false);
            convertView.setBackgroundResource(R.drawable.foot_bg);
        }
        convertView.setBackgroundResource(R.drawable.item_bg);
        setItemBackground(convertView);
        return convertView;
    }

    /**
     * Matches by substring, so a tag such as "hot,new" shows both badges and an empty tag shows
     * neither; a null tag throws.
     */
    private void showTag(String tag, ImageView hotImageView,
            ImageView newImageView) {
        ViewUtil.setViewVisibility(hotImageView, tag.contains("hot"));
        ViewUtil.setViewVisibility(newImageView, tag.contains("new"));
    }

    @Override
    public String getType() {
        return TYPE;
    }

    /**
     * Handles child clicks reported by the list itself and mirrors openOnClickListener, taking
     * positions from the callback instead of from tags.
     */
    @Override
    protected void onClickChildrenItem(ExpandableListView parent, View v,
            int groupPosition, int childPosition, long id) {
        AnswerItem parentItem = getGroup(groupPosition);
        AnswerItem childItem = getChild(groupPosition, childPosition);
        QaRequest qaRequest = RequestFactory.createQaRequest(childItem.title,
                parentItem.content.get(2), "help");

        if (showAsCard) {
            ((HomeActivity) currentActivity).launchQueryToBe(qaRequest);
        } else {
            Intent intent = new Intent(currentActivity, HomeActivity.class);
            intent.putExtra("qaRequest",
                    JSONUtil.toJSONString(qaRequest));
            intent.putExtra("isFromHelp", true);
            currentActivity.startActivity(intent);
        }
    }

    @Override
    public AnswerItem getGroup(int groupPosition) {
        return answer.body.get(helpListIndex).children.get(groupPosition);
    }

    @Override
    public AnswerItem getChild(int groupPosition, int childPosition) {
        return answer.body.get(helpListIndex).children.get(groupPosition).children
                .get(childPosition);
    }

    @Override
    public int getGroupCount() {
        // Card mode reports at most 10 groups.
        return showAsCard ? Math.min(10, answer.body.get(helpListIndex).children.size())
                : answer.body.get(helpListIndex).children.size();
    }

    /**
     * Unlike getGroupCount, child counts are not capped in card mode.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        return answer.body.get(helpListIndex).children.get(groupPosition).children
                .size();
    }

    /**
     * Switches to another body element and redraws, and index must lie within answer.body or every
     * later accessor throws.
     */
    public void showHelpListWith(int index) {
        helpListIndex = index;
        notifyDataSetChanged();
    }
}
