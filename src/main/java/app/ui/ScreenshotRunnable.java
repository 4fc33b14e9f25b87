package app.ui;

import android.graphics.Bitmap;

import com.pelvoto.antiburn.CalibrationActivity;

/**
 * A Runnable posted to an activity's UI thread. Kind 3, the only one in use, hands a screenshot
 * (null when it failed) to the CalibrationActivity.
 */
public final class ScreenshotRunnable implements Runnable {
    public final Object target;
    public final int kind;
    public final Object arg;

    public ScreenshotRunnable(Object target, int kind, Object arg) {
        this.target = target;
        this.kind = kind;
        this.arg = arg;
    }

    @Override
    public final void run() {
        if (kind != 3) {
            throw new IllegalStateException("ScreenshotRunnable: unknown kind " + kind);
        }
        ((CalibrationActivity) target).onScreenshotCaptured((Bitmap) arg);
    }
}
