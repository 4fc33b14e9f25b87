/*
 * Forwards slider progress changes to CalibrationActivity label updates, with the index choosing
 * which label; touch start and stop are ignored.
 */
package app.ui;

import android.widget.SeekBar;

import com.pelvoto.antiburn.CalibrationActivity;

public final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {

    public final int index;
    public final CalibrationActivity activity;

    public SeekBarListener(CalibrationActivity calibrationActivity, int index) {
        this.index = index;
        this.activity = calibrationActivity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        int index = this.index;
        CalibrationActivity calibrationActivity = this.activity;
        // Index 0 passes the new progress to the threshold label. Every other index refreshes the
        // dilate label, which receives no value from here.
        switch (index) {
            case 0:
                calibrationActivity.updateThresholdLabel(progress);
                break;
            default:
                calibrationActivity.updateDilateLabel();
                break;
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
