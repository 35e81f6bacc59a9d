/*
 * An expandable-list adapter that groups weekly study reports by month. Each group is one month
 * model, and its children are the entries of that model's weekly list. A group header reads
 * "<month>月份学情周报". A child row reads "<month>月第<n>周学习数据", with n taken from toChineseNumeral, and
 * shows the week's end date.
 */
package com.mp.phone.module.base.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.mp.phone.R;
import com.mp.shared.common.bean.StudyNewsListModel;

import java.util.ArrayList;

public class StudyWeekAdapter  extends BaseExpandableListAdapter {

	private ArrayList<StudyNewsListModel> groups = new  ArrayList<StudyNewsListModel>();
 	private Context context;
	public StudyWeekAdapter(Context context,ArrayList<StudyNewsListModel> groups) {
		this.context = context;
		this.groups = groups;
	}
	@Override
	public int getGroupCount() {
		return groups.size();
	}
	
	@Override
	public int getChildrenCount(int groupPosition) {
		// Each group's weekly list must be non-null, because its size is the child count.
		return groups.get(groupPosition).getWeeklyList().size();
	}
	
	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return groups.get(groupPosition).getWeeklyList().get(childPosition);
	}
	
	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	/**
	 * A child id is its index alone, so the first week of every month has id 0. The stable ids
	 * reported below rest on these position-based ids.
	 */
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.study_week_parent, null);
		}
		// The group position is stored on the view under the layout's resource id as the tag key.
		convertView.setTag(R.layout.study_week_parent, Integer.valueOf(groupPosition));
		TextView parent_tv =  (TextView) convertView.findViewById(R.id.tv_parent);
		parent_tv.setText(groups.get(groupPosition).getMonth()+"月份学情周报");
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,  boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.study_week_child, null);
		}
		convertView.setTag(R.layout.study_week_child,Integer.valueOf(groupPosition));
		TextView child_tv =  (TextView) convertView.findViewById(R.id.tv_child);
		TextView endDate_tv = (TextView) convertView.findViewById(R.id.tv_end_date);
		// For example, month 3 and child 0 give "3月第一周学习数据". Child 8 or more gets an empty
		// numeral.
		child_tv.setText(groups.get(groupPosition)
				.getMonth()
				+ "月第"
				+ toChineseNumeral(childPosition) + "周学习数据");
		endDate_tv.setText(groups.get(groupPosition).getWeeklyList().get(childPosition).getEndDate());
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Maps 0 through 7 to the numerals one through eight, so 2 gives "三". Negative values and
	 * values from 8 up give an empty string.
	 */
	public static String toChineseNumeral(int data) {
		String ns[] = { "一", "二", "三", "四", "五", "六", "七", "八" };
		if (data < ns.length && data >= 0) {
			return ns[data];
		}
		return "";
	}
}
