package com.Valnovio.pictureshare;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.Valnovio.pictureshare.voice.MediaManager;
import com.Valnovio.pictureshare.voice.MediaMangerImpl;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Plays one recorded audio file, showing elapsed time, a percentage bar and an animated voice
 * icon, and can return a delete request to the caller.
 */
public class PlayActivity extends Activity implements MediaPlayer.OnCompletionListener {

	private static final int COUNTER_UPDATE_MSG_ID_VOICE = 125;
	public static final String TAG = "PlayActivity";

	private String filePath = "";

	private ImageButton mButtonPlay;

	private final int COUNTER_UPDATE_MSG_ID_PLAY = 124;

	private ExecutorService mThreadPool;

	private Handler mHandler;

	private MediaManager mMediaManager;

	private LinearLayout playLayout = null;
	private TextView currentTime = null;
	private TextView totalTime = null;
	private ProgressBar bar = null;
	private ImageView voice = null;
	private AtomicBoolean mIsPlaying = new AtomicBoolean(false);

	private Button deleteButton = null;
	private ImageButton back = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_play);

		voice = (ImageView) findViewById(R.id.voice);

		initialiseHandler();
		mMediaManager = MediaMangerImpl.newInstance(this);
		mThreadPool = Executors.newCachedThreadPool();

		back = (ImageButton) findViewById(R.id.publish_back_button);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setResult(Activity.RESULT_CANCELED);
				finish();
			}
		});

		deleteButton = (Button) findViewById(R.id.delete_button);
		deleteButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("delete_file", true);
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		});

		mButtonPlay = (ImageButton) findViewById(R.id.button_play);
		mButtonPlay.setOnClickListener(new PlayClickListener());

		playLayout = (LinearLayout) findViewById(R.id.playLayout);
		bar = (ProgressBar) findViewById(R.id.seek_bar);
		currentTime = (TextView) findViewById(R.id.currentTime);
		totalTime = (TextView) findViewById(R.id.totalTime);

		Intent intent = getIntent();
		if (intent != null && intent.hasExtra("record_file")) {
			filePath = intent.getStringExtra("record_file");
		}
		// The delete button appears only when has_delete is present and true.
		if (intent != null && intent.hasExtra("has_delete") && intent.getBooleanExtra("has_delete", true)) {
			deleteButton.setVisibility(View.VISIBLE);
		}

		/*
		 * set time
		 */
		bar.setMax(100);
		bar.setProgress(0);
		// Duration comes in milliseconds and is shown in seconds; 65000 ms shows 65 seconds.
		totalTime.setText(BaseUtil.translateSecondFormat(mMediaManager.getDuration(filePath) / 1000));
		currentTime.setText("00:00");
	}

	/**
	 * This method is used to keep the screen ON during playback
	 */
	private void keepScreenOn() {
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		Log.d(TAG, "onCompletion");
		if (null != mMediaManager) {
			mMediaManager.stopPlayback();
			mIsPlaying.set(false); // Reset the mIsPlaying state
			bar.setProgress(100);
			updateButtonDescription(mButtonPlay, R.drawable.play_button_state);
		}
	}

	/**
	 * This method is used to update the button's image
	 * 
	 * @param button
	 * @param resourceId
	 */
	private void updateButtonDescription(final ImageButton button, final int resourceId) {
		// Button updates are called from pool threads, so they are posted to the UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				button.setImageResource(resourceId);
			}
		});
	}

	/**
	 * This method is used to send message to the main thread to update progress
	 * in the UI
	 * 
	 * @param victim
	 */
	private void postCounterUpdateMessageVoice(int victim) {
		// The level goes in arg1 and is turned into one of the play_1 to play_4 images by the
		// handler.
		final Message victimMessage = Message.obtain(mHandler, COUNTER_UPDATE_MSG_ID_VOICE, victim, 0);
		mHandler.sendMessage(victimMessage);
	}

	/**
	 * This method is used to send message to the main thread to update progress
	 * in the UI
	 * 
	 * @param victim
	 */
	private void postCounterUpdateMessagePlay(int victim) {
		Log.d(TAG, String.format("posting counter update of:%d", victim));
		// The position in seconds goes in arg1; the handler turns it into the time text and bar
		// percentage.
		final Message victimMessage = Message.obtain(mHandler, COUNTER_UPDATE_MSG_ID_PLAY, victim, 0);
		mHandler.sendMessage(victimMessage);
	}

	/**
	 * This method is used to initialize the main UI handler
	 */
	private void initialiseHandler() {
		mHandler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				boolean returnValue = true;
				Log.i(TAG, String.format("Received msg:%s", msg));
				if (msg.what == COUNTER_UPDATE_MSG_ID_PLAY) {
					int position = msg.arg1;
					Log.i(TAG, "Position = " + position + "all=" + mMediaManager.getPlaybackDuration());
					currentTime.setText(BaseUtil.translateSecondFormat(position));

					// Percentage is computed in whole seconds; 30 of 120 seconds gives 25. A zero
					// duration would divide by zero, so the bar is filled instead.
					int max = mMediaManager.getPlaybackDuration() / 1000;
					if (max != 0) {
						bar.setProgress(position * 100 / max);
					} else {
						bar.setProgress(100);
					}

				} else if (msg.what == COUNTER_UPDATE_MSG_ID_VOICE) {
					int arg = msg.arg1;
					switch (arg) {
					case 4:
						voice.setImageResource(R.drawable.play_4);
						break;
					case 3:
						voice.setImageResource(R.drawable.play_3);
						break;
					case 2:
						voice.setImageResource(R.drawable.play_2);
						break;
					case 1:
					case 0:
						voice.setImageResource(R.drawable.play_1);
						break;
					default:
						voice.setImageResource(R.drawable.play_4);
					}
				} else {
					// Unknown messages, such as the 0 sent when the updater stops, are reported as
					// not handled.
					returnValue = false;
				}
				return returnValue;
			}
		});
	}

	public class PlayClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			keepScreenOn();

			// mIsPlaying is set by pool threads, so a quick second tap may still see the old
			// state.
			if (mIsPlaying.get()) { // Read the state of mIsPlaying and decide
									// upon the operation
				Log.d(TAG, "Stopping playback");
				executePausePlayback();
			} else {
				// Either the operation is specifically asked to be stop OR
				// the current state of play back is IDLE (not playing)
				Log.d(TAG, "Executing playback");
				executePlayback();
			}
		}

		/**
		 * This method is used to stop the playback
		 */
		private void executeStopPlayback() {
			mThreadPool.execute(new Runnable() {
				@Override
				public void run() {
					if (null != mMediaManager) {
						mMediaManager.stopPlayback();
						mIsPlaying.set(false);
						updateButtonDescription(mButtonPlay, R.string.play);
					}
				}
			});
		}

		/**
		 * This method is used to execute the audio playback
		 */
		private void executePlayback() {
			mThreadPool.execute(new Runnable() {
				@Override
				public void run() {
					String outputFileName = filePath;
					Mylog.Log_v("file path = " + filePath);
					// A second quick tap finds the flag already set and starts nothing more.
					if (null != outputFileName && null != mMediaManager && mIsPlaying.compareAndSet(false, true)) {
						mMediaManager.playGreeting(outputFileName, false);
						// The updater loop runs only while this flag is true, so it must be set
						// before the updater is submitted.
						mIsPlaying.set(true); // Set the mIsPlaying state to
												// true
						mThreadPool.execute(new PlaybackCounterUpdater());
						updateButtonDescription(mButtonPlay, R.drawable.pause_button_state);
					}
				}
			});
		}
	}

	/**
	 * This method is used to PAUSE the playback
	 */
	private void executePausePlayback() {
		// Pause runs off the UI thread; clearing the flag also ends the updater loop within one
		// period.
		mThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				if (null != mMediaManager) {
					mMediaManager.pausePlayback();
					mIsPlaying.set(false);
					updateButtonDescription(mButtonPlay, R.drawable.play_button_state);
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		if (mIsPlaying.get()) { // Read the mIsPlaying state
			Log.d(TAG, "Stopping playback");
			executePausePlayback();
		}
		super.onDestroy();
	}

	/**
	 * This thread is used to update the progress in the UI. On every update the
	 * message is posted to the main thread for any UI updates
	 */
	public class PlaybackCounterUpdater extends Thread {
		/**
		 * Progress and voice level refresh once per second.
		 */
		private long UPDATE_PERIOD = 1000;

		@Override
		public void run() {
			try {
				while (mIsPlaying.get()) { // Read the mIsPlaying state
					int currentPlaybackPosition = mMediaManager.getCurrentPlaybackPosition();
					postCounterUpdateMessagePlay(currentPlaybackPosition / 1000);
					// Gives 1 to 10, halved and truncated to 0 to 5; 0 and 1 share one image and 5
					// falls to the default.
					int random = (int) (Math.random() * 10 + 1);
					random = (int) (random / 2.0);
					postCounterUpdateMessageVoice(random);
					Thread.sleep(UPDATE_PERIOD);
				}
			} catch (InterruptedException exception) {
				Log.w(TAG, "CounterUpdater Thread has ben interrupted");
				// Restores the interrupt flag so the pool thread still sees it.
				Thread.currentThread().interrupt();
			}
			mHandler.sendEmptyMessage(0);
		}
	}
}
