/*
 * Binds a list of Paper items to rows of item_paper_list for a ListView-style widget. The adapter
 * keeps its own list, which replaceData swaps in whole before it refreshes the view. getView
 * reuses recycled rows through a ViewHolder stored in the row's tag and fills in the name and the
 * rounded score.
 */
package com.mp.phone.module.logic.oralexam;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mp.phone.R;
import com.mp.shared.common.bean.Paper;
import com.mp.sharedandroid.util.DecimalUtils;

import java.util.ArrayList;

/**
 * Class Info: 试卷列表适配器
 */
public class PaperListAdapter extends BaseAdapter {

    private Context context;

    /**
     * Owned by the adapter and never null; replaceData copies into it, so later changes to the
     * caller's list are not seen until the next replace.
     */
    private ArrayList<Paper> papers = new ArrayList<Paper>();

    public final static class ViewHolder {

        TextView nameText;
        TextView readTimesText;
        TextView scoreText;
    }

    public PaperListAdapter(Context context) {
        this.context = context;
    }

    /**
     * addAll on a null argument throws, so callers must pass a list, even an empty one.
     */
    public void replaceData(ArrayList<Paper> data) {
        papers.clear();
        papers.addAll(data);
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return papers.size();
    }

    @Override
    public Object getItem(int pos) {
        return papers.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        // The position doubles as the id, so ids do not stay attached to a paper across
        // replaceData.
        return pos;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        Log.d("PaperListAdapter", "getView");
        // A new row is inflated only when nothing is recycled; its holder is saved as the tag, so
        // the cast below works for both new and reused rows.
        if (convertView == null) {
            ViewHolder holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_paper_list, null);
            holder.nameText = (TextView) convertView.findViewById(R.id.paper_name);
            holder.readTimesText = (TextView) convertView.findViewById(R.id.paper_read_times);
            holder.scoreText = (TextView) convertView.findViewById(R.id.paper_read_score);
            convertView.setTag(holder);
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();
        Paper model = (Paper) getItem(pos);
        Log.d("PaperListAdapter", "paperListModel:" + model.getNum());
        holder.nameText.setText(model.getName());
        // The score is rounded to one decimal place before display, e.g. 87.46 shows as 87.5.
        holder.scoreText.setText(String.valueOf(DecimalUtils.roundFloat(model.getScore(), 1)));

        return convertView;
    }
}
