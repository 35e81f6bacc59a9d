/*
 * Adapts a list of big problems, each holding sub-problems, to an ExpandableListView for an
 * exam-result screen. Group rows show only the big problem's title. getChildView builds each child
 * row: it asks chooseItemType for a layout kind based on the group position and whether the
 * sub-problem has an image, then calls the matching create method. Every child view is newly
 * inflated rather than recycled, and most child rows wire their play button to playVoice for the
 * user's recording. The problems list is held by reference, so the owner can change it and then
 * call notifyDataSetChanged.
 */
package com.mp.phone.module.logic.oralexam;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.bumptech.glide.Glide;
import com.github.lzyzsd.circleprogress.DonutProgress;
import com.mp.phone.R;
import com.mp.phone.module.base.ui.view.toast.ToastUtil;
import com.mp.phone.module.logic.bean.BigProblemModule;
import com.mp.phone.module.logic.bean.SmallProblemModule;
import com.mp.shared.common.bean.RecognizeInfo;
import com.mp.sharedandroid.util.AudioPlayer;
import com.mp.sharedandroid.util.DecimalUtils;

import java.util.ArrayList;

public class ProblemListAdapter extends BaseExpandableListAdapter
{
	private Context context;
	/**
	 * This is the owner's list object, stored as passed and not copied, so the owner's later
	 * changes show here.
	 */
	private ArrayList<BigProblemModule> problems;

	public ProblemListAdapter(Context context, ArrayList<BigProblemModule> problems)
	{
		this.context = context;
		this.problems = problems;
	}

	@Override
	public int getGroupCount()
	{
		return problems.size();
	}

	@Override
	public int getChildrenCount(int groupPosition)
	{
		// Returns 0 instead of throwing when the sub-topic lookup fails, for example when
		// getSubTopic returns null.
		int ret = 0;
		try {
			ret = problems.get(groupPosition).getSubTopic().size();
		} catch (Exception e) {}
		return ret;
	}

	@Override
	public Object getGroup(int groupPosition)
	{
		return problems.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition)
	{
		return problems.get(groupPosition).getSubTopic().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition)
	{
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition)
	{
		return childPosition;
	}

	@Override
	public boolean hasStableIds()
	{
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
	{
		if (convertView == null)
		{
			// A view is inflated only when no recycled row is passed in. The title is set on every
			// call, so a recycled row still shows its own group's title.
			LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = mInflater.inflate(R.layout.module_list_group_item_big_problem, null);
		}
		convertView.setTag(R.layout.module_list_group_item_big_problem, groupPosition);

		TextView title = (TextView) convertView.findViewById(R.id.tv_big_problem);
		title.setText(problems.get(groupPosition).getTitle());

		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
	{
		// The cast assumes the sub-topic list holds SmallProblemModule items.
		final SmallProblemModule problem = (SmallProblemModule) problems.get(groupPosition).getSubTopic().get(childPosition);
		// The type picks the layout. For types 1 to 6, convertView is replaced by a newly inflated
		// view; for any other value, the incoming convertView is returned unchanged.
		int itemType = chooseItemType(groupPosition, problem);
		if (itemType == 1)
		{
			convertView = createType1View(groupPosition, childPosition, problem);
		}
		else if (itemType == 2)
		{
			convertView = createType2View(groupPosition, childPosition, problem);
		}
		else if (itemType == 3)
		{
			convertView = createType3View(groupPosition, childPosition, problem);
		}
		else if (itemType == 4)
		{
			convertView = createExampleView(groupPosition, childPosition, problem);
		}
		else if (itemType == 5)
		{
			convertView = createType5View(groupPosition, childPosition, problem);
		}
		else if (itemType == 6)
		{
			convertView = createType6View(groupPosition, childPosition, problem);
		}
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition)
	{
		return true;
	}

	private void playVoice(String url)
	{
		// A loading toast is shown, then the URL goes to the shared AudioPlayer instance with a
		// null listener. Callers check that the URL is not empty before calling.
		ToastUtil.show("正在加载，请稍后...");
		AudioPlayer.getInstance().play(url, null);
	}

	/**
	 * 判断每个item的布局类型
	 * @param groupPosition 位置
	 * @param problem 题目
	 * @return 1、2、3或6
	 */
	private int chooseItemType(int groupPosition, SmallProblemModule problem)
	{
		// Position decides before content. Groups 0 and 1 always get types 1 and 2, even when the
		// sub-problem has an image. Later groups get 3 for a non-empty image URL and 6 otherwise;
		// for example, group 2 with imageUrl "" gets 6.
		if (groupPosition == 0)
		{
			return 1;
		}
		else if (groupPosition == 1)
		{
			return 2;
		}
		// 带图片的题目
		else if (!TextUtils.isEmpty(problem.getImageUrl()))
		{
			return 3;
		}
		else
		{
			return 6;
		}
	}

	/**
	 * 第一大题的子项，选择布局1
	 *
	 */
	private View createType1View(int groupPosition, int childPosition, final SmallProblemModule problem)
	{
		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View convertView = mInflater.inflate(R.layout.module_list_group_item_small_problem1, null);
		convertView.setTag(R.layout.module_list_group_item_small_problem1, groupPosition);

		TextView position = (TextView) convertView.findViewById(R.id.tv_position);
		TextView content = (TextView) convertView.findViewById(R.id.tv_content);
		TextView score = (TextView) convertView.findViewById(R.id.tv_score);
		ImageView imb_play = (ImageView) convertView.findViewById(R.id.imb_play);
		Button btn_contrast = (Button) convertView.findViewById(R.id.btn_contrast);
		Button btn_answer = (Button) convertView.findViewById(R.id.btn_answer);

		// 隐藏答案区域
		convertView.findViewById(R.id.ll_footer).setVisibility(View.GONE);
		// 按钮均不可用
		btn_contrast.setVisibility(View.GONE);
		btn_answer.setVisibility(View.GONE);

		// Evaluation runs left to right, so childPosition + 1 is added as numbers first. Child 0
		// shows "1.".
		position.setText(childPosition + 1 + ".");
		content.setText(problem.getQuestion());
		// The score is rounded to two decimals by DecimalUtils and suffixed with 分.
		score.setText(DecimalUtils.roundFloat(problem.getUserPoints(), 2) + "分");
		imb_play.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// TextUtils.isEmpty treats null and "" alike, so either value shows the toast
				// instead of trying to play.
				if (!TextUtils.isEmpty(problem.getUserVoice()))
				{
					playVoice(problem.getUserVoice());
				}
				else
				{
					ToastUtil.show("暂无音频文件..");
				}
			}
		});

		return convertView;
	}

	/**
	 * 第二大题的子项，选择布局2
	 *
	 */
	private View createType2View(int groupPosition, int childPosition, final SmallProblemModule problem)
	{
		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View convertView = mInflater.inflate(R.layout.module_list_group_item_small_problem2, null);
		convertView.setTag(R.layout.module_list_group_item_small_problem2, groupPosition);

		final TextView contentText = (TextView) convertView.findViewById(R.id.tv_content);
		View answerBar = convertView.findViewById(R.id.ll_footer);
		// The footer is hidden. The contrast and answer buttons looked up below are still wired to
		// swap what contentText shows.
		answerBar.setVisibility(View.GONE);

		TextView scoreText = (TextView) convertView.findViewById(R.id.tv_score);
		ImageView playButton = (ImageView) convertView.findViewById(R.id.imb_play);
		Button contrastButton = (Button) convertView.findViewById(R.id.btn_contrast);
		Button answerButton = (Button) convertView.findViewById(R.id.btn_answer);

		DonutProgress firstDonutProgress = (DonutProgress) convertView.findViewById(R.id.ac_first);
		DonutProgress secondDonutProgress = (DonutProgress) convertView.findViewById(R.id.ac_second);
		DonutProgress threeDonutProgress = (DonutProgress) convertView.findViewById(R.id.ac_three);

		// The three scores are cast to int, which drops the fraction (86.9 becomes 86), and are
		// then set as donut progress values.
		int integrity = (int) problem.getIntegrity();
		int pronunciation = (int) problem.getPronunciation();
		int fluency = (int) problem.getFluency();

		firstDonutProgress.setProgress(integrity);
		secondDonutProgress.setProgress(pronunciation);
		threeDonutProgress.setProgress(fluency);

		contentText.setText(problem.getQuestion());

		scoreText.setText(DecimalUtils.roundFloat(problem.getUserPoints(), 2) + "分");

		// 播放用户录音
		playButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (!TextUtils.isEmpty(problem.getUserVoice()))
				{
					playVoice(problem.getUserVoice());
				}
				else
				{
					ToastUtil.show("暂无音频文件..");
				}

			}
		});

		// 字体染色逻辑
		final String markTitle;
		// markTitle must be final to be captured by the click listener. The string is built in
		// markTitle1, and each branch assigns markTitle exactly once at its end.
		String markTitle1;
		Gson gson = new Gson();
		// Parses the user's recognition JSON into per-word text and score pairs. A null or empty
		// result leaves markTitle null, and the contrast button then does nothing.
		ArrayList<RecognizeInfo> recognizeList = gson.fromJson(
				problem.getUserRecognizeTxt(),
				new com.google.gson.reflect.TypeToken<ArrayList<RecognizeInfo>>()
				{
				}.getType());
		if (recognizeList != null && !recognizeList.isEmpty())
		{
			StringBuilder sb = new StringBuilder();

			for (RecognizeInfo r : recognizeList)
			{
				// 大于7分字体染色
				if (Float.parseFloat(r.getScore()) > 7)
				{
					// Each score string is parsed as a float. Above 7 is green (#32c959); 7 or
					// below is dark grey (#333333). Every word is followed by a space.
					sb.append("<font color='" + "#32c959" + "'>" + r.getText() + "</font>");
					sb.append(" ");
				}
				else
				{
					sb.append("<font color='" + "#333333" + "'>" + r.getText() + "</font>");
					sb.append(" ");
				}
			}
			markTitle1 = sb.toString();
			markTitle1 = markTitle1.replace(" <font color='" + "#333333" + "'>" + "." + "</font>" + " ", "<font color='" + "#333333" + "'>" + "." + "</font>");
			markTitle1 = markTitle1.replace(" <font color='" + "#333333" + "'>" + "’" + "</font>" + " ", "<font color='" + "#333333" + "'>" + "’" + "</font>");
			markTitle = markTitle1;
		}
		else
		{
			markTitle1 = null;
			markTitle = markTitle1;
		}
		// Contrast replaces the question with the coloured HTML version of the recognised words.
		contrastButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Does nothing when no recognition data was parsed.
				if (!TextUtils.isEmpty(markTitle))
				{
					contentText.setText(Html.fromHtml(markTitle));
				}
			}
		});
		// Answer restores the plain question text, undoing a contrast click.
		answerButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				contentText.setText(problem.getQuestion());
			}
		});

		return convertView;
	}

	/**
	 * 带图片的子项，选择布局3
	 *
	 */
	private View createType3View(int groupPosition, int childPosition, final SmallProblemModule problem)
	{
		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View convertView = mInflater.inflate(R.layout.module_list_group_item_small_problem3, null);
		convertView.setTag(R.layout.module_list_group_item_small_problem3, groupPosition);

		TextView position = (TextView) convertView.findViewById(R.id.tv_position);
		TextView score = (TextView) convertView.findViewById(R.id.tv_score);
		ImageView playButton = (ImageView) convertView.findViewById(R.id.imb_play);
		ImageView image = (ImageView) convertView.findViewById(R.id.iv_question);
		Button contrastButton = (Button) convertView.findViewById(R.id.btn_contrast);
		Button answerButton = (Button) convertView.findViewById(R.id.btn_answer);
		TextView answerText = (TextView) convertView.findViewById(R.id.tv_answer);

		// 文字对比不可用
		contrastButton.setVisibility(View.GONE);

		// Glide loads the image URL into the question ImageView. In this adapter, chooseItemType
		// only routes here when that URL is not empty.
		Glide.with(context).load(problem.getImageUrl()).into(image);

		score.setText(DecimalUtils.roundFloat(problem.getUserPoints(), 2) + "分");
		position.setText(childPosition + 1 + ".");
		// Reference answers are joined one per line, and the final newline is cut. For example,
		// ["a","b"] builds "a\nb\n" (length 4) and shows "a\nb"; an empty list shows "".
		ArrayList<String> refAnswer = problem.getRefAnswer();
		StringBuilder answerBuilder = new StringBuilder("");
		for (String item : refAnswer)
		{
			answerBuilder.append(item);
			answerBuilder.append("\n");
		}
		// 去掉末尾换行
		answerText.setText(answerBuilder.length() > 0 ? answerBuilder.toString().substring(0, answerBuilder.length() - 1) : "");

		playButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (!TextUtils.isEmpty(problem.getUserVoice()))
				{
					playVoice(problem.getUserVoice());
				}
				else
				{
					ToastUtil.show("暂无音频文件..");
				}
			}
		});

		return convertView;
	}

	/**
	 * 例题子项，按位置选择例题布局或布局3/4/5
	 *
	 */
	private View createExampleView(int groupPosition, int childPosition, final SmallProblemModule problem)
	{

		View convertView;

		// Child positions map to fixed rows. 0 is the first example header, 1 is question 1 in
		// layout 4, 2 is an example header, 3 is question 2 in layout 5, 4 is the third example
		// with its prompt hidden, and 5 onward use layout 3, numbered from 3.
		if (childPosition == 0)
		{
			LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = mInflater.inflate(R.layout.module_list_group_item_small_problem_eg1, null);
			convertView.setTag(R.layout.module_list_group_item_small_problem_eg1, groupPosition);
		}
		else if (childPosition == 1)
		{
			LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = mInflater.inflate(R.layout.module_list_group_item_small_problem4, null);
			convertView.setTag(R.layout.module_list_group_item_small_problem4, groupPosition);

			TextView position = (TextView) convertView.findViewById(R.id.tv_position);
			TextView score = (TextView) convertView.findViewById(R.id.tv_score);
			ImageView playButton = (ImageView) convertView.findViewById(R.id.imb_play);
			Button contrastButton = (Button) convertView.findViewById(R.id.btn_contrast);
			Button answerButton = (Button) convertView.findViewById(R.id.btn_answer);

			// The number is childPosition itself, so child 1 shows "1.".
			position.setText(childPosition + ".");
			contrastButton.setVisibility(View.GONE);

			playButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (!TextUtils.isEmpty(problem.getUserVoice()))
					{
						playVoice(problem.getUserVoice());
					}
					else
					{
						ToastUtil.show("暂无音频文件..");
					}
				}
			});
		}
		else if (childPosition == 2)
		{
			LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = mInflater.inflate(R.layout.module_list_group_item_small_problem_eg2, null);
			convertView.setTag(R.layout.module_list_group_item_small_problem_eg2, groupPosition);
		}
		else if (childPosition == 3)
		{
			LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = mInflater.inflate(R.layout.module_list_group_item_small_problem5, null);
			convertView.setTag(R.layout.module_list_group_item_small_problem5, groupPosition);

			TextView position = (TextView) convertView.findViewById(R.id.tv_position);
			TextView score = (TextView) convertView.findViewById(R.id.tv_score);
			ImageView playButton = (ImageView) convertView.findViewById(R.id.imb_play);
			Button contrastButton = (Button) convertView.findViewById(R.id.btn_contrast);
			Button answerButton = (Button) convertView.findViewById(R.id.btn_answer);

			// The number is childPosition - 1, so child 3 shows "2.".
			position.setText(childPosition - 1 + ".");
			contrastButton.setVisibility(View.GONE);

			playButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (!TextUtils.isEmpty(problem.getUserVoice()))
					{
						playVoice(problem.getUserVoice());
					}
					else
					{
						ToastUtil.show("暂无音频文件..");
					}
				}
			});
		}
		else if (childPosition == 4)
		{
			LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = mInflater.inflate(R.layout.module_list_group_item_small_problem_eg2, null);
			convertView.setTag(R.layout.module_list_group_item_small_problem_eg2, groupPosition);

			TextView eg = (TextView) convertView.findViewById(R.id.tv_eg);
			View prompt = convertView.findViewById(R.id.ll_prompt);
			prompt.setVisibility(View.GONE);

			// The second example layout is reused, relabelled as the third example, with its
			// prompt area hidden.
			eg.setText("例3");
		}
		else
		{
			LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = mInflater.inflate(R.layout.module_list_group_item_small_problem3, null);
			convertView.setTag(R.layout.module_list_group_item_small_problem3, groupPosition);

			TextView position = (TextView) convertView.findViewById(R.id.tv_position);
			// The number is childPosition - 2, so child 5 shows "3." and child 6 shows "4.",
			// continuing after questions 1 and 2.
			position.setText(childPosition - 2 + ".");

			TextView score = (TextView) convertView.findViewById(R.id.tv_score);
			ImageView playButton = (ImageView) convertView.findViewById(R.id.imb_play);
			Button contrastButton = (Button) convertView.findViewById(R.id.btn_contrast);
			Button answerButton = (Button) convertView.findViewById(R.id.btn_answer);

			position.setText(childPosition - 2 + ".");
			contrastButton.setVisibility(View.GONE);

			playButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (!TextUtils.isEmpty(problem.getUserVoice()))
					{
						playVoice(problem.getUserVoice());
					}
					else
					{
						ToastUtil.show("暂无音频文件..");
					}
				}
			});
		}

		return convertView;
	}

	/**
	 * 使用布局1，分数四舍五入到两位小数
	 *
	 */
	private View createType5View(int groupPosition, int childPosition, final SmallProblemModule problem)
	{
		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View convertView = mInflater.inflate(R.layout.module_list_group_item_small_problem1, null);
		convertView.setTag(R.layout.module_list_group_item_small_problem1, groupPosition);

		TextView position = (TextView) convertView.findViewById(R.id.tv_position);
		TextView content = (TextView) convertView.findViewById(R.id.tv_content);
		TextView score = (TextView) convertView.findViewById(R.id.tv_score);
		ImageView imb_play = (ImageView) convertView.findViewById(R.id.imb_play);
		Button btn_contrast = (Button) convertView.findViewById(R.id.btn_contrast);
		Button btn_answer = (Button) convertView.findViewById(R.id.btn_answer);

		// 隐藏答案区域
		convertView.findViewById(R.id.ll_footer).setVisibility(View.GONE);
		// 按钮均不可用
		btn_contrast.setVisibility(View.GONE);
		btn_answer.setVisibility(View.GONE);

		position.setText(childPosition + 1 + ".");
		content.setText(problem.getQuestion());
		// Rounds with Math.round instead of DecimalUtils: 3.456 × 100 = 345.6, which rounds to
		// 346, and 346 / 100f gives 3.46. Whole values print with a decimal, for example 5 shows
		// "5.0分".
		score.setText(Math.round(problem.getUserPoints() * 100) / (float) 100 + "分");
		imb_play.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (!TextUtils.isEmpty(problem.getUserVoice()))
				{
					playVoice(problem.getUserVoice());
				}
				else
				{
					ToastUtil.show("暂无音频文件..");
				}
			}
		});

		return convertView;
	}

	/**
	 * 无图片的子项，使用布局1并显示参考答案
	 *
	 */
	private View createType6View(int groupPosition, int childPosition, final SmallProblemModule problem)
	{
		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Layout 1 is used here, but unlike type 1 the footer and answer button stay visible, and
		// tv_answer is filled with the reference answers.
		View convertView = mInflater.inflate(R.layout.module_list_group_item_small_problem1, null);
		convertView.setTag(R.layout.module_list_group_item_small_problem1, groupPosition);
		TextView position = (TextView) convertView.findViewById(R.id.tv_position);
		TextView content = (TextView) convertView.findViewById(R.id.tv_content);
		TextView score = (TextView) convertView.findViewById(R.id.tv_score);
		ImageView imb_play = (ImageView) convertView.findViewById(R.id.imb_play);
		Button btn_contrast = (Button) convertView.findViewById(R.id.btn_contrast);
		Button btn_answer = (Button) convertView.findViewById(R.id.btn_answer);
		TextView answerText = (TextView) convertView.findViewById(R.id.tv_answer);

		position.setText(childPosition + 1 + ".");
		content.setText(problem.getQuestion());
		score.setText(DecimalUtils.roundFloat(problem.getUserPoints(), 2) + "分");

		ArrayList<String> refAnswer = problem.getRefAnswer();
		StringBuilder answerBuilder = new StringBuilder("");
		// The answers are joined the same way as in createType3View: one per line with the last
		// newline cut, and "" for an empty list.
		for (String item : refAnswer)
		{
			answerBuilder.append(item);
			answerBuilder.append("\n");
		}
		// 去掉末尾换行
		answerText.setText(answerBuilder.length() > 0 ? answerBuilder.toString().substring(0, answerBuilder.length() - 1) : "");

		// 文字对比不可用
		btn_contrast.setVisibility(View.GONE);
		// The play button plays the user's recording, or shows a toast when there is no URL.
		imb_play.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (!TextUtils.isEmpty(problem.getUserVoice()))
				{
					playVoice(problem.getUserVoice());
				}
				else
				{
					ToastUtil.show("暂无音频文件..");
				}
			}
		});

		return convertView;
	}
}
