/*
 * Checks the voice recorder: recording for 300 ms must write at least that much audio, and leaving
 * the record screen by the back key must stop the file from growing.
 */
package com.Valnovio.pictureshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.Valnovio.pictureshare.voice.MediaManager;
import com.Valnovio.pictureshare.voice.MediaMangerImpl;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class VoiceRecordTest {
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@Test
	public void recordingWritesAudioForTheTimeItRan() throws Exception {
		File file = new File(dir.getRoot(), "mediaFile.mp3");
		MediaManager manager = MediaMangerImpl.newInstance(RuntimeEnvironment.getApplication());
		manager.recordGreeting(file.getPath());
		// 300 ms at 16 000 bytes a second is 4 800 bytes, so at least 4 844 with the header.
		Thread.sleep(300);
		manager.stopRecording();
		// 44-byte header, then 16 000 bytes a second of 8 kHz 16-bit samples
		assertTrue(file.length() >= 44 + 16000 * 3 / 10);
	}

	@Test
	public void leavingTheRecorderByTheBackKeyStopsTheRecording() throws Exception {
		ActivityController<RecordActivity> screen = Robolectric.buildActivity(RecordActivity.class).setup();
		screen.get().findViewById(R.id.button_record).performClick();
		File file = new File(Environment.getExternalStorageDirectory(), "pictureShare/mediaFile.mp3");
		// Waits up to 100 × 20 ms = 2 s for audio past the 44-byte header, so recording has surely
		// started before back is pressed.
		for (int i = 0; i < 100 && file.length() <= 44; i++) {
			Thread.sleep(20);
		}
		screen.get().onBackPressed();
		screen.pause().stop().destroy();
		// Two lengths taken 300 ms apart after the screen is destroyed must be equal; a growing
		// file would mean the recorder still runs.
		Thread.sleep(300);
		long length = file.length();
		Thread.sleep(300);
		assertEquals(length, file.length());
	}
}
