/*
 * Renders a study-detail report as an expandable list: each group is a module entry from
 * studyDetail, and each child is one of that module's activities. The studyType string decides how
 * children look. "book" shows a reading count and a duration. "speech" embeds a ListView of
 * sentence results backed by SentenceAdapter, resized to its full content height so every sentence
 * shows inside the child row. Group and child views reuse convertView when one is given.
 */
package com.mp.phone.module.base.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mp.phone.R;
import com.mp.shared.common.bean.BookActivitiesModel;
import com.mp.shared.common.bean.BookContentStudyDetailModel;
import com.mp.shared.common.bean.BookSentencesModel;
import com.mp.shared.common.bean.BookStudyDetailModel;
import com.mp.sharedandroid.util.DecimalUtils;

import java.util.ArrayList;

public class StudyExpandableAdapter extends BaseExpandableListAdapter {
    private Context context;
    private BookContentStudyDetailModel studyDetail = new BookContentStudyDetailModel();
    private String studyType;

    public StudyExpandableAdapter(Context context) {
        this.context = context;
    }

    public StudyExpandableAdapter(Context context, BookContentStudyDetailModel studyDetail, String studyType) {
        this.context = context;
        this.studyDetail = studyDetail;
        this.studyType = studyType;
    }

    @Override
    public int getGroupCount() {
        return studyDetail.getArrayList().size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return studyDetail.getArrayList().get(groupPosition).getArrayList().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return studyDetail.getArrayList().get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return studyDetail.getArrayList().get(groupPosition).getArrayList().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions, so they stay stable only while the data is not reordered or
        // changed.
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (null == convertView) {
            convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                    R.layout.study_expand_parent, null);
        }
        // The layout id serves as the tag key, which meets setTag's rule that keys be application
        // resource ids; the group position is stored under it.
        convertView.setTag(R.layout.study_expand_parent,groupPosition);
        TextView tv_moudle_name = (TextView) convertView.findViewById(R.id.tv_moudle_name);
        TextView tv_moudle_date = (TextView) convertView.findViewById(R.id.tv_moudle_date);

        BookStudyDetailModel bookStudyDetailModel = new BookStudyDetailModel();

        bookStudyDetailModel = studyDetail.getArrayList().get(groupPosition);
        String model = bookStudyDetailModel.getModel();
        String unit = bookStudyDetailModel.getUnit();
        String name = bookStudyDetailModel.getName();
        // A date stored as the literal string "null" shows as blank. Model, unit and name are
        // joined with single spaces as they are.
        String date = "null".equals(bookStudyDetailModel.getDate()) ? "" : bookStudyDetailModel.getDate();

        tv_moudle_name.setText(model + " " + unit + " " + name);
        tv_moudle_date.setText(date);


        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (null == convertView) {
            convertView = ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                    R.layout.study_expand_child, null);
        }
        convertView.setTag(R.layout.study_expand_child, groupPosition);
        TextView tv_child_sentences = (TextView) convertView.findViewById(R.id.tv_child_sentences);
        TextView tv_child_study_time = (TextView) convertView.findViewById(R.id.tv_child_study_time);
        ListView type_list = (ListView) convertView.findViewById(R.id.lv_expand);
        tv_child_sentences.setText(studyDetail.getArrayList().get(groupPosition).getArrayList().get(childPosition).getName());

        // For a studyType other than "book" or "speech" no visibility is set, so a recycled
        // convertView keeps the previous child's state.
        if ("book".equals(studyType)) {
            tv_child_study_time.setVisibility(View.VISIBLE);
            type_list.setVisibility(View.GONE);
            BookActivitiesModel bookBean = studyDetail.getArrayList().get(groupPosition).getArrayList().get(childPosition);

            float duration = DecimalUtils.roundFloat(bookBean.getDuration(), 1);

            tv_child_study_time.setText("点读" + bookBean.getNumber() + "次" + "  -  " + "时长" + duration + "分钟");
        } else if ("speech".equals(studyType)) {
            tv_child_study_time.setVisibility(View.GONE);
            type_list.setVisibility(View.VISIBLE);

            ArrayList<BookSentencesModel> sentences = new ArrayList<>();
            sentences = studyDetail.getArrayList().get(groupPosition).getArrayList().get(childPosition).getSentences();
            // A new SentenceAdapter is set on every bind, and then the list height is set to the
            // sum of its rows, so all sentences fit in the child row without inner scrolling.
            type_list.setAdapter(new SentenceAdapter(sentences, context));
            adjustListViewHeight(type_list);
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    /**
     * listview高度的适配
     *
     * @param listView listview
     */
    public void adjustListViewHeight(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        // With no adapter there is nothing to measure, so the height is left unchanged.
        if (listAdapter == null) {
            // pre-condition
            return;
        }

        // Every row is built through the adapter with no recycled view and measured with
        // unspecified width and height. The heights are summed, plus one divider between each pair
        // of rows. Example: 3 rows of 60px with a 2px divider give 180 + 2 × 2 = 184. The list
        // must already have layout params, since their height is overwritten in place.
        int totalHeight = 0;
        int adapterCount = listAdapter.getCount();
        for (int i = 0; i < adapterCount; i++) {
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Math.max keeps the divider term at 0 for an empty list instead of allowing -1 dividers.
        params.height = totalHeight
                + (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
    }
}
