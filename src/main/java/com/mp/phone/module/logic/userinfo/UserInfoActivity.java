/*
 * Shows the signed-in user's profile from values kept in PrefsUtil and lets the user change each
 * field. onCreate builds the UserInfoViewModel, binds the views, fetches fresh profile data and
 * then redraws every row from the preferences, whether the fetch succeeds or fails. Nickname,
 * phone, email and age are edited in UserSetActivity, and the results come back through broadcasts
 * that updateReceiver writes into the matching text view. Sex and grade are picked in list
 * dialogs, sent through the view model, then stored in preferences and broadcast. The avatar goes
 * from gallery (request 1) or camera (request 2) to crop (request 3), is re-encoded into
 * head_photo.jpg and then uploaded.
 */
package com.mp.phone.module.logic.userinfo;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mp.phone.R;
import com.mp.phone.application.AppLibApplication;
import com.mp.phone.module.base.ActivityStack;
import com.mp.phone.module.base.BaseActivity;
import com.mp.phone.module.base.bluetooth.BluetoothManager;
import com.mp.phone.module.base.ui.view.ListDialogHelper;
import com.mp.phone.module.base.ui.view.LoadingDialog;
import com.mp.phone.module.base.ui.view.MPRoundImageView;
import com.mp.phone.module.base.ui.view.ProgressHud;
import com.mp.phone.module.base.ui.view.toast.ToastUtil;
import com.mp.phone.module.logic.findpassword.FindPassWordActivity;
import com.mp.phone.module.logic.login.UserLoginActivity;
import com.mp.phone.module.logic.userset.UserSetActivity;
import com.mp.shared.common.NetworkResult;
import com.mp.shared.common.bean.GradeModel;
import com.mp.sharedandroid.util.ActionSheetDialog;
import com.mp.sharedandroid.util.GlobalFlags;
import com.mp.sharedandroid.util.ImageLoader;
import com.mp.sharedandroid.util.PrefsUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A single onClick handles every row, telling them apart by view id.
 */
public class UserInfoActivity extends BaseActivity implements View.OnClickListener {
	/** 头像目录路径 不带文件名 */
	public static final String HEAD_IMAGE_DIR = Environment
			.getExternalStorageDirectory().getPath() + "/jalnorio/headimage";
	// 头像目录文件
	private File headImageDirFile = new File(HEAD_IMAGE_DIR);
	// 获取圖像的对象
	private Bitmap photoBitmap;
	/**
	 * Filled by ImageLoader from the "photo" preference, both on refresh and when the head-photo
	 * broadcast arrives.
	 */
	private MPRoundImageView photoView;
	// 共9个RelativeLayout按钮功能
	private RelativeLayout photoRow, nicknameRow, phoneRow, emailRow,
			passwordRow, logoutRow, ageRow, gradeRow, sexRow;
	private TextView nicknameText, phoneText, emailText, ageText,gradeText,sexText;
	private ImageView backIcon;
	private ImageView nicknameDivider;

	// 修改头像上传时的加载框
	private LoadingDialog progressDialog;
	/**
	 * Holds whichever sex, grade or photo dialog was created last; the item handlers dismiss it
	 * through this field, so it is assigned before the dialog is shown.
	 */
	private Dialog pickerDialog;
	/**
	 * Titles for the sex and grade list dialogs.
	 */
	private static String SEX_DIALOG_TITLE = "性别";
	private static String GRADE_DIALOG_TITLE = "选择你的学习阶段";
	private static String SEX_LABEL = "性别";
	private static String GRADE_LABEL = "年级";
	/**
	 * These two strings are both the options shown and the values sent and stored under "sex", so
	 * male is index 0 and female is index 1.
	 */
	private static String MALE = "男";
	private static String FEMALE = "女";
	// 广播接收器监听更新后信息的变化
	private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
		// Each action maps to one text view and one extra key; the head-photo action ignores its
		// extra and reloads the URL from the "photo" preference, so the image only changes if that
		// preference already holds the new URL.
		@Override
		public void onReceive(Context context, Intent intent) {
			// 修改昵称
			if (intent.getAction().equals("com.jalnorio.uc.ALTER_USER_NICKNAME")) {
				nicknameText.setText(intent.getStringExtra("nickname"));
			} else if (intent.getAction().equals(
					"com.jalnorio.uc.ALTER_USER_PHONE")) {
				phoneText.setText(intent.getStringExtra("mobile"));
			} else if (intent.getAction().equals(
					"com.jalnorio.uc.ALTER_USER_EMAIL")) {
				emailText.setText(intent.getStringExtra("email"));
			} else if(intent.getAction().equals("com.jalnorio.uc.ALTER_USER_AGE")){
				ageText.setText(intent.getStringExtra("age"));
			}else if (intent.getAction().equals(
					"com.jalnorio.uc.ALTER_USER_HEADPHOTO")) {
				ImageLoader.getInstance().displayImage(UserInfoActivity.this,(String) PrefsUtil.get("photo", ""),photoView);
			}
		}
	};
	/**
	 * Spinner for the profile fetch and the sex and grade updates; the avatar upload uses
	 * progressDialog instead.
	 */
	private ProgressHud loadingDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// bindViews must run before fetchUserInfo, because fetchUserInfo calls
		// loadingDialog.show() and bindViews is where loadingDialog is created.
		super.onCreate(savedInstanceState);
		setTranslucentStatus();
		userService = new UserInfoViewModel(this);
		setContentView(R.layout.ucpersonal_info_activity);
		ActivityStack.getInstance().addActivity(UserInfoActivity.this);
		initData();
		bindViews();
		fetchUserInfo();
		// Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
		// the activity.
		registerUpdateReceiver();
		syncGradeId();
	}
     /**
      * When a grade name is stored, fetches the grade list and stores the id of the model whose
      * name matches it; errors are ignored.
      */
     private  void syncGradeId(){
     // The default "未设置年级" doubles as the not-set marker that the next line tests for.
     final  String grade  = PrefsUtil.get("grade", "未设置年级").toString();
     if(!grade.equals("未设置年级")){
    	 userService.fetchGradeList(new UserInfoViewModel.GradeListCallback() {
				
				@Override
				public void onSuccess(NetworkResult<ArrayList<GradeModel>> result) {
					ArrayList<GradeModel> gradeList = result.getData();
					// The loop does not break, so if several models share the stored name, the id
					// of the last one is the one stored.
					for(final GradeModel gradeModel :gradeList){
						if(grade.equals(gradeModel.getName())){
							PrefsUtil.put( "", gradeModel.getId());	
						}
					}
				}
				
				@Override
				public void onError(String error) {
					
				}
			});
     }
    
     }
	
	// 请求用户数据刷新界面数据
	private void fetchUserInfo() {
		// Both outcomes dismiss the spinner and redraw from preferences, so after a failure the
		// screen shows whatever values are already cached.
		loadingDialog.show();
		userService
				.fetchUserInfo(new UserInfoViewModel.UserInfoCallback() {
					@Override
					public void onSuccess() {
						loadingDialog.dismiss();
						refreshUserInfoViews();
					}

					@Override
					public void onFailure() {
						loadingDialog.dismiss();
						refreshUserInfoViews();
					}
				});
	}

	// 注册广播接收器
	private void registerUpdateReceiver() {
		// Five actions are listed; the sex broadcast that showSexPicker sends is not among them,
		// because that picker redraws the views itself.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.jalnorio.uc.ALTER_USER_HEADPHOTO");
		filter.addAction("com.jalnorio.uc.ALTER_USER_NICKNAME");
		filter.addAction("com.jalnorio.uc.ALTER_USER_PHONE");
		filter.addAction("com.jalnorio.uc.ALTER_USER_EMAIL");
		filter.addAction("com.jalnorio.uc.ALTER_USER_AGE");
		registerReceiver(updateReceiver, filter);
	}

	// 找控件
	private void bindViews() {
		// Runs after setContentView, since every lookup needs the inflated layout.
		this.backIcon = ((ImageView) findViewById(R.id.iv_back));
		this.photoView = ((MPRoundImageView) findViewById(R.id.iv_photo));
		this.photoRow = ((RelativeLayout) findViewById(R.id.rl_photo));
		this.nicknameRow = ((RelativeLayout) findViewById(R.id.rl_nickname));
		this.ageRow = ((RelativeLayout) findViewById(R.id.rl_age));
		this.sexRow = ((RelativeLayout) findViewById(R.id.rl_sex));
		this.gradeRow = ((RelativeLayout) findViewById(R.id.rl_grade));
		this.phoneRow = ((RelativeLayout) findViewById(R.id.rl_phone));
		this.emailRow = ((RelativeLayout) findViewById(R.id.rl_email));
		this.passwordRow = ((RelativeLayout) findViewById(R.id.rl_alterPWD));
		this.logoutRow = ((RelativeLayout) findViewById(R.id.rl_logout));
		this.nicknameText = ((TextView) findViewById(R.id.tv_setNickname));
		this.ageText = ((TextView) findViewById(R.id.tv_setAge));
		this.sexText = (TextView) findViewById(R.id.tv_setSex);
		this.gradeText = ((TextView) findViewById(R.id.tv_setGrade));
		this.phoneText = ((TextView) findViewById(R.id.tv_setPhone));
		this.emailText = ((TextView) findViewById(R.id.tv_setEmail));
		this.nicknameDivider = ((ImageView) findViewById(R.id.iv_nick_divide));
		// Created with empty text; uploadHeadPhoto sets the real message just before showing it.
		this.progressDialog = LoadingDialog.createLoadingDialog(this, "",
				R.drawable.uc_progressdialog_anim);
		this.backIcon.setOnClickListener(this);
		this.photoRow.setOnClickListener(this);
		this.nicknameRow.setOnClickListener(this);
		this.ageRow.setOnClickListener(this);
		this.phoneRow.setOnClickListener(this);
		this.emailRow.setOnClickListener(this);
		this.passwordRow.setOnClickListener(this);
		this.logoutRow.setOnClickListener(this);
		this.sexRow.setOnClickListener(this);
		this.gradeRow.setOnClickListener(this);
		this.loadingDialog = new ProgressHud(this, "",
				R.drawable.uc_progressdialog_anim);
	}
	// 刷新界面信息
	private void refreshUserInfoViews() {
		// Defaults used when a key is absent: nickname "您还未设置昵称", phone the login id, age "0", and "未设置" for
		// email, sex and grade.
		this.nicknameText.setText(PrefsUtil.get("trueName", "您还未设置昵称").toString());
		// An absent "photo" key passes an empty string to ImageLoader.
		ImageLoader.getInstance().displayImage(this,(String) PrefsUtil.get("photo", ""),photoView);
		// Falls back to the login id when no mobile is stored.
		this.phoneText.setText(PrefsUtil.get("mobile", PrefsUtil.get("loginId", "")).toString());
		this.ageText.setText(PrefsUtil.get("age", "0").toString());	
		this.emailText.setText(PrefsUtil.get("email", "未设置").toString());
		this.sexText.setText(PrefsUtil.get("sex", "未设置").toString());
		this.gradeText.setText(PrefsUtil.get("grade", "未设置").toString());
	}

	/**
	 * Wraps the network calls; created in onCreate before anything that uses it.
	 */
	private UserInfoViewModel userService;

	/**
	 * Set by cropPhoto and read by uploadHeadPhoto, which decodes the crop result from this file
	 * rather than from the returned Intent.
	 */
	private Uri cropUri;

	private void initData() {

	}

	/**
	 * Written by the sex and grade item handlers and read by their success callbacks when they
	 * run; a later selection replaces it before an earlier callback reads it.
	 */
	public String selectedValue;

	// 监听按钮
	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		// After finish() the if-chain still runs, but no other branch matches the back id, so
		// nothing else happens.
		if (viewId == R.id.iv_back) {
			finish();
		}
		if (viewId == R.id.rl_logout) {
			confirmLogout();
		} else if (viewId == R.id.rl_photo) {
			// Creates the avatar directory before the picker opens, so the camera and crop steps
			// have somewhere to write.
			if (!headImageDirFile.exists())// 目录不存在
				headImageDirFile.mkdirs();
			showPhotoPicker();
		} else if (viewId == R.id.rl_nickname) {
			// Nickname, phone, email and age all open UserSetActivity with a title and the current
			// text as the hint; the new value returns through updateReceiver.
			Intent intent = new Intent(UserInfoActivity.this,
					UserSetActivity.class);
			intent.putExtra("title", "修改昵称");
			intent.putExtra("hint", nicknameText.getText());
			startActivity(intent);
		} else if (viewId == R.id.rl_phone) {
			Intent intent = new Intent(UserInfoActivity.this,
					UserSetActivity.class);
			intent.putExtra("title", "修改电话");
			intent.putExtra("hint", phoneText.getText());
			startActivity(intent);
		} else if (viewId == R.id.rl_email) {
			Intent intent = new Intent(UserInfoActivity.this,
					UserSetActivity.class);
			intent.putExtra("title", "修改邮箱");

			intent.putExtra("hint", emailText.getText());
			startActivity(intent);
		} else if (viewId == R.id.rl_age) {
			Intent intent = new Intent(UserInfoActivity.this,
					UserSetActivity.class);
			intent.putExtra("title", "修改年龄");
			intent.putExtra("hint", ageText.getText());
			startActivity(intent);
		} else if (viewId == R.id.rl_alterPWD) {
			Intent intent = new Intent(UserInfoActivity.this,
					FindPassWordActivity.class);
			intent.putExtra("title", "修改密码");
			// The stored login id is passed as the phone for the password screen.
			intent.putExtra("phone", (String) PrefsUtil.get("loginId", ""));
			startActivity(intent);
		} else if(viewId == R.id.rl_sex){
			showSexPicker();
		}else if(viewId == R.id.rl_grade){
			// The spinner covers the grade-list request; both callbacks in showGradePicker dismiss
			// it.
			if (!loadingDialog.isShowing()) {
				this.loadingDialog.show();
			}
			 showGradePicker();
		}
	}

	private void showGradePicker() {
		// Fetches the grade names, preselects the stored grade and, when one is picked, updates it
		// on the server, stores it and broadcasts it.
		userService.fetchGradeList(new UserInfoViewModel.GradeListCallback() {
            @Override
            public void onSuccess(final NetworkResult<ArrayList<GradeModel>> response) {
            	if(loadingDialog.isShowing()) {
            		loadingDialog.dismiss();
            	}
                List<String> stages = new ArrayList<>();
                // Example: grades [A, B, C] with "B" stored gives 1; an empty stored grade sets -1
                // on each pass; a stored name not in the list leaves 0.
                int selectIndex = 0;
                for (GradeModel gradeModel : response.getData()) {
                    stages.add(gradeModel.getName());
                    if (!TextUtils.isEmpty((String) PrefsUtil.get("grade", ""))) {
                        if (PrefsUtil.get("grade", "").equals(gradeModel.getName())) {
                            selectIndex = response.getData().indexOf(gradeModel);
                        }
                    } else {
                        selectIndex = -1;
                    }
                }

                ListDialogHelper dialogHelper = new ListDialogHelper();
                dialogHelper.itemClickListener = new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    	pickerDialog.dismiss();
                    	 if(!loadingDialog.isShowing()) {
                         	loadingDialog.show();
                         }
                      
                        // The position indexes the response directly, because stages was filled in
                        // the same order.
                        final GradeModel stage = response.getData().get(position);
                        selectedValue = stage.getName();
                        userService.updateGrade(stage.getId(), new UserInfoViewModel.UpdateCallback() {
                            @Override
                            public void onSuccess() {
                               ToastUtil.showToast("修改年级成功!");
                               // Preferences are written before refreshUserInfoViews so the row
                               // shows the new grade; the broadcast carries the grade name.
                               PrefsUtil.put("grade", selectedValue);
                               PrefsUtil.put("", stage.getId());
                               refreshUserInfoViews();
                               if(loadingDialog.isShowing()) {
                               	loadingDialog.dismiss();
                               }
                               Intent intent  = new Intent("com.jalnorio.ddb.update_grade_action");
                               intent.putExtra("grade", (String) PrefsUtil.get("grade", ""));
                               sendBroadcast(intent);
                            }

                            @Override
                            public void onError(String error) {
                                ToastUtil.showToast(error);	
                                if(loadingDialog.isShowing()) {
                                	loadingDialog.dismiss();
                                }
                            }
                        });
                    }
                };
                // Unlike the sex and photo dialogs, this one cannot be closed by touching outside
                // it.
                pickerDialog = dialogHelper.createStringDialog(UserInfoActivity.this, GRADE_DIALOG_TITLE, stages, selectIndex);
                pickerDialog.setCanceledOnTouchOutside(false);
                pickerDialog.show();
            }

            @Override
            public void onError(String error) {
                // On failure only a toast appears, and no dialog is created.
                if(loadingDialog.isShowing()) {
                	loadingDialog.dismiss();
                }
                ToastUtil.showToast("获取年级列表失败!");
            }
        });
		
	}

	private void confirmLogout() {
		// The action sheet has one option, so any selection logs out: it clears the cache,
		// disconnects Bluetooth, opens the login screen marked fromSet, clears
		// GlobalFlags.enabled, then finishes the main activity, the activity stack and this
		// screen.
		ActionSheetDialog.getInstance().createActionSheet(UserInfoActivity.this, new String[] { "退出当前账号" }, 0, new ActionSheetDialog.OptionSelectListener() {
			@Override
			public void onOptionSelected(int index, String caption, Dialog dialog) {
				userService.clearCache();
            BluetoothManager.getInstance().onDeviceDisconnected();
            Intent login = new Intent(UserInfoActivity.this,UserLoginActivity.class);
            login.putExtra("fromSet",true);
            startActivity(login);
            GlobalFlags.enabled = false;
            ((AppLibApplication)getApplication()).mainActivity.finish();
            ActivityStack.getInstance().finishAll();
            UserInfoActivity.this.finish();
			}
		}).show();
	}

	private void showSexPicker() {
		// Builds the two-option dialog, preselects the stored value, and on selection sends it,
		// stores it under "sex", redraws and broadcasts it.
		ListDialogHelper dialogHelper = new ListDialogHelper();
		final List<String> sexOptions = new ArrayList<>();
		sexOptions.add(MALE);
		sexOptions.add(FEMALE);
		dialogHelper.itemClickListener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				pickerDialog.dismiss();
				// The picked string is the exact value sent, stored and broadcast.
				selectedValue = sexOptions.get(position);
				loadingDialog.show();
				userService.updateUserInfo(selectedValue, new UserInfoViewModel.UpdateCallback() {
                    @Override
                    public void onSuccess() {
                        ToastUtil.showTip("修改性别成功!");
                        PrefsUtil.put("sex", selectedValue);
                        loadingDialog.dismiss();
                        refreshUserInfoViews();
                        Intent intent =  new Intent("com.jalnorio.uc.ALTER_USER_SEX");
                        intent.putExtra("sex", (String)PrefsUtil.get("sex", ""));
                        sendBroadcast(intent);
                       

                    }

                    @Override
                    public void onError(String error) {
                        ToastUtil.showToast(error);
                        loadingDialog.dismiss();
                    }
                });
			}
		};
		// Example: "女" stored gives 1; an empty value gives -1; any other non-empty value stays 0.
		int selectIndex;
        if (!TextUtils.isEmpty((String) PrefsUtil.get("sex", ""))) {
            selectIndex = 0;
            for (int i = 0; i < sexOptions.size(); i++) {
                if (sexOptions.get(i).equals(PrefsUtil.get("sex", ""))) {
                    selectIndex = i;
                    break;
                }
            }
        } else {
            selectIndex = -1;
        }
        pickerDialog = dialogHelper.createStringDialog(UserInfoActivity.this, SEX_DIALOG_TITLE, sexOptions, selectIndex);
        // Touching outside closes this dialog without a change.
        pickerDialog.setCanceledOnTouchOutside(true);
        pickerDialog.show();
		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with registerUpdateReceiver in onCreate.
		unregisterReceiver(updateReceiver);
	}

	// 获取图片
	private void showPhotoPicker() {
		// Each option map holds a single entry under the key "修改头像", the same key passed to
		// createMapDialog; position 0 is the gallery and 1 is the camera.
		ListDialogHelper dialogHelper = new ListDialogHelper();
		List<Map<String, String>> options = new ArrayList<Map<String, String>>();
		Map<String, String> option1 = new HashMap<String, String>();
		Map<String, String> option2 = new HashMap<String, String>();
		option1.put("修改头像", "从手机相册选择");
		option2.put("修改头像", "拍照");
		options.add(option1);
		options.add(option2);
		dialogHelper.itemClickListener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				pickerDialog.dismiss();
				if (position == 0) {
					// The gallery result returns its URI in the Intent, handled as request 1.
					Intent intent = new Intent(Intent.ACTION_PICK, null);
					intent.setDataAndType(
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
							"image/*");
					startActivityForResult(intent, 1);
					return;
				} else {
					Intent intent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					if (!headImageDirFile.exists())// 目录不存在
						headImageDirFile.mkdirs();
					// Deleting and recreating the file leaves an empty head_photo.jpg for the
					// camera to fill; this is the same path that case 2 rebuilds.
					File photoFile = new File(HEAD_IMAGE_DIR,
							"/head_photo.jpg");
					if (photoFile.exists()) {
						photoFile.delete();
					}
					try {
						photoFile.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
					}
					// 更改系统默认头像的存储路径
					intent.putExtra(
							MediaStore.EXTRA_OUTPUT,
							Uri.fromFile(photoFile));
					startActivityForResult(intent, 2);
					return;
				}
			}
		};
		pickerDialog = dialogHelper.createMapDialog(this, "修改头像",options, "修改头像");
		pickerDialog.setCanceledOnTouchOutside(true);
		pickerDialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		// Request codes are 1 for gallery, 2 for camera and 3 for crop. Cancelled results are
		// ignored.
		switch (requestCode) {
		// The gallery case needs data, because the picked URI comes from it.
		case 1:
			// 相册返回来的信息
			if (data != null && resultCode == RESULT_OK) {
				Uri albumUri = data.getData();
				cropPhoto(albumUri);
			}
			break;
		// The camera case ignores data because the picture was written to the EXTRA_OUTPUT file.
		case 2:
			// 拍照拍好的信息
			if (resultCode == RESULT_OK) {
				File photoFile = new File(
						HEAD_IMAGE_DIR + "/head_photo.jpg");
				Uri cameraUri = Uri.fromFile(photoFile);
				cropPhoto(cameraUri);
			}
			break;
		case 3:
			// data must be non-null here, although uploadHeadPhoto reads the image from cropUri.
			if (resultCode == RESULT_OK) {
				if (data != null) {
					uploadHeadPhoto(data);
				} else {
					ToastUtil.showMessage("没有找到图片资源");
				}
			}
		}
		// Passed to the superclass after the switch, whatever the request code.
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void cropPhoto(Uri uri) {
		// Asks for a 1:1 crop scaled to 200×200 pixels, written as JPEG to temp.jpg in the avatar
		// directory.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		cropUri = Uri.parse("file:///"
				+ UserInfoActivity.HEAD_IMAGE_DIR
				+ "/temp.jpg");
		intent.putExtra(MediaStore.EXTRA_OUTPUT, cropUri);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		startActivityForResult(intent, 3);
	}

	private void uploadHeadPhoto(Intent data) {
		// Decodes the cropped temp.jpg, re-encodes it at JPEG quality 50 into head_photo.jpg and
		// uploads that path; a FileNotFoundException is only printed.
		try {
			photoBitmap = BitmapFactory
					.decodeStream(getContentResolver().openInputStream(cropUri));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		// The rest runs only when a bitmap is present.
		if (photoBitmap != null) {
			File photoDirFile = new File(HEAD_IMAGE_DIR);
			if (!photoDirFile.exists())// 目录不存在
				photoDirFile.mkdirs();
			File photoFile = new File(HEAD_IMAGE_DIR,
					 "/head_photo.jpg");
			if (photoFile.exists())
				photoFile.delete();
			FileOutputStream out = null;
			try {
				out = new FileOutputStream(photoFile);
				// compress writes into the stream before loadPhoto is called; the stream itself is
				// closed in finally.
				photoBitmap.compress(Bitmap.CompressFormat.JPEG, 50, out);
				// 接口回调上传头像并且刷新上传页面
				userService.loadPhoto(photoFile.getAbsolutePath(),
						new UserInfoViewModel.PhotoCallback() {
							@Override
							public void onSuccess(String photoUrl) {
								if (progressDialog != null) {
									progressDialog.dismiss();
								}

								// The activity's own receiver also gets this broadcast, and it
								// reloads the image from the "photo" preference, not from this
								// extra.
								Intent intent = new Intent(
										"com.jalnorio.uc.ALTER_USER_HEADPHOTO");
								intent.putExtra("photo", photoUrl);
								sendBroadcast(intent);
								// The toast is posted to the UI thread, whichever thread delivers
								// the callback.
								UserInfoActivity.this.runOnUiThread(new Runnable() {
											@Override
											public void run() {
												ToastUtil
														.showWithContext(UserInfoActivity.this,
																"修改成功~");
											}
										});
							}

							@Override
							public void onFailure() {
								if (progressDialog != null) {
									progressDialog.dismiss();
								}
								UserInfoActivity.this.runOnUiThread(new Runnable() {
											@Override
											public void run() {
												ToastUtil.showWithContext(
																UserInfoActivity.this,
																"修改失败！");
											}
										});
							}

						});
				// The message is set and the dialog shown only after the upload has started; each
				// callback dismisses it.
				progressDialog
						.setLoadingText("亲，你的头像正在修改中，\n请耐心等待一下下~");
				progressDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Closing is attempted on both the success and the exception paths.
				if (out != null) {
					try {
						out.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
}
