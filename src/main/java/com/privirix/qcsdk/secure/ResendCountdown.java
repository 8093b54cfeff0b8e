/*
 * Tracks a resend countdown and the button that shows it. INSTANCE and altInstance are two
 * separate shared countdowns, each with its own button and count.
 */
package com.privirix.qcsdk.secure;

import android.widget.Button;

import com.privirix.qcsdk.abroad.R;
import com.privirix.qcsdk.util.ActivityUtil;

import java.util.Locale;

public final class ResendCountdown {
    public static ResendCountdown INSTANCE = new ResendCountdown();

    public static ResendCountdown altInstance = new ResendCountdown();

    public Button button = null;
    public int remainingSeconds = 0;

    public void startCountdown(final String label, final int seconds) {
        ActivityUtil.runOnUIThread(new CountdownStart(this, seconds, label));
    }

    public void bindButton(Button button, String original) {
        this.button = button;
        if (button == null) {
            return;
        }
        // Rebinding during a countdown shows the localized resend text with the remaining seconds,
        // such as "Resend(42)". Otherwise the button is enabled with the caller's original text.
        if (remainingSeconds <= 0) {
            button.setEnabled(true);
            button.setText(original);
        } else {
            button.setEnabled(false);
            button.setText(String.format(Locale.getDefault(), "%s(%d)", ActivityUtil.getLocalizedString(R.string.qc_sdk_code_resend, "qc_sdk_code_resend"), remainingSeconds));
        }
    }
}
