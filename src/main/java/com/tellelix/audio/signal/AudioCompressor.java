/*
 * Turns 16-bit little-endian PCM into signed 8-bit samples. Bytes become shorts, the first 512
 * become doubles, and SignalProcessor.process runs on them with argument 0. Original then rescales
 * by the peak, while every other mode clamps.
 */
package com.tellelix.audio.signal;

public class AudioCompressor {
    private CompressMode mode = CompressMode.Original;

    public AudioCompressor(CompressMode mode) {
        this.mode = mode;
    }

    public byte[] compress(byte[] data) {
        // shortsToDoubles reads exactly 512 samples, which is 1024 bytes, so shorter input gets
        // null instead.
        if (data.length < 1024) {
            return null;
        }
        double[] wave = PcmConverter.shortsToDoubles(PcmConverter.bytesToShorts(data));
        wave = SignalProcessor.process(wave, 0);
        switch (mode) {
            case Original:
                return PcmConverter.toBytesNormalized(wave);
            // Music, People and Maximal have no code of their own and fall through to the clamping
            // default.
            case Music:

            case People:

            case Maximal:

            default:
                return PcmConverter.toBytesClamped(wave);
        }
    }

    public enum CompressMode {
        /**
         * 原始
         */
        @SuppressWarnings("unused")
		Original,
        /**
         * 音乐
         */
        @SuppressWarnings("unused")
		Music,
        /**
         * 人声
         */
        @SuppressWarnings("unused")
		People,
        /**
         * 最大化
         */
        @SuppressWarnings("unused")
		Maximal
    }
}
