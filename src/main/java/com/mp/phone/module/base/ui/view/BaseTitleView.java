/*
 * Custom title bar that inflates a fixed layout with a back area, left image and text, a centred
 * title, and right image and text. Callers can set the texts, visibility, background and click
 * handlers. By default the back area finishes the hosting Activity. When the view is built from
 * XML, the title, right icon, right text and the visibility flags for the right image and text are
 * read from styled attributes. Both right views stay hidden unless their flags are true.
 */
package com.mp.phone.module.base.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mp.phone.R;

/**
 * 自定义标题栏
 */
public class BaseTitleView extends RelativeLayout {

	// 控件
	private ImageView leftImg, rightImg;
	private TextView leftText, titleText, rightText;
	private RelativeLayout topBarLayout ;
	private RelativeLayout  leftBackLayout;
	private Drawable rightDrawable;


	public BaseTitleView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView(context);
		applyAttributes(context,attrs);
	}

	public BaseTitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
		applyAttributes(context, attrs);
	}

	/**
	 * This code-only constructor applies no attributes, so the bar shows the layout's defaults.
	 */
	public BaseTitleView(Context context) {
		super(context);
		initView(context);
	}


	/**
	 * 初始化控件
	 *
	 * @param context
	 */
	public void initView(final Context context) {
		// The layout is inflated into this view itself, so the findViewById calls below search the
		// title bar's own children.
		View.inflate(context, R.layout.base_titlebar, this);
		leftBackLayout = (RelativeLayout) findViewById(R.id.leftBack);
		topBarLayout =(RelativeLayout)findViewById(R.id.rl_topbar_root);
		leftImg = (ImageView) findViewById(R.id.left_img);
		leftText = (TextView) findViewById(R.id.left_tv);
		titleText = (TextView) findViewById(R.id.center_tv);
		rightText = (TextView) findViewById(R.id.right_tv);
		rightImg = (ImageView) findViewById(R.id.right_img);
		leftBackLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// This only finishes when the context is an Activity; with any other context, a
				// tap on the back area does nothing.
				if (context instanceof Activity) {
					((Activity) context).finish();
				}

			}
		});
	}
	
	/**
	 * 应用自定义属性
	 * @param context
	 * @param attrs
	 */
	
	public void applyAttributes(Context context,AttributeSet attrs){
		 // Attributes missing from XML come back as null, or as the false defaults given below.
		 TypedArray array =context.obtainStyledAttributes(attrs,
		            R.styleable.BaseTitleView);
	        String title = array.getString(R.styleable.BaseTitleView_middle_title);
		    rightDrawable= array.getDrawable(R.styleable.BaseTitleView_rightimgicon);
		    if(rightDrawable!=null){
		    	ImageView imgv=(ImageView) findViewById(R.id.right_img);
		    	 imgv.setImageDrawable(rightDrawable);
		    }
		    String rightTxt = array.getString(R.styleable.BaseTitleView_righttext);
		    boolean imgv = array.getBoolean(R.styleable.BaseTitleView_rightimgvisible, false);
		    boolean txtv = array.getBoolean(R.styleable.BaseTitleView_righttextvisible, false);
		    setTitle(title);
		    // setRightText makes the text visible, but setRightTextVisible runs later and sets the
		    // final state from the righttextvisible flag.
		    setRightText(rightTxt);
		    // When both right views are shown, the image is placed to the left of the text and
		    // sized to its content width and the full bar height.
		    if(imgv&&txtv){
		    	RelativeLayout.LayoutParams rl= (RelativeLayout.LayoutParams) rightImg.getLayoutParams();
		    	rl.addRule(RelativeLayout.LEFT_OF, R.id.right_tv);
		    	rl.width=LayoutParams.WRAP_CONTENT;
		    	rl.height=LayoutParams.MATCH_PARENT;
		    	rightImg.setLayoutParams(rl);
		    	 
		    }
		    
		    setRightImgVisible(imgv);
		    setRightTextVisible(txtv);
	}

	/**
	 * 功能描述：设置标题
	 *
	 * @param title
	 */
	public void setTitle(String title) {
		titleText.setText(title);
	}

	/**
	 * 功能描述：设置左边字段
	 *
	 * @param leftTxt
	 */
	public void setLeftText(String leftTxt) {
		leftText.setText(leftTxt);
	}

	/**
	 * 功能描述：设置左边返回区域显示隐藏
	 *
	 * @param visible
	 */
	public void setLeftBackVisible(boolean visible) {
		leftBackLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/**
	 * 功能描述：设置左边图片显示隐藏
	 *
	 * @param visible
	 */
	public void setLeftImgVisible(boolean visible) {
		leftImg.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/**
	 * 功能描述：设置右边文字
	 *
	 * @param rightTxt
	 */
	public void setRightText(String rightTxt) {
		// Setting text always shows the right text view, even if it was hidden before.
		rightText.setText(rightTxt);
		rightText.setVisibility(View.VISIBLE);

	}

	/**
	 * 功能描述：设置右边图片
	 *
	 */
	public void setRightImage(int res) {
		rightImg.setImageResource(res);
	}

	/**
	 * 功能描述：设置右边图片显示隐藏
	 *
	 */
	public void setRightImgVisible(boolean visible) {
		rightImg.setVisibility(visible?View.VISIBLE:View.GONE);
	}

	
	/**
	 * 功能描述：设置标题栏背景
	 */
	public void setTopbarBackgroundColor(int color){
		topBarLayout.setBackgroundColor(color);
	}

	/**
	 * 功能描述：设置右边文字显示隐藏
	 *
	 * @param visible
	 */
	public void setRightTextVisible(boolean visible) {
		rightText.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
	
	/**
	 * 添加图片右边点击事件
	 * @param r
	 */
	public void setRightImageListener(final RightClickListener r){
		// Attaching a listener also makes the image visible.
		setRightImgVisible(true);
		rightImg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				r.onRightClick();
				
			}
		});
	}

	/**
	 * 添加文字右边点击事件
	 * @param r
	 */
	public void setRightTextListener(final RightClickListener r){
		setRightTextVisible(true);
		rightText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				r.onRightClick();
				
			}
		});
	}
	
	/**
	 * 添加文字左边点击事件
	 * @param l
	 */
	public void setLeftTextListener(final LeftClickListener l){
		setRightTextVisible(true);
		// This replaces the default back handler, so the back area no longer finishes the Activity
		// and only calls l.
		leftBackLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				l.onLeftClick();
				
			}
		});
	}
	
	/**
	 * 单击事件
	 *
	 */
	public interface RightClickListener {
		/**
		 * Callback for taps on the right image or right text, as attached by setRightImageListener
		 * or setRightTextListener.
		 */
		public abstract void onRightClick();
	}
	
	/**
	 * 单击事件
	 *
	 */
	public interface LeftClickListener {
		/**
		 * Callback for taps on the back area, attached through setLeftTextListener.
		 */
		public abstract void onLeftClick();
	}
}
