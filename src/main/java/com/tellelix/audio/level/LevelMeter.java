/*
 * Estimates a loudness level in decibels as twenty times log10 of the mean square of up to the
 * first 128 signed bytes.
 */
package com.tellelix.audio.level;

public class LevelMeter {

    public static int decibels(byte[] sample) {
        int size = Math.min(sample.length, 128);
        double sum = 0;
        for (int i = 0; i < size; i++) {
            sum += sample[i] * sample[i];
        }
        double amplitude = sum / size;
        return (int) (Math.log10(amplitude) * 20);
    }
}
