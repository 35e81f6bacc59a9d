/*
 * Pages through locally read books, one inflated card per entry showing a cover, a title and the
 * last-reading text. Tapping the cover opens a screen for that book, chosen by the book's type.
 * The final position is turned into a "more" tile: its book data is bound first, then the cover is
 * replaced, the texts are hidden and the click goes to a screen of more local reads. Views are
 * created in instantiateItem and removed in destroyItem, with the view as the page key.
 */
package com.mp.phone.module.base.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.mp.phone.R;
import com.mp.phone.module.logic.bean.LocalReadBookModel;
import com.mp.phone.module.logic.bookstatistics.BookStatisticsActivity;
import com.mp.phone.module.logic.morelocalread.MoreLocalReadActivity;
import com.mp.phone.module.logic.oralexam.PaperListActivity;
import com.mp.sharedandroid.util.FileUtils;
import com.mp.sharedandroid.util.PathConfig;

import java.util.ArrayList;

public class StatisticalviewpagerAdapter extends PagerAdapter {
    private ArrayList<LocalReadBookModel> books = new ArrayList<>();
    private Context context;

    public StatisticalviewpagerAdapter(ArrayList<LocalReadBookModel> books, Context context) {
        this.books = books;
        this.context = context;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View view = LayoutInflater.from(context).inflate(R.layout.book_viewpager_item, null);
        LinearLayout ll_book_last_study = (LinearLayout) view.findViewById(R.id.ll_book_last_study);
        ImageView iv_book_change_item = (ImageView) view.findViewById(R.id.iv_book_change_item);
        TextView tv_book_change_item = (TextView) view.findViewById(R.id.tv_book_change_item);
        TextView tv_book_last_study = (TextView) view.findViewById(R.id.tv_book_last_study);
        // The cover's cache location comes from the book id: the directory imageDir/<id> and the
        // file name <id>.jpg, both handed to FileUtils.loadImage along with book_default.
        String fullPath = PathConfig.imageDir + "/" + books.get(position).getId();
        String filename = books.get(position).getId() + ".jpg";
        FileUtils.loadImage(Glide.with(context), books.get(position).getPhoto(), fullPath, filename, iv_book_change_item
                , R.drawable.book_default);

        // A non-empty display name takes precedence over the plain name, both here and in the
        // extras below.
        if (!TextUtils.isEmpty(books.get(position).getDisplayName())) {
            tv_book_change_item.setText(books.get(position).getDisplayName());
        } else {
            tv_book_change_item.setText(books.get(position).getName());
        }

        tv_book_last_study.setText(books.get(position).getLastReading());

        iv_book_change_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();

                // Type "SPEAKING" opens the paper list; any other type, including null, opens book
                // statistics.
                if ("SPEAKING".equals(books.get(position).getType())) {
                    intent.setClass(context, PaperListActivity.class);
                } else {
                    intent.setClass(context, BookStatisticsActivity.class);
                }
                // With an empty or null id nothing is started, so the tap is ignored.
                if (!TextUtils.isEmpty(books.get(position).getId())) {
                    intent.putExtra("bookid", books.get(position).getId());
                    intent.putExtra("bookface", books.get(position).getPhoto());
                    if (!TextUtils.isEmpty(books.get(position).getDisplayName())) {
                        intent.putExtra("bookname", books.get(position).getDisplayName());
                    } else {
                        intent.putExtra("bookname", books.get(position).getName());
                    }
                    context.startActivity(intent);
                }

            }
        });
        // Example: with 5 books, pages 0 to 3 show books and page 4 becomes the more tile, so the
        // last entry's own data is never visible. With 1 book, the only page is the tile.
        if (position == getCount() - 1) {
            Glide.with(context).load(R.drawable.localreadmore).placeholder(R.drawable.book_default).crossFade(10).into(iv_book_change_item);
            ll_book_last_study.setVisibility(View.GONE);
            tv_book_change_item.setVisibility(View.GONE);
            tv_book_last_study.setVisibility(View.GONE);
            // Replaces the listener set above, so this tile never opens a book screen.
            iv_book_change_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, MoreLocalReadActivity.class);
                    context.startActivity(intent);
                }
            });
        }
        container.addView(view);
        return view;
    }

    @Override
    public int getCount() {
        return books.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;

    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);

    }
}
