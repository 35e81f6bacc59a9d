/*
 * Shows one reading question and collects the student's choice for each of its sub-questions. The
 * question has a numbered direction, optional topic images, HTML topic text and a list of
 * three-option sub-questions. onCreateView builds the view once, and it must run initAnswers
 * before initAdapter and initAdapter before bindData. This is because the adapter indexes the
 * answer slots that initAnswers creates, and bindData installs the adapter that initAdapter
 * creates. Each option tap marks the chosen SubjectOption selected, restyles that row's three
 * circles and stores the option key in the row's AnswersModule. The next button is throttled to
 * one accepted tap per two seconds. It checks that every answer is filled, then hands each answer
 * as JSON to the hosting ReadTestActivity.
 */
package com.mp.phone.module.logic.readlevel;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.mp.phone.R;
import com.mp.phone.module.base.ui.adapter.AdapterViewHolder;
import com.mp.phone.module.base.ui.adapter.LoadMoreAdapter;
import com.mp.phone.module.base.ui.view.GridViewForScrollView;
import com.mp.phone.module.base.ui.view.ListViewForScrollView;
import com.mp.phone.module.base.ui.view.toast.ToastUtil;
import com.mp.phone.module.logic.bean.AnswersModule;
import com.mp.phone.module.logic.bean.SubQuestions;
import com.mp.phone.module.logic.bean.Subject;
import com.mp.phone.module.logic.bean.SubjectOption;

import java.util.ArrayList;

public class SingleSelectQuetionFragment extends Fragment implements View.OnClickListener {
    /**
     * Kept across onCreateView calls so the layout and its bindings are built only once per
     * fragment instance.
     */
    private View rootView;
    private TextView topicText;
    private TextView directionText;
    private ListViewForScrollView subQuestionList;
    private TextView nextButton;

    private ImageView topicImage;
    private GridViewForScrollView topicImageGrid;

    private LoadMoreAdapter subQuestionAdapter;

    Subject subject;
    private ArrayList<SubQuestions> subQuestions;

    /**
     * Question number shown before the direction; it is read from the arguments and defaults to 0.
     */
    private int position;

    /**
     * Tag written on every AnswersModule this fragment creates.
     */
    private final String questionType = "singleSelectQuetion";

    /**
     * One slot per sub-question, in list order. Each slot is filled with a question id when its
     * row is bound and with a key when an option is tapped.
     */
    ArrayList<AnswersModule> answers = new ArrayList<>();
    /**
     * Static, so the two-second throttle in onClick is shared by every instance of this fragment
     * in the process.
     */
    private static long lastClickTime;
    /**
     * Template strings compared with subject.getTemplate in initAdapter. The first one shows
     * option pictures and the second shows option text.
     */
    private final String templateWithPicOptions = "1c1Txt(1Txt3PicAudioOption)";
    private final String templateWithTextOptions = "1c1Txt(1Txt3TxtOption)";

    /**
     * Puts subject and position into the arguments Bundle, which onCreateView reads back.
     */
    public static final SingleSelectQuetionFragment newInstance(Subject subject, int position) {
        SingleSelectQuetionFragment fragment = new SingleSelectQuetionFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("subject", subject);
        bundle.putInt("position", position);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only the first call inflates and binds. Later calls return the same view with its chosen
        // answers intact.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.module_fragment_subject_single_choice, container, false);

            // getArguments must be non-null here, which holds when the fragment is made through
            // newInstance.
            Bundle bundle = getArguments();
            subject = (Subject) bundle.getSerializable("subject");
            position = bundle.getInt("position", 0);

            initViews();
            initAnswers();
            initAdapter();
            bindData();
        }
        return rootView;
    }

    /**
     * Creates one empty AnswersModule per sub-question so the adapter can look answers up by row.
     * With no subject or no sub-questions the list stays empty, and the next button then submits
     * nothing.
     */
    private void initAnswers() {
        if (subject != null) {
            subQuestions = (ArrayList<SubQuestions>) subject.getSubQuestions();
            if (subQuestions != null) {
                for (int i = 0; i < subQuestions.size(); i++) {
                    AnswersModule model = new AnswersModule();
                    model.setQuestionType(questionType);
                    answers.add(model);
                }
            }
        }
    }

    private void initViews() {
        directionText = (TextView) rootView.findViewById(R.id.tv_direction);
        topicText = (TextView) rootView.findViewById(R.id.tv_topic);
        subQuestionList = (ListViewForScrollView) rootView.findViewById(R.id.lv_sub_question);
        nextButton = (TextView) rootView.findViewById(R.id.tv_next);

        topicImage = (ImageView) rootView.findViewById(R.id.iv_topic_img);
        topicImageGrid = (GridViewForScrollView) rootView.findViewById(R.id.grid_topic_img);

        nextButton.setOnClickListener(this);
    }


    private void bindData() {
        // Position 3 with direction text D is shown as 3、D.
        directionText.setText(position + "、" + subject.getDirection());

        //题图
        ArrayList<String> topicImgUrls = (ArrayList<String>) subject.getTopicImgPathSet();
        // A single URL goes to the one ImageView. Any other count, zero included, hides that view
        // and shows the grid of URLs instead, while a null list only hides the single image.
        if (topicImgUrls != null) {
            if (topicImgUrls.size() == 1) {
                Glide.with(getActivity())
                        .load(topicImgUrls.get(0))
                        .into(topicImage);
            } else {
                topicImage.setVisibility(View.GONE);
                topicImageGrid.setVisibility(View.VISIBLE);
                topicImageGrid.setAdapter(new LoadMoreAdapter(getActivity(), R.layout.module_grid_item_topic_img, topicImgUrls) {
                    @Override
                    protected void bindViewHolder(AdapterViewHolder holder, Object data) {
                        final String imgUrl = (String) data;
                        ImageView img = (ImageView) holder.getView(R.id.iv_img_item);
                        Glide.with(getActivity()).load(imgUrl).into(img);
                    }
                });
            }
        } else {
            topicImage.setVisibility(View.GONE);
        }

        if (subject.getTopic() != null) {
            String topic = subject.getTopic();
            // 下划线处理
            if (topic.contains("underline")) {
                topic = topic.replace("<span", "<u").replace("</span>", "</u>");
            }
            topicText.setText(Html.fromHtml(topic));
        }

        // Setting the divider height sets 66 pixels between sub-question rows.
        subQuestionList.setDividerHeight(66);
        subQuestionList.setAdapter(subQuestionAdapter);
    }

    private void initAdapter() {
        // Each row binds one SubQuestions and finds its answer slot by the holder's position, so
        // answers and subQuestions must keep the same length and order.
        subQuestionAdapter = new LoadMoreAdapter(getActivity(), R.layout.module_list_item_child_subject, subQuestions) {
            @Override
            protected void bindViewHolder(AdapterViewHolder holder, Object data) {
                final SubQuestions subQuestion = (SubQuestions) data;
                final AnswersModule answer = answers.get(holder.getPosition());
                // The question id is written each time the row is bound, so a slot is keyed before
                // any option is tapped.
                answer.setQuestionId(subQuestion.getId());

                // Both templates read options 0, 1 and 2, so every sub-question needs at least
                // three options.
                final ArrayList<SubjectOption> options = (ArrayList<SubjectOption>) subQuestion.getOption();

                TextView title = (TextView) holder.getView(R.id.tv_subject_title);
                final TextView A = (TextView) holder.getView(R.id.tv_A);
                final TextView B = (TextView) holder.getView(R.id.tv_B);
                final TextView C = (TextView) holder.getView(R.id.tv_C);

                final ImageView imgA = (ImageView) holder.getView(R.id.iv_A);
                final ImageView imgB = (ImageView) holder.getView(R.id.iv_B);
                final ImageView imgC = (ImageView) holder.getView(R.id.iv_C);

                final TextView circleA = (TextView) holder.getView(R.id.tv_circle_A);
                final TextView circleB = (TextView) holder.getView(R.id.tv_circle_B);
                final TextView circleC = (TextView) holder.getView(R.id.tv_circle_C);

                View ABtn = holder.getView(R.id.rl_A);
                View BBtn = holder.getView(R.id.rl_B);
                View CBtn = holder.getView(R.id.rl_C);

                title.setText(subQuestion.getTitle());

                // The picture template hides the text labels and loads the three option images.
                // The text template only sets the text and leaves visibility as the layout has it.
                // Any other template leaves the option views as inflated.
                if (templateWithPicOptions.equals(subject.getTemplate())) {
                    A.setVisibility(View.GONE);
                    B.setVisibility(View.GONE);
                    C.setVisibility(View.GONE);
                    imgA.setVisibility(View.VISIBLE);
                    imgB.setVisibility(View.VISIBLE);
                    imgC.setVisibility(View.VISIBLE);
                    Glide.with(getActivity()).load(options.get(0).getPicPath()).into(imgA);
                    Glide.with(getActivity()).load(options.get(1).getPicPath()).into(imgB);
                    Glide.with(getActivity()).load(options.get(2).getPicPath()).into(imgC);
                } else if (templateWithTextOptions.equals(subject.getTemplate())) {
                    A.setText(options.get(0).getContent());
                    B.setText(options.get(1).getContent());
                    C.setText(options.get(2).getContent());
                }

                // Each listener captures this row's options, circles and answer slot, so a tap
                // changes only its own sub-question. The three listeners differ only in the index
                // they use.
                ABtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectOption(options, 0);
                        circleA.setBackgroundResource(R.drawable.shape_option_circle_select);
                        circleB.setBackgroundResource(R.drawable.shape_option_circle_normal);
                        circleC.setBackgroundResource(R.drawable.shape_option_circle_normal);

                        circleA.setTextColor(getResources().getColor(R.color.white));
                        circleB.setTextColor(getResources().getColor(R.color.axis_text));
                        circleC.setTextColor(getResources().getColor(R.color.axis_text));
                        // The stored answer is the option's key, not its index, and a later tap on
                        // another option overwrites it.
                        answer.setStudentAnswer(options.get(0).getKey());
                    }
                });
                BBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        selectOption(options, 1);
                        circleA.setBackgroundResource(R.drawable.shape_option_circle_normal);
                        circleB.setBackgroundResource(R.drawable.shape_option_circle_select);
                        circleC.setBackgroundResource(R.drawable.shape_option_circle_normal);

                        circleA.setTextColor(getResources().getColor(R.color.axis_text));
                        circleB.setTextColor(getResources().getColor(R.color.white));
                        circleC.setTextColor(getResources().getColor(R.color.axis_text));

                        answer.setStudentAnswer(options.get(1).getKey());
                    }
                });
                CBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        selectOption(options, 2);
                        circleA.setBackgroundResource(R.drawable.shape_option_circle_normal);
                        circleB.setBackgroundResource(R.drawable.shape_option_circle_normal);
                        circleC.setBackgroundResource(R.drawable.shape_option_circle_select);

                        circleA.setTextColor(getResources().getColor(R.color.axis_text));
                        circleB.setTextColor(getResources().getColor(R.color.axis_text));
                        circleC.setTextColor(getResources().getColor(R.color.white));
                        answer.setStudentAnswer(options.get(2).getKey());
                    }
                });
            }


            // Marks only the option at position as selected and every other one as not, so
            // position 1 of three gives false, true, false.
            private void selectOption(ArrayList<SubjectOption> options, int position) {
                for (int i = 0; i < options.size(); i++) {
                    options.get(i).setSelect(i == position);
                }
            }
        };
    }

    @Override
    public void onClick(View v) {

        // A tap less than 2000 ms after the last accepted one is dropped without updating
        // lastClickTime. So taps at 0, 1500 and 2100 ms accept the first and the third.
        long currentTime = System.currentTimeMillis();
        long intervalTime = currentTime - lastClickTime;
        if (intervalTime < 2000) {
            return;
        }
        // The time is recorded before the answer check, so a tap rejected for missing answers
        // still blocks taps for the next two seconds.
        lastClickTime = currentTime;
        switch (v.getId()) {
            case R.id.tv_next:
                // If any sub-question has no chosen key, submission stops with a toast and no
                // answer is sent.
                for (AnswersModule answersModule : answers) {
                    if (answersModule.getStudentAnswer() == null) {
                        ToastUtil.show("请先完成当前题目！");
                        return;
                    }
                }
                // Each answer is sent separately as Gson JSON, and the flag is true only for the
                // last one, so three answers pass false, false, true. The host activity must be a
                // ReadTestActivity or the cast throws.
                for (int i = 0; i < answers.size(); i++) {
                    ((ReadTestActivity) getActivity()).onSubmit(new Gson().toJson(answers.get(i)), i == answers.size() - 1);
                }
                break;
        }
    }
}
