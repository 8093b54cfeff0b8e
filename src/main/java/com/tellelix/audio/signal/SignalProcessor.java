/*
 * Computes a magnitude spectrum with an in-place radix-2 FFT: optional windowing, a bit-reversal
 * reorder, butterfly passes, then magnitudes divided by the length.
 */
package com.tellelix.audio.signal;

/**
 * 频谱: 对 2 的幂长度的波形做 FFT, 返回各频点幅度 (非负, 按长度归一)
 */
public class SignalProcessor {

    public static final int WINDOW_RECTANGULAR = 0;
    public static final int WINDOW_HANN = 1;

    /**
     * Any window value other than WINDOW_HANN leaves samples unweighted. Hann weights rise from 0
     * at both ends to 1 in the middle; for n = 5 they are 0, 0.5, 1, 0.5, 0.
     */
    public static double[] process(double[] wave, int window) {
        int n = wave.length;
        double[] re = new double[n];
        double[] im = new double[n];
        for (int i = 0; i < n; i++) {
            double w = window == WINDOW_HANN ? 0.5 - 0.5 * Math.cos(2 * Math.PI * i / (n - 1)) : 1;
            re[i] = wave[i] * w;
        }
        // 位反转置换
        for (int i = 1, j = 0; i < n; i++) {
            // j holds the bit-reversed i, and clearing its high set bits then setting the next one
            // adds 1 from the top. For n = 8, i = 1 gives j = 4 and i = 3 gives j = 6.
            int bit = n >> 1;
            for (; (j & bit) != 0; bit >>= 1) {
                j ^= bit;
            }
            j ^= bit;
            // Swapping only when i < j stops each pair from being swapped back when the loop
            // reaches its partner.
            if (i < j) {
                // Only re is swapped, because im is still all zero at this point.
                double t = re[i];
                re[i] = re[j];
                re[j] = t;
            }
        }
        // Each pass merges transforms of size len/2 into transforms of size len, using twiddle
        // factors at angle -2πk/len.
        for (int len = 2; len <= n; len <<= 1) {
            double ang = -2 * Math.PI / len;
            for (int i = 0; i < n; i += len) {
                for (int k = 0; k < len / 2; k++) {
                    double cr = Math.cos(ang * k), ci = Math.sin(ang * k);
                    int a = i + k, b = a + len / 2;
                    double tr = re[b] * cr - im[b] * ci;
                    double ti = re[b] * ci + im[b] * cr;
                    re[b] = re[a] - tr;
                    im[b] = im[a] - ti;
                    re[a] += tr;
                    im[a] += ti;
                }
            }
        }
        double[] magnitude = new double[n];
        for (int i = 0; i < n; i++) {
            // Dividing by n makes a constant input of 1 give magnitude 1 at index 0 under the
            // rectangular window.
            magnitude[i] = Math.sqrt(re[i] * re[i] + im[i] * im[i]) / n;
        }
        return magnitude;
    }
}
