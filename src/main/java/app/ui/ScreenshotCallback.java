package app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;

import app.data.AppSettings;

import com.google.gson.Gson;
import com.pelvoto.antiburn.CalibrationActivity;
import com.pelvoto.antiburn.MainActivity;
import com.pelvoto.antiburn.service.OverlayService;

import e.n0_2;

/**
 * Several callbacks share this class. index decides the types of payload and of the argument, and
 * what is returned.
 */
public final class ScreenshotCallback extends q2.h_2 implements p2.l_2 {

    public final int index;
    public final Object payload;

    public ScreenshotCallback(int index, Object obj) {
        super(1);
        this.index = index;
        this.payload = obj;
    }

    @Override
    public final Object d(Object obj) {
        String str;
        h2.e_2 unit = h2.e_2.a;
        int index = this.index;
        Object payload = this.payload;
        switch (index) {
            // Indexes 0 and 2 take a Bitmap and return the unit value. Index 1 maps a package name
            // to a display label.
            case 0:
                deliver((Bitmap) obj);
                return unit;
            case 1:
                String pkg = (String) obj;
                a2.p_2.u(pkg, "it");
                Gson gson = AppSettings.gson;
                Context context = (MainActivity) payload;
                a2.p_2.u(context, "context");
                // Resolve the app label; fall back to a shortened package name
                try {
                    PackageManager packageManager = context.getPackageManager();
                    ApplicationInfo applicationInfo = packageManager.getApplicationInfo(pkg, 0);
                    a2.p_2.t(applicationInfo, "getApplicationInfo(...)");
                    str = packageManager.getApplicationLabel(applicationInfo).toString();
                } catch (Exception unused) {
                    String fallback = w2.g_2.n1(pkg);
                    str = fallback.length() == 0 ? pkg : fallback;
                }
                return str;
            case 2:
                deliver((Bitmap) obj);
                return unit;
            default:
                // Used when a collection is turned into a string. An element that is the
                // collection itself prints a placeholder, so the conversion never recurses without
                // end.
                return obj == ((i2.a_2) payload) ? "(this Collection)" : String.valueOf(obj);
        }
    }

    public final void deliver(Bitmap bitmap) {
        int index = this.index;
        Object payload = this.payload;
        switch (index) {
            case 0:
                // The bitmap is handed to the activity on the UI thread.
                Activity activity = (CalibrationActivity) payload;
                activity.runOnUiThread(new n0_2(activity, 3, bitmap));
                break;
            default:
                ((OverlayService) payload).isCapturing = false;
                p2.l_2 listener = OverlayService.captureResultListener;
                OverlayService.captureResultListener = null;
                if (listener != null) {
                    listener.d(bitmap);
                    break;
                }
                break;
        }
    }
}
