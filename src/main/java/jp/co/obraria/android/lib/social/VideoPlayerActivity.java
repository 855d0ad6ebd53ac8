/*
 * Plays a video from the app's assets full-screen in landscape, sized to a fixed aspect ratio, and
 * reports how it ended as a string stored under KEY_RESULT in the result Intent. onCreate builds
 * the layout and reads the asset path. onResume registers this class as the surface callback
 * through prepareMediaPlayer, and surfaceCreated then opens the asset, prepares a player and
 * attaches its start, error and completion listeners. Exits started here go through
 * finishActivity, which also stops onPause from registering a local notification. The surface,
 * player, holder and skip button are static fields, so they are shared by every instance.
 */
package jp.co.obraria.android.lib.social;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.AssetFileDescriptor;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.weltenia.commons.log.WelteniaDLog;

//===================================================================
// 動画再生Activity
//===================================================================
public class VideoPlayerActivity extends Activity implements SurfaceHolder.Callback
{
	public static final String KEY_VIDEO_FILEPATH = "videofilepath";
	public static final String KEY_RESULT = "result";

	public static final String VALUE_COMPLETE = "complete";
	public static final String VALUE_FAILED_PATH_IS_NULL = "path is null";
	public static final String VALUE_FAILED_PUSH_BACKBUTTON = "push backbutton";
	public static final String VALUE_FAILED_PUSH_SKIPTEXT = "push skiptext";
	public static final String VALUE_FAILED_VIDEO_UNSUPPORTED = "video unsupported";

	/**
	 * Set on completion or on player errors. It is not read in this class.
	 */
	public static String PLAYER_STATUS = "";
	/**
	 * True between onPause and onResume; onCompletion checks it so that a video ending while
	 * paused does not finish the activity.
	 */
	public static boolean ON_PAUSED = false;

	public static SurfaceView mSurfaceView;
	public static MediaPlayer mMediaPlayer;
	public static SurfaceHolder mHolder;
	private String mVideoPath;
	public boolean mediaPlayerPrepared = false;
	/**
	 * Stays true until finishActivity, so only leaving without finishing, such as moving to the
	 * background, makes onPause register a notification.
	 */
	private boolean isRegisterLocalNotification = true;

	/**
	 * Target width-to-height ratio used in onCreate to work out the margins around the surface.
	 */
	public static float VIDEO_ASPECT_RATIO = 1.775f;
	public Activity mActivity;

	public static ImageButton mSkipButton;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		WelteniaDLog.d(Consts.TAG, "VideoActivity#onCreate called!!");

		mediaPlayerPrepared = false;
		super.onCreate(savedInstanceState);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		// Activityを保持
		mActivity = this;

		// ステータスバーを非表示
		mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// 画面サイズの取得
		WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Point displaySize = new Point();
		display.getSize(displaySize);

		float displayRatio = (float) (displaySize.x) / (float) (displaySize.y);
		int marginX = 0;
		int marginY = 0;
		// Example: a 1920x1200 display has ratio 1.6, so marginY = (int)(1200 - 1920/1.775) / 2 =
		// 118 / 2 = 59. A 2400x1080 display has ratio 2.22, so marginX = (int)(2400 - 1917) / 2 =
		// 241. The cast truncates before the integer halving.
		if (displayRatio < VIDEO_ASPECT_RATIO)
		{
			marginY = (int) (displaySize.y - (float) (displaySize.x) / VIDEO_ASPECT_RATIO) / 2;
		}
		else
		{
			marginX = (int) (displaySize.x - (float) (displaySize.y) * VIDEO_ASPECT_RATIO) / 2;
		}

		RelativeLayout relativeLayout = new RelativeLayout(this);
		mSurfaceView = new SurfaceView(this);
		RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(displaySize.x, displaySize.y);
		relativeLayoutParams.setMargins(marginX, marginY, marginX, marginY);
		relativeLayout.addView(mSurfaceView, relativeLayoutParams);

		mSkipButton = new ImageButton(this);
		RelativeLayout.LayoutParams skipButtonParams =
				new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Fixed pixel size, pinned to the top-right corner. The background is made transparent,
		// the image alpha is 80 of 255, and the button is scaled to 60%.
		skipButtonParams.width = 450;
		skipButtonParams.height = 200;
		skipButtonParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		skipButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		relativeLayout.addView(mSkipButton, skipButtonParams);
		mSkipButton.getBackground().setAlpha(0);
		mSkipButton.setImageResource(R.drawable.btn_skipmovie);
		mSkipButton.setImageAlpha(80);
		mSkipButton.setScaleX(0.6f);
		mSkipButton.setScaleY(0.6f);
		mSkipButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Asks whether to skip the opening animation. The negative button is the
				// affirmative answer and finishes with RESULT_OK and the skip value; the positive
				// button only closes the dialog.
				new AlertDialog.Builder(VideoPlayerActivity.this)
						.setTitle("真的要跳過開頭動畫嗎？")
						.setNegativeButton("是", new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int id)
							{
								setResult(Activity.RESULT_OK, KEY_RESULT, VALUE_FAILED_PUSH_SKIPTEXT);
								finishActivity();
							}
						}).setPositiveButton("否", new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int id)
							{
								dialog.dismiss();
							}
						}).show();
			}
		});

		setContentView(relativeLayout);

		// パラメータ取得
		Intent intent = getIntent();
		mVideoPath = intent.getStringExtra(KEY_VIDEO_FILEPATH);

		// ビデオpathが存在しないときは、そのまま閉じてしまう
		if (mVideoPath == null || mVideoPath.equals(""))
		{
			setResult(Activity.RESULT_CANCELED, KEY_RESULT, VALUE_FAILED_PATH_IS_NULL);
			finishActivity();
		}
	}

	@Override
	public void onResume()
	{
		WelteniaDLog.d(Consts.TAG, "VideoActivity#onResume called!!");
		ON_PAUSED = false;
		super.onResume();

		// The flag is cleared in onPause, so each resume calls prepareMediaPlayer again.
		if (!mediaPlayerPrepared)
		{
			prepareMediaPlayer();
			mediaPlayerPrepared = true;
		}
	}

	@Override
	public void onPause()
	{
		WelteniaDLog.d(Consts.TAG, "VideoActivity#onPause called!!");
		ON_PAUSED = true;

		// ローカル通知登録
		if (isRegisterLocalNotification)
		{
			LocalNotification.registerLoaclNotification(this, null);
		}

		super.onPause();

		mediaPlayerPrepared = false;
	}

	@Override
	public void onDestroy()
	{
		WelteniaDLog.d(Consts.TAG, "VideoActivity#onDestroy called!!");

		super.onDestroy();

		// NULLで値を初期化
		if (mSurfaceView != null)
		{
			mSurfaceView = null;
		}

		if (mMediaPlayer != null)
		{
			// Covers a player that surfaceDestroyed has not already released.
			mMediaPlayer.stop();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		mediaPlayerPrepared = false;

		// ガベージコレクション
		System.gc();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		WelteniaDLog.d(Consts.TAG, "VideoActivity#dispatchKeyEvent called!!");

		// Back is handled only on key release. When Consts.isMovieSkip() is false, the event is
		// still consumed, so back does nothing during playback.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP)
		{
			if (Consts.isMovieSkip())
			{
				setResult(Activity.RESULT_CANCELED, KEY_RESULT, VALUE_FAILED_PUSH_BACKBUTTON);

				finishActivity();
				return true;
			}
			else
			{
				return true;
			}
		}
		else
		{
			return super.dispatchKeyEvent(event);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		WelteniaDLog.d(Consts.TAG, "VideoActivity#surfaceCreated called!!");

		mHolder = holder;
		// A new player is built each time a surface is created and is never seeked, so a surface
		// recreated after a pause plays the video from the start.
		mMediaPlayer = new MediaPlayer();
		try
		{
			// ビデオパスは相対パスとして扱う(Android)
			AssetFileDescriptor afd = getAssets().openFd(mVideoPath);
			mMediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			// setDataSource has already taken the descriptor's offset and length, so the asset
			// descriptor is closed right away.
			afd.close();

			mMediaPlayer.setDisplay(mHolder);
			mMediaPlayer.prepare();
			mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
			{
				public void onPrepared(MediaPlayer mp)
				{
					WelteniaDLog.d(Consts.TAG, "VideoActivity#onPrepared called!!");

					// Marks the video as playing. onError reads this flag to decide whether to
					// finish.
					Consts.setPlayingVideo(true);
					if (mMediaPlayer == null)
					{
						PLAYER_STATUS = "error:mMediaPlayer is Null";
						finishActivity();
					}

					mMediaPlayer.start();
				}
			});

			mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener()
			{
				public boolean onError(MediaPlayer mp, int what, int extra)
				{
					WelteniaDLog.d(Consts.TAG, "VideoActivity#onError called!!");

					// Finishes only if the error comes before onPrepared set the playing flag.
					// Returning false makes MediaPlayer also call the completion listener, which
					// then reports success if the activity is not paused.
					if (!Consts.isPlayingVideo())
					{
						PLAYER_STATUS = "error:what:" + String.valueOf(what) + "extra:" + String.valueOf(extra);
						finishActivity();
					}
					return false;
				}
			});

			mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
			{
				public void onCompletion(MediaPlayer mp)
				{
					WelteniaDLog.d(Consts.TAG, "VideoActivity#onCompletion called!!");

					if (!ON_PAUSED)
					{
						PLAYER_STATUS = "success";
						setResult(Activity.RESULT_OK, KEY_RESULT, VALUE_COMPLETE);
						finishActivity();
					}
				}
			});
		}
		catch (Exception e)
		{
			// RESULT_OK, as for a skip: the callers show an unwatched video again on every resume.
			Consts.saveException(e);
			// Reached from openFd, setDataSource or prepare, including a path with no matching
			// asset. The exception is handed to Consts.saveException first.
			setResult(Activity.RESULT_OK, KEY_RESULT, VALUE_FAILED_VIDEO_UNSUPPORTED);
			finishActivity();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
		WelteniaDLog.d(Consts.TAG, "VideoActivity#surfaceChanged called!!");
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		WelteniaDLog.d(Consts.TAG, "VideoActivity#surfaceDestroyed called!!");

		// Releasing here and nulling the field means the next surfaceCreated starts from a fresh
		// player.
		if (mMediaPlayer != null)
		{
			mMediaPlayer.stop();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}

	/**
	 * 再生準備
	 */
	public void prepareMediaPlayer()
	{
		WelteniaDLog.d(Consts.TAG, "VideoActivity#prepareMediaPlayer called!!");

		// Playback waits for surfaceCreated, which fires once this callback is registered and the
		// surface exists.
		mHolder = mSurfaceView.getHolder();
		mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		mHolder.addCallback(this);
	}

	/**
	 * 結果を設定
	 *
	 * @param resultCode
	 * @param key
	 * @param value
	 */
	private void setResult(int resultCode, String key, String value)
	{
		WelteniaDLog.d(Consts.TAG, "VideoActivity#setResult resultCode:" + resultCode + " key:"
				+ key + " value:" + value);

		// The result carries a single string extra, so callers read only KEY_RESULT.
		Intent intent = new Intent();
		intent.putExtra(key, value);
		setResult(resultCode, intent);
	}

	/**
	 * 画面終了
	 */
	public void finishActivity()
	{
		WelteniaDLog.d(Consts.TAG, "VideoActivity#finishMyself() called!!");

		// Cleared before finish() because finishing still runs onPause, which would otherwise
		// register the notification.
		isRegisterLocalNotification = false;

		finish();
	}
}
