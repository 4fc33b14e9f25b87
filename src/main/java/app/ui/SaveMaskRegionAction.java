/*
 * Completes saving a masked screen region once the set of packages is known. invoke builds a
 * MaskRegion from the captured bounds and options, appends it to the stored region list and saves
 * the list. It then refreshes the overlay if it is enabled, shows a toast whose text depends on
 * the options, and asks the activity to offer continuing. It returns Unit, acting as the callback
 * that receives the chosen packages.
 */
package app.ui;

import android.graphics.Rect;
import android.widget.Toast;

import app.control.OverlayControl;
import app.data.AppSettings;
import app.data.ThemeMode;

import com.pelvoto.antiburn.CalibrationActivity;
import com.pelvoto.antiburn.R;
import com.pelvoto.antiburn.model.MaskRegion;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import java.util.List;

public final class SaveMaskRegionAction extends Lambda implements Function1 {

    public final String name;
    public final Rect bounds;
    public final String label;
    public final float alpha;
    public final int mode;
    public final ThemeMode shape;
    public final boolean showAlways;
    public final List anchors;
    public final CalibrationActivity activity;

    public SaveMaskRegionAction(String name, Rect bounds, String label, float alpha, int mode, ThemeMode shape, boolean showAlways, List anchors, CalibrationActivity calibrationActivity) {
        super(1);
        this.name = name;
        this.bounds = bounds;
        this.label = label;
        this.alpha = alpha;
        this.mode = mode;
        this.shape = shape;
        this.showAlways = showAlways;
        this.anchors = anchors;
        this.activity = calibrationActivity;
    }

    @Override
    public Object invoke(Object obj) {
        List packages = (List) obj;
        Intrinsics.checkNotNullParameter(packages, "packages");
        String name = this.name;
        Rect bounds = this.bounds;
        // Both lists are copied into new mutable lists, so the stored region does not share the
        // caller's lists.
        List packageList = CollectionsKt.toMutableList(packages);
        List anchorList = CollectionsKt.toMutableList(this.anchors);
        // An empty anchor list is stored as null
        MaskRegion region = new MaskRegion(name, bounds.left, bounds.top, bounds.width(), bounds.height(), this.label, this.alpha, true, this.mode, this.shape.name(), Boolean.valueOf(this.showAlways), packageList, anchorList.isEmpty() ? null : anchorList);

        CalibrationActivity activity = this.activity;
        // The whole stored list is read, extended by one region and written back. Earlier regions
        // are kept, and the new one goes last.
        List<MaskRegion> list = AppSettings.loadMaskRegions(activity);
        list.add(region);
        AppSettings.saveMaskRegions(activity, list);

        // The overlay is rebuilt only when one of the two enable settings is on; otherwise only
        // the stored list changes.
        if ((AppSettings.isOverlayEnabled(activity) || AppSettings.isEnabled(activity))) {
            OverlayControl.refreshOverlay(activity);
        }

        String string;
        // Message priority: the show-condition message wins when that setting and showAlways are
        // both on. Otherwise a non-empty anchor list gives a message containing the anchor count,
        // so three anchors put 3 into the text. Otherwise the localized save_success string is
        // used.
        if (AppSettings.isShowConditionEnabled(activity) && this.showAlways) {
            string = "\u4fdd\u5b58\u6210\u529f\uff08\u8ddf\u968f\u663e\u793a\u6761\u4ef6\uff09";
        } else if (!this.anchors.isEmpty()) {
            string = "\u4fdd\u5b58\u6210\u529f\uff08\u9ed1\u5e95\u951a\u70b9 " + this.anchors.size() + " \u4e2a\uff09";
        } else {
            string = this.activity.getString(R.string.save_success);
            Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
        }
        Toast.makeText(activity, string, Toast.LENGTH_SHORT).show();
        // Runs after the toast on every save path.
        this.activity.showContinueDialog();
        return Unit.INSTANCE;
    }
}
