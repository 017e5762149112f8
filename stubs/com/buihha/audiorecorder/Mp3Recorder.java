// Stands in for the MP3 recorder library com.buihha.audiorecorder (a microphone). There is no
// microphone here, so it records silence: for as long as it records it writes a WAV file
// (RIFF header, 8 kHz mono 16-bit PCM; MediaPlayer reads the content, whatever the file name says)
// and reports volume 0 to the VolDetectInterface every 100 ms, on its own thread.
package com.buihha.audiorecorder;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

public class Mp3Recorder {
	private static final int SAMPLE_RATE = 8000;
	private final File file;
	private VolDetectInterface volListener;
	private RandomAccessFile out;
	private Thread thread;
	private volatile boolean recording;
	/** When the recording began, in ms */
	private volatile long start;

	public Mp3Recorder(File file) {
		this.file = file;
	}

	public void setVolDetectInterface(VolDetectInterface listener) {
		volListener = listener;
	}

	public void startRecording() throws IOException {
		out = new RandomAccessFile(file, "rw");
		out.setLength(0);
		out.write(header(0));
		start = System.currentTimeMillis();
		recording = true;
		thread = new Thread(new Runnable() {
			public void run() {
				writeSilence();
			}
		});
		thread.start();
	}

	/** Ends the recording; the file is complete when this returns. */
	public void stopRecording() {
		recording = false;
		thread.interrupt();
		try {
			thread.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	private void writeSilence() {
		long samples = 0;
		try {
			boolean going = true;
			while (going) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					// stopRecording: write up to now and finish
				}
				going = recording;
				long due = (System.currentTimeMillis() - start) * SAMPLE_RATE / 1000;
				out.write(new byte[(int) (due - samples) * 2]);
				samples = due;
				if (going && volListener != null) {
					volListener.onVolChanged(0);
				}
			}
			out.seek(0);
			out.write(header(samples * 2));
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private static byte[] header(long dataBytes) {
		ByteBuffer b = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
		b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt((int) (36 + dataBytes));
		b.put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1);
		b.putInt(SAMPLE_RATE).putInt(SAMPLE_RATE * 2).putShort((short) 2).putShort((short) 16);
		b.put("data".getBytes(StandardCharsets.US_ASCII)).putInt((int) dataBytes);
		return b.array();
	}
}
