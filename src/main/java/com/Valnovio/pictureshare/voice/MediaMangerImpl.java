/*
 * Holds at most one recorder and one player. Every method but getDuration is synchronized on the
 * instance, so the two objects and mPlayingPath change together. Starting a recording or a new
 * playback first stops the previous one. A failure leaves the field null, so later calls see
 * nothing running. mPlayingPath is set only after playback has started, which lets playGreeting
 * tell a paused file from a new one.
 */
package com.Valnovio.pictureshare.voice;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;

import com.buihha.audiorecorder.Mp3Recorder;
import com.buihha.audiorecorder.VolDetectInterface;

import java.io.File;
import java.io.IOException;

/**
 * 用 Mp3Recorder 录音、用 MediaPlayer 播放。context 实现了 MediaPlayer.OnCompletionListener 时播完通知它，
 * 实现了 VolDetectInterface 时录音中把音量报给它（在录音线程上）。
 */
public class MediaMangerImpl implements MediaManager {
	private static final String TAG = "MediaMangerImpl";
	private Context mContext;
	private Mp3Recorder mRecorder;
	private MediaPlayer mPlayer;
	private String mPlayingPath;

	private MediaMangerImpl(Context context) {
		mContext = context;
	}

	public static MediaManager newInstance(Context context) {
		return new MediaMangerImpl(context);
	}

	@Override
	public synchronized void recordGreeting(String path) {
		// Any running recording is ended first, so only one recorder writes at a time.
		stopRecording();
		mRecorder = new Mp3Recorder(new File(path));
		if (mContext instanceof VolDetectInterface) {
			mRecorder.setVolDetectInterface((VolDetectInterface) mContext);
		}
		try {
			mRecorder.startRecording();
		} catch (IOException e) {
			Log.e(TAG, "record failed", e);
			mRecorder = null;
		}
	}

	@Override
	public synchronized void stopRecording() {
		if (mRecorder != null) {
			mRecorder.stopRecording();
			mRecorder = null;
		}
	}

	@Override
	public synchronized void playGreeting(String path, boolean loop) {
		// Playback resumes from where it stopped only when the same path is loaded and not
		// playing, and then the loop argument is not applied again.
		if (mPlayer != null && path.equals(mPlayingPath) && !mPlayer.isPlaying()) {
			mPlayer.start();
			return;
		}
		stopPlayback();
		mPlayer = new MediaPlayer();
		try {
			mPlayer.setDataSource(path);
			mPlayer.setLooping(loop);
			if (mContext instanceof MediaPlayer.OnCompletionListener) {
				mPlayer.setOnCompletionListener((MediaPlayer.OnCompletionListener) mContext);
			}
			mPlayer.prepare();
			mPlayer.start();
			mPlayingPath = path;
		} catch (IOException e) {
			Log.e(TAG, "play failed", e);
			stopPlayback();
		}
	}

	@Override
	public synchronized void pausePlayback() {
		if (mPlayer != null && mPlayer.isPlaying()) {
			mPlayer.pause();
		}
	}

	@Override
	public synchronized void stopPlayback() {
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
			mPlayingPath = null;
		}
	}

	@Override
	public synchronized int getPlaybackDuration() {
		return mPlayer == null ? 0 : mPlayer.getDuration();
	}

	@Override
	public synchronized int getCurrentPlaybackPosition() {
		return mPlayer == null ? 0 : mPlayer.getCurrentPosition();
	}

	@Override
	public int getDuration(String path) {
		// A separate short-lived player leaves mPlayer untouched, which is why this method needs
		// no lock. The finally block releases it on both the success and failure paths.
		MediaPlayer player = new MediaPlayer();
		try {
			player.setDataSource(path);
			player.prepare();
			return player.getDuration();
		} catch (IOException e) {
			return 0;
		} finally {
			player.release();
		}
	}
}
