/*
 * A callback that receives the packages picked for one region. It stores them as the region's
 * targets, saves all regions and redraws that row. It then refreshes the overlay when it is
 * showing or enabled, and confirms with a toast.
 */
package app.ui;

import android.widget.Toast;

import com.pelvoto.antiburn.MainActivity;
import com.pelvoto.antiburn.model.MaskRegion;
import com.pelvoto.antiburn.service.OverlayService;

import kotlin.jvm.internal.Intrinsics;

import app.control.OverlayControl;

import app.data.AppSettings;

import kotlin.Unit;

import kotlin.collections.CollectionsKt;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Lambda;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public final class UpdateRegionPackages extends Lambda implements Function1 {
    public final MaskRegion region;
    public final MainActivity activity;
    public final int position;

    public UpdateRegionPackages(MaskRegion maskRegion, MainActivity mainActivity, int position) {
        super(1);
        this.region = maskRegion;
        this.activity = mainActivity;
        this.position = position;
    }

    @Override
    public final Object invoke(Object object) {
        List packages = (List) object;
        // A mutable copy is stored, so the region does not share the caller's list.
        List targetPackages = CollectionsKt.toMutableList(packages);
        region.setTargetPackages(targetPackages);
        MainActivity activity = this.activity;
        AppSettings.saveMaskRegions(activity, activity.regions);
        RecyclerView.Adapter adapter = activity.adapter;
        // Reading adapter while it is still unset throws UninitializedPropertyAccessException.
        if (adapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("adapter");
            throw null;
        }
        // position is the one captured when the callback was built, so only that row is rebound.
        adapter.notifyItemChanged(position);
        if (OverlayService.isOverlayVisible || AppSettings.isOverlayEnabled(activity)) {
            OverlayControl.refreshOverlay(activity);
        }
        Toast.makeText(activity, "已更新适用应用", Toast.LENGTH_SHORT).show();
        return Unit.INSTANCE;
    }
}
