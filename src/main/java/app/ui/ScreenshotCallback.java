/*
 * Serves four unrelated jobs chosen by index. Indexes 0 and 2 receive a captured Bitmap and pass
 * it to deliver. deliver either posts the bitmap to the calibration screen's UI thread, or, from
 * the overlay service, clears the capturing flag and hands it to the one-shot static result
 * listener. Index 1 turns a package name into a display label. Any other index renders one element
 * for a collection's string form.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;

import app.data.AppSettings;

import com.pelvoto.antiburn.CalibrationActivity;
import com.pelvoto.antiburn.MainActivity;
import com.pelvoto.antiburn.service.OverlayService;

import kotlin.Unit;
import kotlin.collections.AbstractCollection;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;

public final class ScreenshotCallback extends Lambda implements Function1 {

    public final int index;
    /**
     * A CalibrationActivity, MainActivity, OverlayService or collection depending on the index;
     * the casts fail if the pairing is wrong.
     */
    public final Object payload;

    public ScreenshotCallback(int index, Object obj) {
        super(1);
        this.index = index;
        this.payload = obj;
    }

    @Override
    public final Object invoke(Object obj) {
        String str;
        Unit unit = Unit.INSTANCE;
        int index = this.index;
        Object payload = this.payload;
        switch (index) {
            case 0:
                deliver((Bitmap) obj);
                return unit;
            case 1:
                String pkg = (String) obj;
                Intrinsics.checkNotNullParameter(pkg, "it");
                Context context = (MainActivity) payload;
                Intrinsics.checkNotNullParameter(context, "context");
                // Resolve the app label; fall back to a shortened package name
                try {
                    PackageManager packageManager = context.getPackageManager();
                    ApplicationInfo applicationInfo = packageManager.getApplicationInfo(pkg, 0);
                    Intrinsics.checkNotNullExpressionValue(applicationInfo, "getApplicationInfo(...)");
                    str = packageManager.getApplicationLabel(applicationInfo).toString();
                } catch (Exception unused) {
                    // If the lookup throws, the part after the last dot is used, so
                    // "org.sample.notes" gives "notes". A name with no dot is returned whole. A
                    // name ending in a dot gives an empty part, so the full name is returned
                    // instead.
                    String fallback = StringsKt.substringAfterLast(pkg, '.', pkg);
                    str = fallback.length() == 0 ? pkg : fallback;
                }
                return str;
            case 2:
                deliver((Bitmap) obj);
                return unit;
            default:
                // Guards against a collection that contains itself: that element prints as a fixed
                // marker instead of recursing without end.
                return obj == ((AbstractCollection) payload) ? "(this Collection)" : String.valueOf(obj);
        }
    }

    public final void deliver(Bitmap bitmap) {
        int index = this.index;
        Object payload = this.payload;
        switch (index) {
            case 0:
                Activity activity = (CalibrationActivity) payload;
                activity.runOnUiThread(new ScreenshotRunnable(activity, 3, bitmap));
                break;
            default:
                ((OverlayService) payload).isCapturing = false;
                Function1 listener = OverlayService.captureResultListener;
                // The static listener is cleared before it is invoked, so each capture result
                // reaches it once, and a listener registered during the call is not wiped.
                OverlayService.captureResultListener = null;
                if (listener != null) {
                    listener.invoke(bitmap);
                    break;
                }
                break;
        }
    }
}
