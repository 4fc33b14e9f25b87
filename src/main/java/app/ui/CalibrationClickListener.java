/*
 * Routes clicks from calibration screen views to one of five static CalibrationActivity handlers,
 * chosen by the index fixed at construction, so one listener class serves several buttons.
 */
package app.ui;

import android.view.View;

import com.pelvoto.antiburn.CalibrationActivity;

public final class CalibrationClickListener implements View.OnClickListener {

    /**
     * Selects the handler in onClick and is fixed for the life of the listener.
     */
    public final int index;
    public final CalibrationActivity activity;

    public CalibrationClickListener(CalibrationActivity calibrationActivity, int index) {
        this.index = index;
        this.activity = calibrationActivity;
    }

    @Override
    public final void onClick(View view) {
        int index = this.index;
        CalibrationActivity calibrationActivity = this.activity;
        // Indexes 0 to 3 map to capture, save, clear and detect. Any other value, including a
        // negative one, falls to the cancel handler, so an out-of-range index never throws here.
        switch (index) {
            case 0:
                CalibrationActivity.onCaptureClick(calibrationActivity, view);
                break;
            case 1:
                CalibrationActivity.onSaveClick(calibrationActivity, view);
                break;
            case 2:
                CalibrationActivity.onClearClick(calibrationActivity, view);
                break;
            case 3:
                CalibrationActivity.onDetectClick(calibrationActivity, view);
                break;
            default:
                CalibrationActivity.onCancelClick(calibrationActivity, view);
                break;
        }
    }
}
