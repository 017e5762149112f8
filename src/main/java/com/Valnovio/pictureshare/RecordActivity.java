/*
 * Records a single voice message to one fixed file, plays it back and returns its path to the
 * calling activity. Button clicks hand the media work to a cached thread pool. Worker threads send
 * counter and level values as Messages to the main-thread Handler, which updates the views. Two
 * atomic flags, mIsRecording and mIsPlaying, coordinate the worker threads: each counter loop runs
 * only while its flag stays true. Recording has to stop (by a tap or the 60-second limit) before
 * the play, repeat and save controls are shown.
 */
package com.Valnovio.pictureshare;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.Valnovio.pictureshare.voice.MediaManager;
import com.Valnovio.pictureshare.voice.MediaMangerImpl;
import com.buihha.audiorecorder.VolDetectInterface;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

// 录音、播放留言的界面
public class RecordActivity extends Activity implements MediaPlayer.OnCompletionListener ,VolDetectInterface{
	public static final String TAG = "RecordActivity";
	/**
	 * Message "what" codes that the Handler uses to tell recording seconds, playback seconds and
	 * voice level apart; msg.arg1 carries the value.
	 */
	private static final int COUNTER_UPDATE_MSG_ID_PLAY = 124;
	private static final int COUNTER_UPDATE_MSG_ID_RECORD = 123;
	private static final int COUNTER_UPDATE_MSG_ID_VOICE = 125;
	private ImageButton mButtonRepeat;
	private ImageButton mButtonPlay;
	private ImageButton mButtonRecord;
	private Handler mHandler;
	private MediaManager mMediaManager;
	private ExecutorService mThreadPool;
	/**
	 * Every recording and playback uses this one name, so the activity only ever handles one
	 * message file.
	 */
	private static final String mOutputFileName = "mediaFile.mp3";
	int recodeTime = 0;
	private boolean DEVELOPER_MODE = true;
	private LinearLayout play_button_layout = null;
	private LinearLayout playLayout = null;
	private TextView currentTime = null;
	private TextView totalTime = null;
	private ProgressBar bar = null;
	private Button save = null;
	private ImageButton back = null;
	private LinearLayout recordLayout = null;
	private ImageView voice = null;
	private TextView recordTime = null;
	private Context context = this;
	/**
	 * Set once a recording has started and cleared by the repeat button; finishActivity uses it to
	 * decide whether to ask about saving.
	 */
	private boolean has_record = false;
	/**
	 * Read and written from the pool threads and the main thread, so atomics are used; the counter
	 * loops stop when their flag turns false.
	 */
	private AtomicBoolean mIsPlaying = new AtomicBoolean(false);
	private AtomicBoolean mIsRecording = new AtomicBoolean(false);

	/**
	 * Looks up the views, wires the click listeners and creates the media manager; the pool and
	 * Handler are created before any listener that posts work to them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_record);
		mThreadPool = Executors.newCachedThreadPool();
		initialiseHandler();
		recordLayout = (LinearLayout) findViewById(R.id.recordLayout);
		voice = (ImageView) findViewById(R.id.voice);
		recordTime = (TextView) findViewById(R.id.recordTime);

		// ---------------------------记录完毕-------------------------------
		play_button_layout = (LinearLayout) findViewById(R.id.play_button_layout);
		playLayout = (LinearLayout) findViewById(R.id.playLayout);
		bar = (ProgressBar) findViewById(R.id.seek_bar);
		currentTime = (TextView) findViewById(R.id.currentTime);
		totalTime = (TextView) findViewById(R.id.totalTime);
		mButtonRepeat = (ImageButton) findViewById(R.id.repeat);
		// Repeat returns the screen to the recording state. has_record is cleared so that leaving
		// right after this asks no save question.
		mButtonRepeat.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				has_record = false;
				play_button_layout.setVisibility(View.GONE);
				recordLayout.setVisibility(View.VISIBLE);
				recordTime.setText(R.string.zero_format);
				mButtonRecord.setImageResource(R.drawable.record_button_state);
				mButtonRecord.setVisibility(View.VISIBLE);
				playLayout.setVisibility(View.GONE);
				save.setVisibility(View.GONE);
			}
		});
		mButtonPlay = (ImageButton) findViewById(R.id.button_play);
		mButtonPlay.setOnClickListener(new PlayClickListener());

		mButtonRecord = (ImageButton) findViewById(R.id.button_record);
		mButtonRecord.setOnClickListener(new RecordClickListener());
		save = (Button) findViewById(R.id.save_button);
		// Save returns the fixed file path as "record_file" with RESULT_OK, without a confirmation
		// dialog.
		save.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("record_file", getOutputFileName());
				RecordActivity.this.setResult(RESULT_OK, intent);
				finish();
			}
		});
		back = (ImageButton) findViewById(R.id.publish_back_button);
		// Back goes through finishActivity so that an existing recording triggers the save prompt.
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finishActivity();
			}
		});
		mMediaManager = MediaMangerImpl.newInstance(this);
	}

	/**
	 * Callback-based Handler on the main thread; it is the only place where the counter threads'
	 * values reach the views. It returns false for unknown codes, including the empty message 0
	 * sent when a counter loop ends.
	 */
	private void initialiseHandler() {
		mHandler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				boolean processed = true;
				Log.i(TAG, String.format("Received msg:%s", msg));
				if (msg.what == COUNTER_UPDATE_MSG_ID_RECORD) {
					int position = msg.arg1;
					// The record button is disabled when recording starts; the first tick with
					// arg1 of 1 or more enables it again, so stopping is possible only after a
					// full second.
					if(position >= 1){
						mButtonRecord.setEnabled(true);
					}
					// The 60-second limit: a tick with arg1 60 shows the toast, pins the display
					// at 60 seconds and stops the recording through the outer
					// executeStopRecording.
					if(position >= 60){
						Toast.makeText(context, context.getString(R.string.beyond_time), Toast.LENGTH_LONG).show();
						recordTime.setText(BaseUtil.translateSecondFormat(60));
						executeStopRecording();
					}else{
						recordTime.setText(BaseUtil.translateSecondFormat(position));
					}
				} else if (msg.what == COUNTER_UPDATE_MSG_ID_PLAY) {
					int position = msg.arg1;
					int all = mMediaManager.getPlaybackDuration() / 1000;
					Log.i(TAG, "Position = " + position +"all="+all);
					currentTime.setText(BaseUtil.translateSecondFormat(position));
					if(all != 0){
						// Progress is a percentage of the whole length in whole seconds, e.g. 15 s
						// played of 60 s gives 15*100/60 = 25. The zero check prevents a division
						// by zero for clips shorter than one second.
						bar.setProgress(position * 100 / all);
					}
				} else if(msg.what == COUNTER_UPDATE_MSG_ID_VOICE){
					int position = msg.arg1;
					// Levels 0 and 1 both show the lowest image; any value above 4 shows the
					// highest.
					switch(position){
					case 0:
					case 1:
						voice.setImageResource(R.drawable.voice_1);
						break;
					case 2:
						voice.setImageResource(R.drawable.voice_2);
						break;
					case 3:
						voice.setImageResource(R.drawable.voice_3);
						break;
					case 4:
						voice.setImageResource(R.drawable.voice_4);
						break;
					default:
						voice.setImageResource(R.drawable.voice_5);
						break;
					}
				}
				else {
					processed = false;
				}
				return processed;
			}
		});
	}

	/**
	 * Keeps the display awake while recording or playing, so the screen does not turn off during
	 * the 60-second limit.
	 */
	private void keepScreenOn() {
		getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		return;
	}

	/**
	 * Called from pool threads, so the image change is posted to the UI thread.
	 */
	private void updateButtonDescription(final ImageButton button, final int resourceId) {
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				button.setImageResource(resourceId);
			}
		});
		return;
	}
    
	private void setButtonEnable(final ImageButton button,final boolean isEnable){
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				button.setEnabled(isEnable);
			}
		});
	}
	/**
	 * Switches to the playback layout after recording stops. The total time is the file's duration
	 * in milliseconds divided by 1000, e.g. 7500 ms is shown as 7 seconds.
	 */
	private void showPlayDescription(){
		  runOnUiThread(new Runnable() {
			  @Override
			  public void run() {
				  save.setVisibility(View.VISIBLE);
				  mButtonRecord.setVisibility(View.GONE);
				  play_button_layout.setVisibility(View.VISIBLE);
				  recordLayout.setVisibility(View.GONE);
				  playLayout.setVisibility(View.VISIBLE);
				  bar.setMax(100);
				  bar.setProgress(0);
				  totalTime.setText(BaseUtil.translateSecondFormat(mMediaManager
						  .getDuration(getOutputFileName()) / 1000));
				  currentTime.setText("00:00");
				  back.setVisibility(View.VISIBLE);
			  }
		  });
	}

	/**
	 * Builds the path pictureShare/mediaFile.mp3 under external storage, creating the folder and
	 * an empty file when they are missing. If creation fails, the activity finishes but the path
	 * is still returned.
	 */
	private String getOutputFileName() {
		String fileName = null;
		File filePath = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/pictureShare/");
		
		if(!filePath.exists()){
			filePath.mkdirs();
		}
		
		File absoluteFile = new File(filePath.getAbsolutePath() + File.separator + mOutputFileName);
		try {
			if(!absoluteFile.exists()){
				absoluteFile.createNewFile();
			}
		} catch (IOException e) {
			Log.d(TAG, "Unable to create media file!");
			e.printStackTrace();
			finish();
		}
        fileName = absoluteFile.getAbsolutePath();
		return fileName;
	}

	/**
	 * Toggles between pausing and starting playback based on mIsPlaying; the media work runs on
	 * the pool.
	 */
	public class PlayClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			keepScreenOn();
			if (mIsPlaying.get()) {
				Log.d(TAG, "Stopping playback");
				executePausePlayback();
			} else {
				Log.d(TAG, "Executing playback");
				executePlayback();
			}
		}

		/**
		 * Stops any recording before playing, then starts the once-per-second counter that feeds
		 * the progress bar.
		 */
		private void executePlayback() {
			mThreadPool.execute(new Runnable() {
				@Override
				public void run() {
					String outputFileName = getOutputFileName();
					// A second quick tap finds the flag already set and starts nothing more.
					if (outputFileName != null && mIsPlaying.compareAndSet(false, true)) {
						if (mMediaManager != null) {
							mMediaManager.stopRecording();
							mIsRecording.set(false);
							// Play a message for the user
							mMediaManager.playGreeting(outputFileName, false);
							mIsPlaying.set(true);
							// Keep count during playback and notify the user
							mThreadPool.execute(new PlaybackCounterUpdater());
							updateButtonDescription(mButtonPlay, R.drawable.pause_button_state);
						}
					}
				}
			});
		}

		private void executeStopPlayback() {
			mThreadPool.execute(new Runnable() {
				@Override
				public void run() {
					if (mMediaManager != null) {
						mMediaManager.stopPlayback();
						mIsPlaying.set(false);
						updateButtonDescription(mButtonPlay, R.string.play);
					}
				}
			});
		}
	}

	/**
	 * Sends the elapsed recording seconds to the Handler; Message.obtain reuses pooled messages.
	 */
	private void postCounterUpdateMessageRecord(int currentPosition) {
		Log.d(TAG, String.format("posting counter update of:%d", currentPosition));
		Message msg = Message.obtain(mHandler, COUNTER_UPDATE_MSG_ID_RECORD, currentPosition, 0);
		mHandler.sendMessage(msg);
	}

	private void postCounterUpdateMessagePlay(int currentPosition) {
		Log.d(TAG, String.format("posting counter update of:%d", currentPosition));
		Message msg = Message.obtain(mHandler, COUNTER_UPDATE_MSG_ID_PLAY, currentPosition, 0);
		mHandler.sendMessage(msg);
	}
	private void postCounterUpdateMessageVoice(int level){
		Message msg = Message.obtain(mHandler, COUNTER_UPDATE_MSG_ID_VOICE, level, 0);
		mHandler.sendMessage(msg);
	}
	/**
	 * Runs as a pool task (only run() is used) and polls the playback position once a second while
	 * mIsPlaying holds. A pause or the end of playback clears the flag and ends the loop within
	 * one period.
	 */
	public class PlaybackCounterUpdater extends Thread {
		private long UPDATE_PERIOD = 1000;

		public void run() {
			try {
				// Positions are in milliseconds and are sent as whole seconds, e.g. 2350 ms
				// becomes 2.
				while (mIsPlaying.get()) {
					int currentPlaybackPosition = mMediaManager.getCurrentPlaybackPosition();
					postCounterUpdateMessagePlay(currentPlaybackPosition / 1000);
					Thread.sleep(UPDATE_PERIOD);
				}
			} catch (InterruptedException e) {
				Log.w(TAG, "CounterUpdater Thread has ben interrupted");
				Thread.currentThread().interrupt();
			}
			// Sent after the loop ends; the Handler does not handle code 0.
			mHandler.sendEmptyMessage(0);
		}
	}

	/**
	 * A tap while recording stops it; otherwise it starts a new recording and hides back until the
	 * recording stops.
	 */
	public class RecordClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			keepScreenOn();
			if (mIsRecording.get()) {
				executeStopRecording();
			} else {
				// Off until recording has started and counted a second, so a quick second tap
				// cannot start another recording.
				v.setEnabled(false);
				executeRecording();
				back.setVisibility(View.GONE);
			}
		}

		/**
		 * Same steps as the activity-level executeStopRecording; the listener's own taps use this
		 * copy.
		 */
		private void executeStopRecording() {
			mThreadPool.execute(new Runnable() {
				@Override
				public void run() {
					if (mMediaManager != null) {
						mMediaManager.stopRecording();
						mIsRecording.set(false);
						showPlayDescription();
					}
				}
			});
		}

		/**
		 * Stops playback before recording so that the two never run together, then starts both the
		 * seconds counter and the level updater. Both end when mIsRecording is cleared.
		 */
		private void executeRecording() {
			mThreadPool.execute(new Runnable() {
				@Override
				public void run() {
					String outputFileName = getOutputFileName();
					if (outputFileName != null) {
						if (mMediaManager != null) {
							mMediaManager.stopPlayback();
							mIsPlaying.set(false);
							updateButtonDescription(mButtonPlay, R.drawable.play_button_state);
							// Start the recording process
							mMediaManager.recordGreeting(outputFileName);
							mIsRecording.set(true);
							updateButtonDescription(mButtonRecord, R.drawable.stop_button_state);
							// Keeps the button disabled even after the stop image is set; the
							// Handler enables it again at the first full second.
							setButtonEnable(mButtonRecord,false);
							mThreadPool.execute(new RecordingCounterUpdater());
							mThreadPool.execute(new voiceDetect());
							has_record = true;
						}
					}
				}
			});
		}
	}

	/**
	 * Runs as a pool task and sends one level per second while recording.
	 */
	public class voiceDetect extends Thread{
		private long UPDATE_PERIOD = 1000;
		public void run(){
			try {
				while(mIsRecording.get()){
					// Math.random() is in [0,1), so the value is in [1,11) before halving and 0 to
					// 5 after truncation; e.g. 0.95 gives 10.5/2 = 5.25, which becomes 5.
					int level = (int) ((Math.random()*10+1)/2);
					postCounterUpdateMessageVoice(level);
					Thread.sleep(UPDATE_PERIOD);
				}
			} catch (InterruptedException e) {
				Log.w(TAG, "CounterUpdater Thread has ben interrupted");
				Thread.currentThread().interrupt();
			}
			mHandler.sendEmptyMessage(0);

		}
	}
	/**
	 * Counts whole seconds from 0. The first message goes out immediately, and the stop flag is
	 * checked before each message.
	 */
	private final class RecordingCounterUpdater implements Runnable {
		@Override
		public void run() {
			// The loop ends only when the flag clears or the thread is interrupted; the Handler's
			// 60-second check is what ends a long recording.
			for (int i = 0;; i++) {
				if (!mIsRecording.get()) {
					break;
				}
				postCounterUpdateMessageRecord(i);
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					break;
				}
			}
		}
	}

	/**
	 * Resets the player state when playback ends and fills the bar to 100%. It touches the bar
	 * directly, so it has to run on the main thread.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		Log.d(TAG, "onCompletion");
		if (mMediaManager != null) {
			mMediaManager.stopPlayback();
			mIsPlaying.set(false);
			bar.setProgress(100);
			updateButtonDescription(mButtonPlay, R.drawable.play_button_state);
		}
	}

	/**
	 * Used by the Handler at the time limit and by onDestroy. It stops the recorder on the pool
	 * and then shows the playback layout.
	 */
	private void executeStopRecording() {
		mThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				if (mMediaManager != null) {
					mMediaManager.stopRecording();
					mIsRecording.set(false);
					showPlayDescription();
				}
			}
		});
	}

	/**
	 * Pauses instead of stopping, then clears mIsPlaying so the playback counter loop ends.
	 */
	private void executePausePlayback() {
		mThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				if (mMediaManager != null) {
					mMediaManager.pausePlayback();
					mIsPlaying.set(false);
					updateButtonDescription(mButtonPlay, R.drawable.play_button_state);
				}
			}
		});

	}
	@Override
	protected void onDestroy() {
		Mylog.Log_v("has_record"+has_record);
		// A pause still in progress is queued ahead of the final stopPlayback task below.
		if (mIsPlaying.get()) {
			Log.d(TAG, "Stopping playback");
			executePausePlayback();
		}
		// Leaving by the back key stops a running recording, which ends its counter threads, and
		// releases the player; the cached pool's idle threads end by themselves.
		if (mIsRecording.get()) {
			executeStopRecording();
		}
		mThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				mMediaManager.stopPlayback();
			}
		});
		super.onDestroy();
	}

	/**
	 * With a recording present, it asks whether to keep it: yes returns the path like the save
	 * button does, no finishes without a result.
	 */
	void finishActivity() {
		if (has_record) {
			Dialog dialog = new CustomDialog.Builder(context).setTitle("提示").setMessage(R.string.sure_to_save_record)
					.setPositiveButton(context.getString(R.string.yes), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							Intent intent = new Intent();
							intent.putExtra("record_file", getOutputFileName());
							RecordActivity.this.setResult(RESULT_OK, intent);
							finish();
						}
					}).setNegativeButton(context.getString(R.string.no), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							finish();
						}
					}).create();
			dialog.show();
		} else {
			finish();
		}
	}

	/**
	 * Only logs the reported volume; the level image is driven by voiceDetect instead.
	 */
	@Override
	public void onVolChanged(int vol) {
		Mylog.Log_v("vol level ="+vol);
	}
}
