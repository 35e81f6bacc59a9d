/*
 * Grid of recommended goods made to sit inside a scroll view. Each constructor builds the adapter,
 * then inflates the layout and attaches the adapter to the grid; callers fill the public adapter
 * with RecommendGoodModel items. Tapping a cell opens BookIntroductionActivity for that good's id.
 */
package com.mp.phone.module.logic.bookintroduction;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.mp.phone.R;
import com.mp.phone.module.base.ui.adapter.AdapterViewHolder;
import com.mp.phone.module.base.ui.adapter.LoadMoreAdapter;
import com.mp.phone.module.base.ui.view.GridViewForScrollView;
import com.mp.phone.module.logic.bean.RecommendGoodModel;

public class RecommendGoodView extends RelativeLayout implements AdapterView.OnItemClickListener{
    private Context context;
    private GridViewForScrollView gridView;

    /**
     * Public so the owning screen can add items. initAdapter must run before initView, which hands
     * this adapter to the grid.
     */
    public LoadMoreAdapter adapter;
    public RecommendGoodView(Context context) {
        super(context);
        this.context = context;
        initAdapter();
        initView();
    }

    public RecommendGoodView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initAdapter();
        initView();
    }

    public RecommendGoodView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initAdapter();
        initView();
    }

    private void initView(){
        // Inflates with this view as parent, so the grid becomes a child of this RelativeLayout.
        View.inflate(context, R.layout.module_view_recommend_good_gridview,this);
        gridView = (GridViewForScrollView)findViewById(R.id.gv_relate_good);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
    }

    private void initAdapter(){
        adapter = new LoadMoreAdapter(context,R.layout.module_grid_item_recommend_goood) {
            @Override
            protected void bindViewHolder(AdapterViewHolder holder, Object item) {
                RecommendGoodModel recommendGoodModel = (RecommendGoodModel) item;
                ImageView iconText = (ImageView) holder.findViewById(R.id.iv_bookFace);
                TextView nameText = (TextView) holder.findViewById(R.id.tv_bookName);
                TextView price1Text = (TextView) holder.findViewById(R.id.tv_price1);
                TextView price2Text = (TextView) holder.findViewById(R.id.tv_price2);

                Glide.with(RecommendGoodView.this.context)
                        .load(recommendGoodModel.getPhoto())
                        .into(iconText);

                nameText.setText(recommendGoodModel.getName());
                // The price goes through Float and back to text, so a whole price still gets a
                // decimal part. For example, "12" becomes "12.0", giving "12" and ".0", and "9.95"
                // gives "9" and ".95".
                String[] price = String.valueOf(Float.valueOf(recommendGoodModel.getPrice())).split("\\.");
                price1Text.setText(price[0]);
                price2Text.setText("." + price[1]);
            }
        };
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes the adapter's items directly.
        RecommendGoodModel recommendGoodModel = (RecommendGoodModel) adapter.getItems().get(position);
        Intent intent = new Intent(context, BookIntroductionActivity.class);
        // Only goodId is passed, so the detail screen uses its fixed title and a false canOral.
        intent.putExtra("goodId", recommendGoodModel.getId());
        context.startActivity(intent);
    }
}
