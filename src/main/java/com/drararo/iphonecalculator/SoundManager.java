/*
 * Plays the platform's key-click sound effect, which the device's sound settings may silence.
 */
package com.drararo.iphonecalculator;

import android.content.Context;
import android.media.AudioManager;

/**
 * Plays the keypad's sounds with the platform's own sound effects.
 */
class SoundManager {
	private AudioManager mAudioManager;

	SoundManager(Context context) {
		mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
	}

	void playKeyDown() {
		mAudioManager.playSoundEffect(AudioManager.FX_KEY_CLICK);
	}
}
