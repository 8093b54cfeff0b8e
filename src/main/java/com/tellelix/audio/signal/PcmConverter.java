/*
 * Converts between little-endian 16-bit PCM bytes, short samples, doubles and signed 8-bit bytes,
 * using either plain clamping or peak-based scaling on the way down to bytes.
 */
package com.tellelix.audio.signal;

public class PcmConverter {
    public static double[] shortsToDoubles(short[] psample) {
        // The result is 512 long whatever the input length, so psample must hold at least 512
        // values or indexing throws.
        double[] sample = new double[512];
        for (int i = 0; i < sample.length; i++) {
            sample[i] = (double) (psample[i]);
        }
        return sample;
    }

    /**
     * The largest magnitude, negative samples included. Empty or all-zero input returns 0.
     */
    public static double peak(double[] sample) {
        double max = 0;
        for (int i = 0; i < sample.length; i++) {
            if (Math.abs(sample[i]) > max) {
                max = Math.abs(sample[i]);
            }
        }
        return max;
    }

    public static short[] bytesToShorts(byte[] pcm) {
        short[] psample = new short[pcm.length >> 1];
        for (int i = 0, p = 0; i < psample.length; p += 2, i++) {
            int low = pcm[p] & 0x000000FF;
            int high = pcm[p + 1] & 0x000000FF;
            // Low byte first: bytes 0x34, 0x12 give 0x1234, and the short cast makes 0xFF, 0xFF
            // read as -1. An odd trailing byte is dropped by the halved length.
            int val = (high << 8) | low;
            psample[i] = (short) val;
        }
        return psample;
    }

    public static byte[] toBytesClamped(double[] sample) {
        byte[] pcm = new byte[sample.length];
        for (int i = 0; i < sample.length; i++) {
            double d = sample[i];
            if (d > 127) d = 127;
            if (d < -128) d = -128;
            // No scaling happens here, so 16-bit values saturate (300 becomes 127), and the int
            // cast truncates toward zero.
            pcm[i] = (byte) (int) d;
        }
        return pcm;
    }

    public static byte[] toBytesNormalized(double[] sample) {
        byte[] pcm = new byte[sample.length];
        double peak = peak(sample);
        double ratio = 1;
        // Only a peak beyond the byte range triggers scaling. Peak 32768 gives ratio 256, mapping
        // -32768 to -128.
        if (peak > 127) {
            ratio = peak / 128;
        }
        for (int i = 0; i < sample.length; i++) {
            double d = sample[i] / ratio;
            // Needed because a positive peak divides to exactly 128, one past the byte maximum:
            // peak 32767 maps itself to 128, then to 127.
            if (d > 127) d = 127;
            if (d < -128) d = -128;
            pcm[i] = (byte) (int) d;
        }
        return pcm;
    }
}
