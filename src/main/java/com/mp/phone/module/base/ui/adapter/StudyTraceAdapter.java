/*
 * A list adapter with one row per study-trace record. Each row shows the record's date along with
 * its learning-page and speaking-page counts. Every call inflates a new wyt_tj_bottom_lv_item row
 * and fills it from the record at that position.
 */
package com.mp.phone.module.base.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mp.phone.R;
import com.mp.shared.common.bean.BookStudyTrace;

import java.util.ArrayList;

public class StudyTraceAdapter  extends BaseAdapter  {

	private ArrayList<BookStudyTrace> traces = new ArrayList<BookStudyTrace>();
	private Context context;
	/**
	 * Takes the list first and the context second, the reverse of the other adapters here. The
	 * list is kept as given.
	 */
	public StudyTraceAdapter(ArrayList<BookStudyTrace> traces,Context context) {
		this.traces = traces;
		this.context = context;
	}
	@Override
	public int getCount() {
		return traces.size();
	}

	@Override
	public Object getItem(int position) {
		return traces.get(position);
	}

	@Override   
	public long getItemId(int position) {  
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A new row is inflated each time rather than reusing convertView, so a holder is
			// built for every row.
			View mView= inflater.inflate(R.layout.wyt_tj_bottom_lv_item, null);
			StudyTraceViewHolder holder = null;
			if(null == holder){
				holder = new StudyTraceViewHolder();
				holder.dateView = (TextView) mView.findViewById(R.id.tv_date);
				holder.numView = (TextView) mView.findViewById(R.id.tv_num);
				holder.bookPagesView = (TextView) mView.findViewById(R.id.tv_book_pages);
				holder.speechPagesView = (TextView) mView.findViewById(R.id.tv_speech_pages);
				mView.setTag(holder);
			}else{
				holder = (StudyTraceViewHolder) mView.getTag();
			}
		// The date is always written. The two page counts are written only when non-empty, so the
		// layout's default text stays otherwise.
		holder.dateView.setText(traces.get(position).getDate());
		if (!TextUtils.isEmpty(traces.get(position).getLearningPages())){
			holder.bookPagesView.setText(traces.get(position).getLearningPages());
		}
		if (!TextUtils.isEmpty(traces.get(position).getSpeakPages())){
			holder.speechPagesView.setText(traces.get(position).getSpeakPages());
		}
		return  mView;
	}
	
	public class StudyTraceViewHolder {
		TextView dateView;
		TextView numView;
		TextView bookPagesView;
		TextView speechPagesView;
	}
}
