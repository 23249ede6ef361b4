/*
 * Plays PCM audio produced by the native library on its own thread. run first asks JNILib for the
 * stream's format and builds a streaming AudioTrack from it. It then keeps pulling 16-bit sample
 * blocks from native code and writing them to the track until halted or until the native side
 * returns false. At the end it stops and releases the track.
 */
package com.galsario.remote.player;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import com.galsario.remote.JNILib;
import com.galsario.remote.bean.AudioFormatBean;
import com.galsario.remote.utils.ThreadHelper;

public class AudioRunner extends ThreadHelper {
	private static final String TAG = "IRISAudio";

	private static final boolean DEBUG = false;

	private AudioTrack mTrack = null;

	private static long mFrameSize = 0;

	private static int mChannels = 0;

	public AudioRunner() {
		setLogTag(TAG);
	}

	public void init() {
		AudioFormatBean afb = new AudioFormatBean();
		if (!JNILib.nativeAudioInit(afb)) {
			throw new UnsupportedOperationException();
		}

		mFrameSize = afb.getFrameSize();
		mChannels = afb.getChannels();
		int sampleRate = afb.getSampleRate();
		// Exactly 2 channels give stereo; any other count plays as mono.
		int channelConfig = (afb.getChannels() == 2) ? AudioFormat.CHANNEL_OUT_STEREO
				: AudioFormat.CHANNEL_OUT_MONO;
		int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
		try {
			// Four times the platform minimum; for example, a minimum of 4096 bytes gives a
			// 16384-byte buffer.
			int minBufferSize = 4 * AudioTrack.getMinBufferSize(sampleRate,
					channelConfig, audioFormat);

			mTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate,
					channelConfig, audioFormat, minBufferSize,
					AudioTrack.MODE_STREAM);

		} catch (Exception ex) {
			Log.e(TAG, "AudioRunner::init " + ex.toString());
		}

	}

	@Override
	public void run() {

		try {

			init();

			mTrack.play();

			long bufferLength = mFrameSize * mChannels;
			// Each read holds frame size times channel count shorts; for example, 1024 and 2 give
			// 2048.
			short s_buf[] = new short[(int) bufferLength];

			while (!isHalt() && JNILib.nativeAudioGetShortArray(s_buf, bufferLength)) {
				if (mTrack != null) {

					mTrack.write(s_buf, 0, s_buf.length);
				}
			}

		} catch (UnsupportedOperationException ex) {

		} catch (Exception ex) {
			Log.e(TAG, "AudioRunner::run " + ex.toString());
		} finally {
			// Clean up here
			try {
				try {
					mTrack.stop();
				} finally {
					mTrack.release();
				}
			} catch (Exception ex) {
				Log.e(TAG, "AudioRunner::run " + ex.toString());
			}
		}
	}

}
