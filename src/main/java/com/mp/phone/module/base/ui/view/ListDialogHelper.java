package com.mp.phone.module.base.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.mp.phone.R;
import com.mp.phone.module.base.ui.screen.ScreenHelper;
import com.mp.sharedandroid.util.DensityUtil;

import java.util.List;
import java.util.Map;

/**
 * titleView and listView hold the views of the most recently built dialog, so each dialog must be
 * fully set up before the next is built with the same helper.
 */
public class ListDialogHelper {
	/**
	 * Read when a dialog is built, so assign it first; a later assignment does not reach dialogs
	 * already built.
	 */
	public AdapterView.OnItemClickListener itemClickListener;
	private TextView titleView;
	private ListView listView;

	public Dialog createMapDialog(Context context, String title,
			List<Map<String, String>> data, String key) {

		Dialog dialog = createBaseDialog(title, context);

		Window window = dialog.getWindow();
		window.setGravity(Gravity.CENTER);
		window.setWindowAnimations(R.style.DialogShowStyle);
		window.setBackgroundDrawableResource(android.R.color.transparent);

		// Each row shows the value stored under key in its map, in tv_content.
		SimpleAdapter adapter = new SimpleAdapter(context, data,
				R.layout.uclistview_dialog_textview_items, new String[] { key },
				new int[] { R.id.tv_content });
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(itemClickListener);
		resizeListHeight(context, data);
		return dialog;
	}
	
	private void resizeListHeight(Context context, List data){
		// Up to 6 items wrap their content. Longer lists cap the list's parent at two-thirds of
		// the screen height, e.g. 1920 gives 1280 px. The parent must be a LinearLayout for the
		// cast.
		if (data.size() > 6) {
			//动态设置最大高度
			int screenHeight = ScreenHelper.getInstance(context).getScreenHeight(context);
			LinearLayout linearListView = (LinearLayout) listView.getParent();
			ViewGroup.LayoutParams layoutParams = linearListView
					.getLayoutParams();
			layoutParams.height = screenHeight * 2/3 ;
			linearListView.setLayoutParams(layoutParams);
		}
	}
	
	private Dialog createBaseDialog(String title, Context context){
		Dialog dialog;

		dialog = new Dialog(context);
		// Must come before setContentView; requesting a window feature after content is set
		// throws.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.uclistview_dialog);
		Window window = dialog.getWindow();
		// 设置显示动画
		window.setGravity(Gravity.CENTER);
		window.setWindowAnimations(R.style.DialogShowStyle);
		window.setBackgroundDrawableResource(android.R.color.transparent);
		titleView = (TextView) dialog.findViewById(R.id.title);
		titleView.setText(title);
		listView = (ListView) dialog.findViewById(R.id.listviewdialog);
		
		return dialog;
	}
	
	public Dialog createStringDialog(Context context, String title,
			List<String> data, int selectIndex) {
		Dialog dialog = createBaseDialog(title, context);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.CENTER);
		window.setWindowAnimations(R.style.DialogShowStyle);
		window.setBackgroundDrawableResource(android.R.color.transparent);
		StringListAdapter adapter = new StringListAdapter(context, data, selectIndex);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(itemClickListener);
		resizeListHeight(context, data);
		return dialog;
	}
	
	//选中后字体变大变粗
	class StringListAdapter extends BaseAdapter{
		private Context context;
		private List<String> items;
		private int selectedPosition;
		
		public StringListAdapter(Context context, List<String> items, int selectIndex) {
			super();
			this.context = context;
			this.items = items;
			this.selectedPosition = selectIndex;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			// Rows are recycled, so a reused view may carry styling from another position.
			if (convertView == null) {
				view = View.inflate(context,
						R.layout.module_view_dialog_list_only_textview, null);
			
			} else {
				view = convertView;
			}
			TextView tv = (TextView) view.findViewById(R.id.onlytextview);
			// Both branches set typeface, size and color, so a recycled row never keeps the
			// selected look. A selectIndex outside 0 to size-1 highlights no row.
			if (selectedPosition == position) {
				tv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
				tv.setTextSize(DensityUtil.scale(context, 34.0F));
				tv.setTextColor(context.getResources().getColor(R.color.edit_text));
			} else {
				tv.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
				tv.setTextSize(DensityUtil.scale(context, 28.0F));
				tv.setTextColor(context.getResources().getColor(R.color.alert_msg));
			}
			tv.setText(items.get(position));
			return view;
		}
	}
}
