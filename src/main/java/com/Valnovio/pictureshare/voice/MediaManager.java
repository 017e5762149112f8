/*
 * Contract for recording to a file and for playing, pausing, resuming and stopping a file, with
 * durations and position read back.
 */
package com.Valnovio.pictureshare.voice;

/**
 * 录音和播放留言。时间都以毫秒计。
 */
public interface MediaManager {
	/** 录音到这个文件（覆盖原有内容） */
	void recordGreeting(String path);

	void stopRecording();

	/** 播放这个文件；暂停后再播同一个文件则从暂停处继续 */
	void playGreeting(String path, boolean loop);

	void pausePlayback();

	void stopPlayback();

	/** 正在播放的文件的长度，没有则为 0 */
	int getPlaybackDuration();

	int getCurrentPlaybackPosition();

	/** 这个文件的长度，读不出则为 0 */
	int getDuration(String path);
}
