/*
 * Applies the global opacity slider. While dragging, it only refreshes the activity's opacity
 * labels. When the drag ends, it saves the value, sets it on every region, saves the regions and
 * redraws the overlay if it is switched on or showing.
 */
package app.ui;

import android.content.SharedPreferences;
import android.widget.SeekBar;

import com.pelvoto.antiburn.MainActivity;
import com.pelvoto.antiburn.model.MaskRegion;
import com.pelvoto.antiburn.service.OverlayService;

import kotlin.jvm.internal.Intrinsics;

import app.binding.model.ActivityMainBinding;

import app.control.OverlayControl;

import app.data.AppSettings;

import java.util.Iterator;

public final class OpacitySeekListener implements SeekBar.OnSeekBarChangeListener {
    public final MainActivity activity;
    public final SharedPreferences prefs;

    public OpacitySeekListener(MainActivity mainActivity, SharedPreferences sharedPreferences) {
        this.activity = mainActivity;
        this.prefs = sharedPreferences;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        activity.updateOpacityLabels(progress);
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        // Persisting only on stop avoids a preference write and a region save for every progress
        // step.
        if (seekBar != null) {
            int progress = seekBar.getProgress();
            prefs.edit().putInt("global_opacity", progress).apply();
            // Progress maps to a fraction, so 65 becomes an opacity of 0.65.
            float opacity = progress / 100.0F;
            MainActivity activity = this.activity;
            Iterator iterator = activity.regions.iterator();
            while (iterator.hasNext()) {
                ((MaskRegion) iterator.next()).setOpacity(opacity);
            }
            AppSettings.saveMaskRegions(activity, activity.regions);
            ActivityMainBinding activityMainBinding = activity.binding;
            // Reading binding while it is still unset throws UninitializedPropertyAccessException.
            if (activityMainBinding == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                throw null;
            }
            // No refresh happens when the overlay switch is off and the service reports no visible
            // overlay.
            if (!activityMainBinding.switchOverlay.isChecked() && !OverlayService.isOverlayVisible) {
                return;
            }
            OverlayControl.refreshOverlay(activity);
        }
    }
}
