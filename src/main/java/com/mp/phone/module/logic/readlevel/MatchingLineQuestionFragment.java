/*
 * Shows one line-matching question as a fragment: subquestions fill the left column and options
 * fill the right, with one side as text and the other as square images depending on the subject's
 * template. The MatchingLayout reports pairings through onMatchChanged, which recolors both
 * columns and writes each chosen option key into the answers list, whose order follows
 * subQuestions. The next button checks that every subquestion has an answer and then hands each
 * one to ReadTestActivity as JSON. onCreateView must run bindOptions before initAnswers, because
 * the answers list is sized from the subquestions that bindOptions reads.
 */
package com.mp.phone.module.logic.readlevel;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.mp.phone.R;
import com.mp.phone.module.base.ui.view.toast.ToastUtil;
import com.mp.phone.module.logic.bean.AnswersModule;
import com.mp.phone.module.logic.bean.SubQuestions;
import com.mp.phone.module.logic.bean.Subject;
import com.mp.phone.module.logic.bean.SubjectOption;
import com.mp.phone.module.logic.readlevel.matchinglayout.MatchingLayout;

import java.util.ArrayList;
import java.util.HashMap;

public class MatchingLineQuestionFragment extends Fragment implements View.OnClickListener, MatchingLayout.OnMatchListener {

    private View rootView;
    private TextView directionText, nextButton;
    private MatchingLayout matchingView;
    private LinearLayout leftLayout, rightLayout;

    private ArrayList<SubjectOption> options;
    private ArrayList<SubQuestions> subQuestions;
    /**
     * One entry per subquestion, in subQuestions order; a null studentAnswer marks a subquestion
     * that is not yet matched.
     */
    private ArrayList<AnswersModule> answers = new ArrayList<>();

    private Subject subject;
    private int position;
    /**
     * Stamped on every answer so the submitted JSON carries this question type.
     */
    private final String questionType = "matchingLineQuestion";
    /**
     * Compared with subject.getTemplate() in bindOptions: this value puts text on the left and
     * images on the right, and the next one swaps them. Any other template leaves both columns
     * empty.
     */
    private final String picTopTemplate = "1c6Up(Pic6Group)_1c6Down(Txt6Group)";
    private final String txtTopTemplate = "1c6Up(Txt6Group)_1c6Down(Pic6Group)";

    /**
     * Static, so the two-second click guard in onClick is shared by every instance of this
     * fragment rather than kept per page.
     */
    private static long lastClickTime;

    /**
     * Puts the subject and its display number into the arguments bundle, which onCreateView reads
     * back.
     */
    public static final MatchingLineQuestionFragment newInstance(Subject subject, int position) {
        MatchingLineQuestionFragment fragment = new MatchingLineQuestionFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("subject", subject);
        bundle.putInt("position", position);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@Nullable LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The inflated view is kept in rootView, so when the fragment's view is created again the
        // same view is returned without reading data again or adding items twice.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.module_fragment_subject_matching, container, false);
            Bundle args = getArguments();
            subject = (Subject) args.getSerializable("subject");
            // position is used only as the number shown before the direction text; it defaults to
            // 0 when absent.
            position = args.getInt("position", 0);
            initViews();
            bindOptions();
            showDirection();
            initAnswers();
        }
        return rootView;
    }

    /**
     * 初始化答案对象
     */
    private void initAnswers() {
        for (int i = 0; i < subQuestions.size(); i++) {
            AnswersModule answersModule = new AnswersModule();
            answersModule.setQuestionType(questionType);
            answersModule.setQuestionId(subQuestions.get(i).getId());
            answers.add(answersModule);
        }
    }

    /**
     * 初始化视图控件
     */
    private void initViews() {
        directionText = (TextView) rootView.findViewById(R.id.tv_direction);
        matchingView = (MatchingLayout) rootView.findViewById(R.id.matching_view);
        nextButton = (TextView) rootView.findViewById(R.id.tv_next);
        leftLayout = (LinearLayout) rootView.findViewById(R.id.ll_left);
        rightLayout = (LinearLayout) rootView.findViewById(R.id.ll_right);
        nextButton.setOnClickListener(this);
        matchingView.setOnMatchListener(this);
    }

    /**
     * 为选项视图设置数据
     */
    private void bindOptions() {
        if (subject == null) {
            return;
        } else {
            // The casts require the subject to return ArrayList instances; options is later
            // indexed by right-column position in onMatchChanged.
            options = (ArrayList<SubjectOption>) subject.getOption();
            subQuestions = (ArrayList<SubQuestions>) subject.getSubQuestions();
            if (picTopTemplate.equals(subject.getTemplate())) {
                // Weights 3.0 and 1.8 give the text column the wider share: if these are the only
                // weighted children, it gets 3.0 / 4.8 = 62.5% of the width and the image column
                // gets 37.5%.
                leftLayout.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 3.0f));
                rightLayout.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.8f));
                // 初始化左侧，题目为文本
                for (SubQuestions subQuestion : subQuestions) {
                    // Children are added in list order, so child i in each column matches index i
                    // in subQuestions or options, which onMatchChanged relies on.
                    leftLayout.addView(createTextItem(subQuestion.getTitle()));
                }
                // 初始化右侧，答案为图片
                for (SubjectOption option : options) {
                    rightLayout.addView(createImageItem(option.getPicPath()));
                }
            } else if (txtTopTemplate.equals(subject.getTemplate())) {
                leftLayout.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.8f));
                rightLayout.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 3.0f));
                // 初始化左侧，题目为图片
                for (SubQuestions subQuestion : subQuestions) {
                    leftLayout.addView(createImageItem(subQuestion.getPicPath()));
                }
                // 初始化右侧，答案为文本
                for (SubjectOption option : options) {
                    rightLayout.addView(createTextItem(option.getContent()));
                }
            }
        }
    }

    /**
     * 显示题目方向说明
     */
    private void showDirection() {
        directionText.setText(position + "、" + subject.getDirection());
    }

    /**
     * 创建文本展示视图，即每个选项的内容
     */
    private TextView createTextItem(String content) {
        LinearLayout.LayoutParams params =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // These sizes are raw pixels, so item spacing and height vary with screen density.
        params.setMargins(0, 40, 0, 0);
        TextView itemText = new TextView(getActivity());
        itemText.setBackgroundResource(R.drawable.shape_matching_bg_nor);
        itemText.setMinHeight(140);
        itemText.setGravity(Gravity.START);
        itemText.setPadding(20, 20, 20, 20);
        itemText.setLayoutParams(params);
        itemText.setText(content);
        return itemText;
    }

    /**
     * 创建点击图片展示视图，即每个选项的图片
     */
    private ImageView createImageItem(String pic) {
        LinearLayout.LayoutParams params =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 40, 0, 0);
        final ImageView imageView = new ImageView(getActivity());
        imageView.setLayoutParams(params);
        imageView.setPadding(2, 2, 2, 2);
        imageView.setBackgroundResource(R.drawable.shape_matching_bg_nor);
        imageView.setMinimumHeight(200);
        Glide.with(getActivity())
                .load(pic)
                .into(imageView);
        /* 强制设置图片的宽高比为1:1 */
        ViewTreeObserver viewTreeObserver = imageView.getViewTreeObserver();
        // Runs just before the first draw, when the width is known, so the height can be set equal
        // to it.
        viewTreeObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removed first so that the layout change below does not fire this listener again
                // on later draws.
                imageView.getViewTreeObserver().removeOnPreDrawListener(this);
                ViewGroup.LayoutParams params = imageView.getLayoutParams();
                params.height = imageView.getWidth();
                imageView.setLayoutParams(params);
                // The flag and requestLayout make MatchingLayout lay out again once the item
                // heights change.
                matchingView.needsLayout = true;
                matchingView.requestLayout();
                // Returning true lets the current draw pass go ahead.
                return true;
            }
        });
        return imageView;
    }

    /**
     * 点击下一题或提交答案
     */
    @Override
    public void onClick(View v) {
        long nowTime = System.currentTimeMillis();
        // A click within 2000 ms of the last accepted one is dropped: clicks at t=0 and t=1500
        // send only the first, while a click at t=2000 is accepted.
        if (nowTime - lastClickTime >= 2000) {
            lastClickTime = nowTime;
        } else {
            return;
        }
        if (v.getId() == R.id.tv_next) {
            // Submission is all or nothing: one unanswered subquestion shows a toast and nothing
            // is sent.
            for (AnswersModule answersModule : answers) {
                if (answersModule.getStudentAnswer() == null) {
                    ToastUtil.show("请先完成当前题目！");
                    return;
                }
            }
            // Each answer goes to the host activity separately, in subquestion order, with the
            // second argument true only for the last one; the host must be ReadTestActivity or the
            // cast fails. With no subquestions nothing is sent.
            for (int i = 0; i < answers.size(); i++) {
                ((ReadTestActivity) getActivity()).onSubmit(new Gson().toJson(answers.get(i)), i == answers.size()-1);
            }
        }
    }

    /**
     * 答案改变时回调，更改视图选择状态
     */
    @Override
    public void onMatchChanged(HashMap<Integer, Integer> answers) {
        // 遍历所有右侧选项，全部恢复为未选状态
        for (int i = 0; i < rightLayout.getChildCount(); i++) {
            // The map lists only the current pairings, so every right item is reset first;
            // otherwise a right item that lost its pairing would stay highlighted.
            rightLayout.getChildAt(i).setBackgroundResource(R.drawable.shape_matching_bg_nor);
        }
        // Keys are left-column indices and also index this.answers, since the parameter shadows
        // the field of the same name.
        for (Integer key: answers.keySet()) {
            Integer value = answers.get(key);
            // -2 means the left item is picked but not yet paired: it is highlighted while its
            // answer stays empty.
            if (value == -2) {
                // 设置左侧项为已选状态
                leftLayout.getChildAt(key).setBackgroundResource(R.drawable.shape_matching_bg_per);
                // 清空该项答案
                this.answers.get(key).setStudentAnswer(null);
            } else if (value == -1) {
                // 取消左侧项选中状态，清除选择
                leftLayout.getChildAt(key).setBackgroundResource(R.drawable.shape_matching_bg_nor);
                this.answers.get(key).setStudentAnswer(null);
            } else {
                // 左侧项连线，设置连线两侧状态，保存选择
                leftLayout.getChildAt(key).setBackgroundResource(R.drawable.shape_matching_bg_per);
                rightLayout.getChildAt(value).setBackgroundResource(R.drawable.shape_matching_bg_per);
                // Any other value is a right-column index: for {0: 2}, left item 0 and right item
                // 2 are highlighted, and answer 0 gets the key of option 2.
                this.answers.get(key).setStudentAnswer(options.get(value).getKey());
            }
        }
    }
}
