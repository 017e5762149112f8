// Stands in for the MP3 recorder library com.buihha.audiorecorder (a microphone): the volume callback
// that Mp3Recorder calls while it records.
package com.buihha.audiorecorder;

public interface VolDetectInterface {
	void onVolChanged(int vol);
}
