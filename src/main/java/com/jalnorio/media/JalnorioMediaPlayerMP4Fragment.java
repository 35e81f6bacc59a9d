/*
 * Plays an MP4 stream in a VideoView inside a fragment and overlays its own controls: a bottom
 * controller bar, a landscape-only title bar, seek and volume overlays, and an annotated progress
 * overlay. onCreateView inflates the layout and calls initViews, which looks up every child view
 * and wires the touch, click, seek bar and MediaPlayer listeners, so every other method assumes
 * that has already run. A PlayerHandler drives the timed work: it refreshes the progress every
 * second while the controller is visible or a PositionListener is set, and auto-hides the
 * controller after a timeout. Play/pause, seeks and fullscreen toggles are mirrored onto
 * linkedFragment when one is set.
 */
package com.jalnorio.media;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.jalnorio.media.segment.Segment;
import com.jalnorio.mooc.mediaplayer.R;
import com.jalnorio.seekbar.SeekBarListener;
import com.jalnorio.view.VerticalProgressBar;

import java.lang.ref.WeakReference;
import java.util.Formatter;
import java.util.Locale;

/**
 * 加载MP4格式
 */
public class JalnorioMediaPlayerMP4Fragment extends Fragment implements View.OnClickListener, SeekBarListener, MediaTimeListener {
	/**
	 * Told the target time in milliseconds whenever a seek is committed, either from a horizontal
	 * swipe on the video or from releasing the seek bar.
	 */
	public interface SeekListener {
		public void onSeekRequested(int position);
	}

	/**
	 * Called from toggleFullscreen after the isFullscreen flag has flipped and before the layout
	 * is updated.
	 */
	public interface OrientationListener {
		public void onOrientationChanged(JalnorioMediaPlayerMP4Fragment frag);
	}

	/**
	 * When non-null, receives the same play/pause, seek and fullscreen changes this fragment
	 * applies to itself, so both players stay in step.
	 */
	private JalnorioMediaPlayerMP4Fragment linkedFragment;

	/**
	 * 整个标题控制栏
	 */
	private View titleControlView;

	/**
	 * 课程名称
	 */
	private TextView courseTitleView;

	/**
	 * 返回的按钮
	 */
	private ImageView backButton;
	/**
	 * 向前、向后播放的时候所加载的布局FrameLayout
	 */
	private FrameLayout rightFrame, leftFrame;

	/**
	 * 向前、向后播放时间提示
	 */
	private TextView rightText, leftText;

	/** 播放进度条 */
	private AnnProgress progressOverlay;
	
	/**
	 * Start of the watched range in whole seconds, kept as text; it is parsed with Long.parseLong,
	 * so it must hold digits only or progress updates will throw NumberFormatException.
	 */
	private String startTime;
	
	private ImageView changeAudioIcon,maxAudioIcon,noAudioIcon;
	
	private AudioManager audioManager; 
	private int maxVolume; 
	private VerticalProgressBar volumeProgress;
	
	/**
	 * Last touch point used by the move handler; it is reset to 0 on ACTION_UP and to the current
	 * point after each handled move, so move distances are measured from the last handled event
	 * rather than from the press.
	 */
	private float touchStartX, touchStartY;
	
	MediaTimeListener externalListener;
	SeekBarListener seekListener;
	private PlayerHandler uiHandler;
	private FrameLayout rootLayout;
	private VideoView videoView;
	private View loadingView;
	private TextView downloadSpeedText;
	private TextView networkInfoText;
	private View backgroundView = null;
	private View mediaController;
	private ImageButton playPauseButton;
	/**
	 * True while the user drags the seek bar; it stops updateProgress from overwriting the thumb
	 * and stops the handler from rescheduling refreshes.
	 */
	private boolean isSeeking;
	private ProgressBar seekBar;
	/**
	 * Backing buffer for formatter; formatTime clears it before each call so the returned string
	 * holds only the new time.
	 */
	private StringBuilder formatBuilder;
	private Formatter formatter;
	private TextView totalTimeText, currentTimeText;
	private ImageButton fullscreenButton;
	private ImageButton nextButton;
	private OrientationListener orientationListener;
	private PositionListener positionListener;
	private SeekListener seekRequestListener;
	private boolean isFullscreen;
	/**
	 * When false, touches on the video are swallowed with no effect and showControllerFor does
	 * nothing.
	 */
	private boolean touchEnabled = true;
	/**
	 * isDraggable switches the video's touch handling from gestures to moving the whole player;
	 * hasError is set by play(), and decides how onError reacts.
	 */
	private boolean nextEnabled = false, isDraggable = false, hasError = false;

	private int startVolume = -1;
	/**
	 * volumeDelta carries the fractional part of volume swipes across calls until it amounts to
	 * more than one volume step.
	 */
	private float startBrightness = -1, volumeDelta = 0;

	/**
	 * Minimum movement in pixels, along an axis, before a drag counts as a vertical or horizontal
	 * gesture.
	 */
	private int touchSlop = 54;
	private boolean controlsVisible = true;
	private boolean progressEnabled = true;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// The title bar is shown only in landscape, matching showControllerFor, which also shows
		// it only when isLandscape is true.
		if (!isLandscape()) {
			titleControlView.setVisibility(View.INVISIBLE);
		} else {
			titleControlView.setVisibility(View.VISIBLE);
		}
	}

	public boolean isLandscape() {
		int orientation = getResources().getConfiguration().orientation;
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			return true;
		}
		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The handler, formatter and audio manager are created here, before onCreateView, because
		// initViews and the gesture code use them.
		uiHandler = new PlayerHandler(this);
		formatBuilder = new StringBuilder();
		formatter = new Formatter(formatBuilder, Locale.getDefault());

		audioManager = (AudioManager)getActivity().getSystemService(Context.AUDIO_SERVICE);
	    // maxVolume is the music stream's step count and is the scale for the volume gesture and
	    // its percentage bar.
	    maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);  
	}

	
	 @Override public void onDestroy() 
	 { 
		 super.onDestroy();
	 }
	/**
	 * Get video current position
	 */
	public int getPosition(){
		return videoView.getCurrentPosition();
	}
	
	public void setOrientationListener(OrientationListener orientationListener){
		this.orientationListener = orientationListener;
	}
	
	@SuppressLint("WrongViewCast")
	public void initViews() {
		if (rootLayout != null) {
			videoView = (VideoView) rootLayout.findViewById(R.id.surfaceView);
			loadingView = rootLayout.findViewById(R.id.loadingView);
			
			downloadSpeedText = (TextView) rootLayout.findViewById(R.id.download_speed);
			networkInfoText = (TextView) rootLayout.findViewById(R.id.network_info);
			
			backgroundView = rootLayout.findViewById(R.id.backgroundView);

			mediaController = rootLayout.findViewById(R.id.mediacontroller);

			totalTimeText = (TextView) rootLayout.findViewById(R.id.mediacontroller_time_total);
			currentTimeText = (TextView) rootLayout.findViewById(R.id.mediacontroller_time_current);
			playPauseButton = (ImageButton) rootLayout.findViewById(R.id.mediacontroller_play_pause);
			seekBar = (ProgressBar) rootLayout.findViewById(R.id.mediacontroller_seekbar);
			fullscreenButton = (ImageButton) rootLayout.findViewById(R.id.mediacontroller_fullscreen);
			nextButton = (ImageButton) rootLayout.findViewById(R.id.mediacontroller_play_next);

			titleControlView = rootLayout.findViewById(R.id.title_controll_view);
			backButton = (ImageView) rootLayout.findViewById(R.id.back_to);
			backButton.setOnClickListener(this);

			courseTitleView = (TextView) rootLayout.findViewById(R.id.course_title);

			leftFrame = (FrameLayout) rootLayout.findViewById(R.id.left_frame);
			rightFrame = (FrameLayout) rootLayout.findViewById(R.id.right_frame);

			leftText = (TextView) rootLayout.findViewById(R.id.left_tv);
			rightText = (TextView) rootLayout.findViewById(R.id.right_tv);

			progressOverlay = (AnnProgress) rootLayout.findViewById(R.id.progress);
			
			volumeProgress = (VerticalProgressBar) rootLayout.findViewById(R.id.ver_progress);
			
			noAudioIcon = (ImageView) rootLayout.findViewById(R.id.no_audio);
			changeAudioIcon = (ImageView) rootLayout.findViewById(R.id.change_audio);
			maxAudioIcon = (ImageView) rootLayout.findViewById(R.id.max_audio);

			// In normal mode, a tap toggles the controller, a vertical drag changes brightness on
			// the right half and volume on the left, and a horizontal drag seeks.
			videoView.setOnTouchListener(new View.OnTouchListener() {
				float startX;
				float startY;
				float endX;
				float endY;
				long startPositionSeek;
				boolean isScrollSeek;
				private int offsetX;
				private int offsetY;
				private int downRawY;
				private int downRawX;

				@Override
				public boolean onTouch(View v, MotionEvent event) {
						float x = event.getX();   
			            float y = event.getY();

						// Drag mode moves the player inside its parent by rewriting RelativeLayout
						// margins, so the parent of rootLayout must be a RelativeLayout or the
						// cast fails.
						if (isDraggable) {
							int rawX = (int) event.getRawX();
							int rawY = (int) event.getRawY();
							switch (event.getAction() & MotionEvent.ACTION_MASK) {
							case MotionEvent.ACTION_DOWN:
								RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rootLayout.getLayoutParams();
								downRawX = rawX;
								downRawY = rawY;
								// Storing the finger's offset from the top-left margin keeps the
								// same point of the player under the finger while it moves.
								offsetX = rawX - params.leftMargin;
								offsetY = rawY - params.topMargin;
								break;

							case MotionEvent.ACTION_MOVE:
								// The player moves only once the finger has travelled more than 20
								// pixels from the press, so a plain tap does not nudge it.
								if(Math.abs(downRawX - rawX)>20 || Math.abs(downRawY - rawY)>20){
									RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) rootLayout.getLayoutParams();
									param.leftMargin = rawX - offsetX;
									param.topMargin = rawY - offsetY;
									param.rightMargin = 0 - param.width;
									param.bottomMargin = 0 - param.height;
									rootLayout.setLayoutParams(param);
								}
								break;
							}
							rootLayout.invalidate();
			                 
						} else {
							if (!touchEnabled) {
								return true;
							}

							switch (event.getAction()) {
							case MotionEvent.ACTION_DOWN: {
			                      int curX = (int) event.getX();//获得当前x轴坐标  
			                      int curY = (int) event.getY();//获得当前y轴坐标 
			                      
								touchStartX = curX;
		                        touchStartY = curY;
								if ((mediaController != null) && (videoView != null)) {
									if (mediaController.getVisibility() == View.VISIBLE) {
										hideController();
									} else {
										showController();
									}
								}

				    			// Coordinates are scaled by 200 so that one pixel of horizontal
				    			// travel equals 200 ms of seek; a 50-pixel drag right from 10000
				    			// ms targets 20000 ms.
				    			startX = event.getX()*200;
				    			startY = event.getY()*200;
				    			
				    			// The seek target is always computed from the position at the
				    			// press, not from the position during the drag.
				    			startPositionSeek = videoView.getCurrentPosition();
				    			isScrollSeek = false;
				    			
								break;
							}
							case MotionEvent.ACTION_UP: {
								hideVolumeIcons();
								touchStartX = touchStartY = 0;
								
								endX = event.getX()*200;
				    			endY = event.getY()*200;
				    			
				    			// A seek is committed on release only if a seek gesture started
				    			// and the finger ended at least 1000 scaled units (5 pixels) from
				    			// the press, clamped to 0..duration.
				    			if(isScrollSeek && (Math.abs(endX-startX) >= 1000)){
				    				long position = (long) Math.min(videoView.getDuration(), Math.max(0.0f, (startPositionSeek + endX - startX)));
				    				loadingView.setVisibility(View.VISIBLE);
				    				seekTo((int) position);
				    				
				    				if(linkedFragment!=null){
				    					linkedFragment.seekTo((int) position);
				    				}
				    				
				    				if (seekRequestListener!=null){
				    					seekRequestListener.onSeekRequested((int) position);
				    				}
				    			}
				    			
				    			if(leftFrame!=null || rightFrame !=null){
				    				leftFrame.setVisibility(View.INVISIBLE);
									rightFrame.setVisibility(View.INVISIBLE);
				    			}

								
								break;
							}
							
			                // Below touchSlop on both axes the event is ignored and touchStartX/Y
			                // are not updated, so small moves add up until one axis passes 54
			                // pixels.
			                case MotionEvent.ACTION_MOVE:
			                	float distanceX = x - touchStartX;
			                    float distanceY = y - touchStartY;
			                    float absDistanceX = Math.abs(distanceX);
			                    float absDistanceY = Math.abs(distanceY);
			                    boolean vertical;
			                    
			                    // When both axes pass the slop, the larger one wins; for example
			                    // 60 px across and 80 px down counts as vertical.
			                    if (absDistanceX > touchSlop && absDistanceY > touchSlop) {
			                        vertical = absDistanceX < absDistanceY;
			                    } else if (absDistanceX < touchSlop && absDistanceY > touchSlop) {
			                        vertical = true;
			                    } else if (absDistanceX > touchSlop && absDistanceY < touchSlop) {
			                        vertical = false;
			                    } else {
			                        break;
			                    } 
			                    
			                    if(vertical){
			                    	if(Math.abs(distanceY)>10){
			                    		WindowManager wm = getActivity().getWindowManager();
			                    		
			                    		int screenWidth = wm.getDefaultDisplay().getWidth();
			                    		// Scales pixels to a small fraction: a 60-pixel drag
			                    		// upward gives distanceY -60, so +0.06 is passed on, since
			                    		// moving up should raise the level.
			                    		distanceY *= 0.001f;
			                    		if(x > screenWidth/2){
			                    			adjustBrightness(-distanceY);
			                    		}else{
			                    			adjustVolume(-distanceY);
			                    		}
			                    	}
			                    	
			                    }else{
			                    	
			                    	// endY is scaled like endX so the horizontal-versus-vertical
			                    	// comparison below works in the same units.
			                    	endX = event.getX()*200;
					    			endY = event.getY()*200;
					    			// A seek gesture starts only after 3000 scaled units (15
					    			// pixels) of horizontal travel that also exceeds the vertical
					    			// travel; once started it stays on until release.
					    			if(!isScrollSeek && (Math.abs(endX-startX) >= 3000) && Math.abs(endX-startX) > Math.abs(endY-startY) && videoView !=null){
					    				isScrollSeek = true;
					    				
					    				
					    			}
					    			if(isScrollSeek){
					    				// The preview shows the clamped target over the total, on
					    				// the right frame when moving forward and the left frame
					    				// when moving back, and the controller is hidden so it
					    				// does not cover them.
					    				long position = (long) Math.min(videoView.getDuration(), Math.max(0.0f, (startPositionSeek + endX - startX)));
					    				if(endX>startX){
					    					if (rightFrame != null && videoView != null) {
					    						rightFrame.setVisibility(View.VISIBLE);
					    						leftFrame.setVisibility(View.INVISIBLE);
					    						rightText.setText(formatTime((int) position) + "/" + formatTime((int) videoView.getDuration()));
					    					}
					    					
					    				}else{
					    					if (leftFrame != null && videoView != null) {
					    						leftFrame.setVisibility(View.VISIBLE);
												rightFrame.setVisibility(View.INVISIBLE);
												leftText.setText(formatTime((int) position) + "/" + formatTime((int) videoView.getDuration()));
					    					}
					    					
					    				}
					    				hideController();
					    				}
			                    	
			                    }
			                   

								// Resetting the reference point here makes later distances
								// per-event, so brightness and volume change in small increments
								// as the finger keeps moving.
								touchStartX = x;
								touchStartY = y;
			                	break;
							}

							return true;
						}
						return true;
				}
			});

			if (mediaController != null) {
				// Touches on the controller are consumed so they don't reach the video, and each
				// one restarts the auto-hide timer.
				mediaController.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						showController();
						return true;
					}
				});
			}

			if (playPauseButton != null) {
				playPauseButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The linked player is toggled on its own state, not on this one's, so two
						// players that were out of step stay out of step.
						if (videoView.isPlaying()) {
							videoView.pause();
						} else {
							videoView.start();
							backgroundView.setVisibility(View.GONE);
						}

						if (linkedFragment != null) {
							if (linkedFragment.getVideoView().isPlaying()) {
								linkedFragment.getVideoView().pause();
								
							} else {
								linkedFragment.getVideoView().start();
								linkedFragment.backgroundView.setVisibility(View.GONE);
							}
						}
						
						showController();
					}
				});
			}

			if (seekBar != null) {
				// The field is typed as ProgressBar; only a real SeekBar can take the change
				// listener, but the 0..1000 scale below applies either way.
				if (seekBar instanceof SeekBar) {
					((SeekBar) seekBar).setOnSeekBarChangeListener(seekBarChangeListener);
				}
				seekBar.setMax(1000);
			}

			if (fullscreenButton != null) {
				fullscreenButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The orientation requested is chosen from the flag before
						// toggleFullscreen flips it.
						if (isFullscreen) {
							getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
						} else {
							getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
						}
						if (linkedFragment != null) {
							linkedFragment.toggleFullscreen();
						}
						toggleFullscreen();
						hideController();
					}
				});
			}

			videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer player) {
					if (externalListener != null) {
						// The duration is handed to the external listener through
						// onPositionChanged once the media is prepared.
						externalListener.onPositionChanged(videoView.getDuration());
					}

					loadingView.setVisibility(View.GONE);
					backgroundView.setVisibility(View.INVISIBLE);
					// Background level 1 is the playing image and level 0 the paused one, as set
					// by updatePlayState.
					playPauseButton.getBackground().setLevel(1);

					player.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
						@Override
						public void onBufferingUpdate(MediaPlayer player, int percent) {
						}
					});

					player.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
						@Override
						public void onSeekComplete(MediaPlayer player) {
							loadingView.setVisibility(View.GONE);
						}
					});
				}
			});

			videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					// After play() has run, an error shows a toast; before that, the seek bar and
					// play button are disabled instead. Returning true marks the error as handled,
					// so VideoView neither shows its own dialog nor calls the completion listener.
					if (hasError) {
						Toast.makeText(getActivity(), "该视频不能播放！", Toast.LENGTH_SHORT).show();
					} else {
						seekBar.setEnabled(false);
						playPauseButton.setEnabled(false);
					}

					loadingView.setVisibility(View.GONE);
					backgroundView.setVisibility(View.VISIBLE);
					return true;
				}
			});

			videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer player) {
					backgroundView.setVisibility(View.VISIBLE);
				}
			});

		}
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootLayout = (FrameLayout) inflater.inflate(R.layout.mp4_player, container, false);
		initViews();
		return rootLayout;
	}

	public void setStartTime(String startTime){
		this.startTime = startTime;
	}
	
	public void setTitle(String title) {
		if (courseTitleView != null) {
			courseTitleView.setText(title);
		}
	}

	public void setListener(MediaTimeListener listener) {
		this.externalListener = listener;
	}

	public void setSeekListener(SeekBarListener listener) {
		this.seekListener = listener;
	}
	
	public void updateLayout(boolean isFullscreen) {
		// setBackgroundResource installs a fresh drawable at level 0, so the current level is
		// saved here and restored at the end to keep the play/pause image right.
		int level = playPauseButton.getBackground().getLevel();
		ViewGroup.LayoutParams params = mediaController
				.getLayoutParams();
		if (isFullscreen) {
			playPauseButton
					.setBackgroundResource(R.drawable.jalnorio_mediaplayer_play_big_level);

			fullscreenButton
					.setImageResource(R.drawable.restore_new);

			params.height = (int) getActivity().getResources().getDimension(
					R.dimen.player_60_dp);
			// The next button appears only in fullscreen and only when nextEnabled is true;
			// leaving fullscreen always hides it.
			if (nextEnabled) {
				nextButton.setVisibility(ImageButton.VISIBLE);
			}

		} else {
			titleControlView.setVisibility(View.INVISIBLE);

			playPauseButton
					.setBackgroundResource(R.drawable.jalnorio_mediaplayer_play_small_level);
			fullscreenButton.setImageResource(R.drawable.fullscreen_new);

			params.height = (int) getActivity().getResources().getDimension(
					R.dimen.player_50_dp);
			nextButton.setVisibility(ImageButton.GONE);
		}

		mediaController.setLayoutParams(params);

		playPauseButton.getBackground().setLevel(level);
	}

	public void updatePlayState() {
		if (videoView.isPlaying()) {
			playPauseButton.getBackground().setLevel(1);
		} else {
			playPauseButton.getBackground().setLevel(0);
		}
	}

	private String formatTime(long position) {
		// Milliseconds become h:mm:ss when there is at least one hour, otherwise mm:ss; 3725000
		// gives 1:02:05 and 125000 gives 02:05.
		int totalSeconds = (int) position / 1000;

		int seconds = totalSeconds % 60;
		int minutes = (totalSeconds / 60) % 60;
		int hours = totalSeconds / 3600;

		formatBuilder.setLength(0);
		return hours > 0 ? formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString() : formatter.format("%02d:%02d", minutes, seconds).toString();
	}

	/**
	 * Returns the current position in ms, or 0 while the user is dragging the seek bar, so the
	 * handler can align its next refresh.
	 */
	private long updateProgress() {
		long position = 0;
		if (videoView != null && !isSeeking) {
			position = videoView.getCurrentPosition();
			long duration = videoView.getDuration();

			if (seekBar != null) {
				
				if (duration > 0) {
					// Maps the position onto the bar's 0..1000 range, for example 30000 of 120000
					// ms gives 250; a zero or unknown duration leaves the bar alone.
					long pos = 1000L * position / duration;
					seekBar.setProgress((int) pos);
				}
			}

			if (totalTimeText != null) {
				totalTimeText.setVisibility(View.VISIBLE);
			}

			totalTimeText.setText(formatTime(duration));

			if (currentTimeText != null) {
				currentTimeText.setText(formatTime(position));
			}

		}
		return position;
	}

	public void hideController() {
		if (mediaController != null) {
			mediaController.setVisibility(View.INVISIBLE);
		}
		if (titleControlView != null) {
			titleControlView.setVisibility(View.INVISIBLE);
		}
	}

	public void showController() {
		showControllerFor(3000);
	}

	/**
	 * Shows the controller, refreshes its time and button at once, and restarts the refresh loop;
	 * a timeout of 0 keeps it visible with no auto-hide.
	 */
	public void showControllerFor(int timeout) {
		if (touchEnabled) {
			if (mediaController != null) {
				mediaController.setVisibility(View.VISIBLE);
			}

			if (titleControlView != null && isLandscape() ) {
				titleControlView.setVisibility(View.VISIBLE);
			}

			updateProgress();
			updatePlayState();

			// Removing a pending hide first means each call restarts the countdown instead of
			// stacking several hides.
			uiHandler.removeMessages(3);
			uiHandler.sendEmptyMessage(2);

			if (timeout != 0) {
				uiHandler.sendEmptyMessageDelayed(3, timeout);
			}
		}
	}

	private SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStartTrackingTouch(SeekBar bar) {
			showController();

			isSeeking = true;
			// Stopping the refresh loop keeps periodic updates from moving the thumb while the
			// user drags it.
			uiHandler.removeMessages(2);

			if (seekListener != null) {
				seekListener.onSeekStarted(bar, videoView.getDuration());
			}
		}

		@Override
		public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
			if (isLandscape()) {
				progressOverlay.setBarWidth(bar.getWidth());
			} else {
				progressOverlay.setBarWidth(bar.getWidth());
			}
			long duration = videoView.getDuration();
			// Converts the bar's 0..1000 value back to milliseconds, for example 250 of a 120000
			// ms video is 30000 ms.
			long newposition = (duration * bar.getProgress()) / 1000L;
			Segment segment = new Segment();
			if (fromUser) {
				showController();
			} else {
				// For updates not made by the user, a segment from startTime (seconds times 1000)
				// to the current position is added to the overlay, so it records the range played
				// since the last seek.
				if (startTime != null) {
					segment.startTime = Long.parseLong(startTime)*1000;
					segment.endTime = newposition;
					segment.duration = duration;
					progressOverlay.extraSegments.add(segment);
					progressOverlay.refresh();
				}
			}
			if (seekListener != null)
				seekListener.onProgressChanged(bar, videoView.getDuration(), fromUser);
			
			if (currentTimeText != null) {
				currentTimeText.setText(formatTime((int) newposition));
			}
		}

		@Override
		public void onStopTrackingTouch(SeekBar bar) {
			isSeeking = false;

			long duration = videoView.getDuration();
			// The seek happens on release only; the same 0..1000 to milliseconds conversion as
			// above gives the target.
			long newposition = (duration * bar.getProgress()) / 1000L;
			loadingView.setVisibility(View.VISIBLE);
			seekTo((int) newposition);
			if (seekRequestListener!=null){
				seekRequestListener.onSeekRequested((int) newposition);
			}
			if (linkedFragment != null) {
				linkedFragment.seekTo((int) newposition);

			}
			if (rightFrame != null || leftFrame != null) {
				rightFrame.setVisibility(View.GONE);
				leftFrame.setVisibility(View.GONE);
			}
			if (seekListener != null) {
				seekListener.onSeekStopped(bar, videoView.getDuration());
				
			} 
			// The next played segment starts at the seek target, in whole seconds; 30000 ms is
			// stored as "30".
			startTime = String.valueOf(newposition/1000);
			
			// A zero-length segment at the target marks where the seek landed.
			Segment segmentProgress = new Segment(newposition, newposition, duration);
				progressOverlay.extraSegments.add(segmentProgress);
				progressOverlay.refresh();
		}
	};

	/**
	 * Holds the fragment through a weak reference, so pending delayed messages do not by
	 * themselves keep it reachable.
	 */
	private class PlayerHandler extends Handler {
		private final WeakReference<JalnorioMediaPlayerMP4Fragment> fragmentRef;

		PlayerHandler(JalnorioMediaPlayerMP4Fragment fragment) {
			fragmentRef = new WeakReference<JalnorioMediaPlayerMP4Fragment>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			JalnorioMediaPlayerMP4Fragment fragment = fragmentRef.get();

			if (fragmentRef.get() != null) {
				switch (msg.what) {
				// Message 1 shows a loading text and repeats every second while the loading view
				// is visible, stopping itself once it is hidden.
				case 1: {
					if (fragment.downloadSpeedText != null) {
						fragment.downloadSpeedText.setText("正在加载...");
					}

					if (fragment.downloadSpeedText != null && fragment.loadingView != null && fragment.loadingView.getVisibility() == View.VISIBLE && fragment.videoView != null) {
						sendEmptyMessageDelayed(1, 1000);
					} else {
						removeMessages(1);
					}

					break;
				}
				case 2: {
					long position = fragment.updateProgress();

					// With a PositionListener set, progress is refreshed and reported every second
					// even while the controller is hidden; otherwise refreshes run only while the
					// controller is visible.
					if (!fragment.isSeeking && positionListener != null) {
						positionListener.onPositionChanged((int) position);

						sendMessageDelayed(obtainMessage(2), 1000);
					} else {
						if (!fragment.isSeeking && (fragment.mediaController.getVisibility() == View.VISIBLE)) {
							// The delay lines the next refresh up with the next whole second, for
							// example 655 ms when the position is 12345 ms.
							sendMessageDelayed(obtainMessage(2), 1000 - (position % 1000));
						}
					}
					break;
				}
				case 3: {
					fragment.hideController();
					break;
				}
				}
			}
		}
	}

	public interface PositionListener {
		public void onPositionChanged(int position);
	}

	@Override
	public void onClick(View v) {
		// The back button toggles fullscreen like the fullscreen button, picking the orientation
		// from the flag before it flips.
		if (v.getId() == R.id.back_to) {
			if (isFullscreen) {
				getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} else {
				getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
			if (linkedFragment != null) {
				linkedFragment.toggleFullscreen();
			}
			toggleFullscreen();
		}
	}

	@Override
	public void onPositionChanged(long position) {

	}

	@Override
	public void onDurationChanged(long duration) {

	}

	@Override
	public void onSeekStarted(SeekBar bar, long max) {

	}

	@Override
	public void onSeekStopped(SeekBar bar, long max) {

	}

	@Override
	public void onProgressChanged(SeekBar bar, long max, boolean fromUser) {

	}

	/**
	 * Sets the source only; play() starts playback, so callers call this first.
	 */
	public void playVideo(String uri) {
		playPauseButton.setEnabled(true);
		videoView.setVideoPath(uri);
	}

	public void seekTo(int time) {
		loadingView.setVisibility(View.VISIBLE);
		videoView.seekTo(time);
	}

	public void play() {
		seekBar.setEnabled(true);

		// Marks that playback was requested, which makes onError show a toast rather than disable
		// the controls.
		hasError = true;
		loadingView.setVisibility(View.VISIBLE);
		videoView.start();
	}

	public void showCover(final Bitmap bitmap) {
		// Posting the update to the view runs it on the UI thread, so the bitmap can come from any
		// thread; backgroundView must be an ImageView.
		backgroundView.post(new Runnable() {
			public void run() {
				((ImageView) backgroundView).setImageBitmap(bitmap);
			}
		});
	}

	public void stop() {
		// Clears the pending refresh and hide messages before stopping, so none run against a
		// stopped player.
		uiHandler.removeMessages(2);
		uiHandler.removeMessages(3);

		videoView.stopPlayback();
	}

	public VideoView getVideoView() {
		return videoView;
	}

	public void toggleFullscreen() {
		// The flag flips before the listener runs, so the listener sees the new state, and
		// updateLayout resizes the controller to match.
		isFullscreen = !isFullscreen;
		if (orientationListener != null) {
			orientationListener.onOrientationChanged(this);
		}
		updateLayout(isFullscreen);
	}
	
	public void setSeekRequestListener(SeekListener listener){
		seekRequestListener = listener;
	}
	
	/***
	 * 改变声音大小
	 */
	public void adjustVolume(float y) {	
		// The current system volume is read on each call, so changes made by hardware keys are
		// taken into account.
		startVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		// The change adds up in steps: with maxVolume 15, two calls with 0.06 give 0.9 and then
		// 1.8, and only the second crosses 1 and changes the volume.
		volumeDelta += maxVolume * y;
		// The percentage bar includes the fractional change; volume 7 plus 0.9 with maxVolume 15
		// shows 52.
		int volumeProgressing = (int) ((startVolume + volumeDelta)*100/maxVolume) ;  
		
		if(volumeProgressing>100){
			volumeProgressing = 100;
		}else if(volumeProgressing<0){
			volumeProgressing = 0;
		}
		volumeProgress.setMax(100);
		volumeProgress.setProgress(volumeProgressing);
		
	    // The icons and bar appear only in landscape, but the volume is set in either orientation;
	    // the fractional remainder is dropped when volumeDelta resets to 0.
	    if (Math.abs(volumeDelta) > 1) {  
	    	int streamVolume = (int)volumeDelta + startVolume;
			if(isLandscape()){
		    	volumeProgress.setVisibility(View.VISIBLE);
		    	if(streamVolume>maxVolume){
		    		maxAudioIcon.setVisibility(View.VISIBLE);
		    		changeAudioIcon.setVisibility(View.INVISIBLE);
		    		noAudioIcon.setVisibility(View.INVISIBLE);
		    		streamVolume = maxVolume;
		    	}else if(streamVolume<0){
		    		maxAudioIcon.setVisibility(View.INVISIBLE);
		    		changeAudioIcon.setVisibility(View.INVISIBLE);
		    		noAudioIcon.setVisibility(View.VISIBLE);
		    		streamVolume = 0;
		    	}else{
		    		maxAudioIcon.setVisibility(View.INVISIBLE);
		    		changeAudioIcon.setVisibility(View.VISIBLE);
		    		noAudioIcon.setVisibility(View.INVISIBLE);
		    	}
			}
		    
	    	audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, streamVolume, 0);  
	        volumeDelta = 0;
	    } 
	}

	/***
	 * 改变屏幕亮度
	 */
	public void adjustBrightness(float y) {
		Activity activity = getActivity();
		
		// A negative window brightness means the window follows the system setting, so the system
		// value (0..255, default 127 if unreadable) is scaled to 0..1 and used as the base.
		startBrightness = activity.getWindow().getAttributes().screenBrightness;
		if (startBrightness < 0) {
			startBrightness = Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 127) / 255f;
		}

		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		// The result is clamped to 0.01..1.0; the floor keeps the screen from going fully dark.
		// For example 0.5 plus 0.06 gives 0.56.
		lp.screenBrightness = startBrightness + y;
		if(lp.screenBrightness>1){
			lp.screenBrightness = 1.0f;
		}else if(lp.screenBrightness<0.01){
			lp.screenBrightness = 0.01f;
		}
		activity.getWindow().setAttributes(lp);
	}
	
	/**
	 * Called on touch release so the volume overlay disappears once the gesture ends.
	 */
	public void hideVolumeIcons(){
		maxAudioIcon.setVisibility(View.INVISIBLE);
		changeAudioIcon.setVisibility(View.INVISIBLE);
		noAudioIcon.setVisibility(View.INVISIBLE);
		volumeProgress.setVisibility(View.INVISIBLE);
	}

}
