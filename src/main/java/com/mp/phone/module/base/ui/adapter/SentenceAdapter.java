/*
 * Lists sentence practice results. Each row shows the sentence title, with well-recognized words
 * colored green through HTML, and a line with the practice count and the score. A row is inflated
 * fresh on every getView call.
 */
package com.mp.phone.module.base.ui.adapter;

import android.content.Context;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mp.phone.R;
import com.mp.shared.common.bean.BookSentencesModel;
import com.mp.shared.common.bean.RecognizeInfo;
import com.mp.sharedandroid.util.DecimalUtils;

import java.util.ArrayList;

public class SentenceAdapter extends BaseAdapter {
    ArrayList<BookSentencesModel> sentences = new ArrayList<>();
    private Context context;

    public SentenceAdapter(ArrayList<BookSentencesModel> sentences, Context context) {
        this.sentences = sentences;
        this.context = context;
    }

    @Override
    public int getCount() {
        return sentences.size();
    }

    @Override
    public Object getItem(int position) {
        return sentences.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.expand_lv_item, null);
        SentenceViewHolder holder = null;

        if (null == holder) {
            holder = new SentenceViewHolder();
            holder.title = (TextView) view.findViewById(R.id.tv_ex_lv_title);
            holder.score = (TextView) view.findViewById(R.id.tv_ex_lv_score);
            view.setTag(holder);
        } else {
            holder = (SentenceViewHolder) view.getTag();
        }
        ArrayList<RecognizeInfo> recognizeInfos = sentences.get(position).getRecognizeInfos();
        String title = sentences.get(position).getTitle();
        if (recognizeInfos != null && !recognizeInfos.isEmpty()) {
            for (RecognizeInfo recognizeInfo : recognizeInfos) {
                // getScore must be a numeric string, or parseFloat throws NumberFormatException.
                title = Float.parseFloat(recognizeInfo.getScore()) > 7F ? title.replace(recognizeInfo.getText(), "<font color='#32c959'>" + recognizeInfo.getText() + "</font>") : title;
            }
            holder.title.setText(Html.fromHtml(title));
        } else {
            // Without recognition data the title is set as plain text, so no HTML is interpreted.
            holder.title.setText(sentences.get(position).getTitle());
        }
        Log.e("ToT", "口语评测: " + recognizeInfos);
        float score = DecimalUtils.roundFloat(sentences.get(position).getScore(), 1);
        // Shows the practice count followed by the score as returned by DecimalUtils.roundFloat
        // with 1.
        holder.score.setText("练习：" + sentences.get(position).getNumber() + " " + "得分：" + score);
        return view;
    }

    public class SentenceViewHolder {
        TextView title;
        TextView score;
    }
}
