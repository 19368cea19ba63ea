/*
 * Plays short vibrations for game events: one 24 ms pulse for tick, two for reject and three for
 * win. Each call does nothing when the vibrator service is missing, the device has no vibrator or
 * feedback is disabled, and uses VibrationEffect from Android O up, with deprecated calls below.
 */
package cloud.tellevel.pyatnashki.util;

import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

/** Короткая тактильная отдача без повторяющейся вибрации. */
public final class Haptics {
    private final Vibrator vibrator;
    private boolean enabled = true;

    public Haptics(Context context) {
        this.vibrator = (Vibrator) context.getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        // Turning off also cancels a vibration already playing.
        if (!enabled && vibrator != null) vibrator.cancel();
    }

    public boolean isEnabled() { return enabled; }

    public void tick() { vibrateOneShot(24); }
    public void reject() {
        if (vibrator == null || !enabled || !vibrator.hasVibrator()) return;
        // Timings alternate off and on in milliseconds: no delay, 24 on, 45 off, 24 on; repeat -1
        // plays once.
        long[] pattern = {0, 24, 45, 24};
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) vibrator.vibrate(VibrationEffect.createWaveform(pattern, -1));
        else vibrateLegacy(pattern, -1);
    }
    public void win() {
        if (vibrator == null || !enabled || !vibrator.hasVibrator()) return;
        // Three pulses of 40, 40 and 90 ms with 60 ms gaps, 290 ms in all.
        long[] pattern = {0, 40, 60, 40, 60, 90};
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) vibrator.vibrate(VibrationEffect.createWaveform(pattern, -1));
        else vibrateLegacy(pattern, -1);
    }

    private void vibrateOneShot(long millis) {
        if (vibrator == null || !enabled || !vibrator.hasVibrator()) return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) vibrator.vibrate(VibrationEffect.createOneShot(millis, VibrationEffect.DEFAULT_AMPLITUDE));
        else vibrateLegacy(millis);
    }

    @SuppressWarnings("deprecation")
    private void vibrateLegacy(long millis) { vibrator.vibrate(millis); }

    @SuppressWarnings("deprecation")
    private void vibrateLegacy(long[] pattern, int repeat) { vibrator.vibrate(pattern, repeat); }
}
