/*
 * An adapter that shows each local book as a card with its cover, title and last reading position.
 * Tapping the cover starts PaperListActivity for books of type "SPEAKING" and
 * BookStatisticsActivity for all others. The book's id, cover and title are passed as extras. No
 * activity is started when the id is empty.
 */
package com.mp.phone.module.base.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.mp.phone.R;
import com.mp.phone.module.logic.bean.LocalReadBookModel;
import com.mp.phone.module.logic.bookstatistics.BookStatisticsActivity;
import com.mp.phone.module.logic.oralexam.PaperListActivity;

import java.util.ArrayList;

public class ReadBookAdapter extends BaseAdapter {

	private ArrayList<LocalReadBookModel> books = new ArrayList<LocalReadBookModel>();
	private Context context;
	private LayoutInflater inflater;
	/**
	 * The given list is kept as is, not copied, and getCount reads its size on each call.
	 */
	public ReadBookAdapter(Context context,ArrayList<LocalReadBookModel> books) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.books = books;
	}
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position number itself rather than the book at that position.
		return position;
	}

	@Override
	public int getCount() {
		return books.size();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = null;
		if (inflater != null) {
			// A new card is inflated on every call, so convertView is never reused.
			view = inflater.inflate(R.layout.book_viewpager_item, null);
			LinearLayout ll_book_last_study = (LinearLayout) view.findViewById(R.id.ll_book_last_study);
			ImageView iv_book_change_item = (ImageView) view.findViewById(R.id.iv_book_change_item);
			TextView tv_book_change_item = (TextView) view.findViewById(R.id.tv_book_change_item);
			TextView tv_book_last_study = (TextView) view.findViewById(R.id.tv_book_last_study);
			// Glide shows the book_default drawable until the cover loads, then fades it in over
			// 10 ms.
			Glide.with(context).load(books.get(position).getPhoto()).placeholder(R.drawable.book_default).crossFade(10).into(iv_book_change_item);
			// The display name wins; the plain name is used when the display name is null or
			// empty.
			if (!TextUtils.isEmpty(books.get(position).getDisplayName())){
				tv_book_change_item.setText(books.get(position).getDisplayName());
			} else {
				tv_book_change_item.setText(books.get(position).getName());
			}
			tv_book_last_study.setText(books.get(position).getLastReading());
			iv_book_change_item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					// The type check is exact and case-sensitive, so only the string "SPEAKING"
					// leads to the paper list.
					if ("SPEAKING".equals(books.get(position).getType())) {
						intent.setClass(context, PaperListActivity.class);
					} else {
						intent.setClass(context, BookStatisticsActivity.class);
					}
						// The id, cover URL and title go out as extras "bookid", "bookface" and
						// "bookname". The title uses the same display-name fallback as the card.
						if (!TextUtils.isEmpty(books.get(position).getId())){
						intent.putExtra("bookid", books.get(position).getId());
						intent.putExtra("bookface", books.get(position).getPhoto());
						if (!TextUtils.isEmpty(books.get(position).getDisplayName())){
							intent.putExtra("bookname", books.get(position).getDisplayName());
						} else {
							intent.putExtra("bookname", books.get(position).getName());

						}
							context.startActivity(intent);
					}
				}
			});
		}
		return view;
	}
}
