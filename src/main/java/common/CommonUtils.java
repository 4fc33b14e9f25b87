package common;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.pelvoto.antiburn.model.BgAnchor;
import com.pelvoto.antiburn.model.MaskRegion;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class CommonUtils {
    /** A luminance within this distance of the stored one still counts as the same ground. */
    public static final int ANCHOR_LUM_TOLERANCE = 40;

    /** Kotlin's own parameter check, naming the parameter. */
    public static void checkNotNull(Object value, String name) {
        Intrinsics.checkNotNullParameter(value, name);
    }

    public static boolean areEqual(Object first, Object second) {
        return Intrinsics.areEqual(first, second);
    }

    /** The luminance, 0 to 255, of one ARGB pixel: the value BgAnchor.lum stores. */
    public static int luminance(int color) {
        return (299 * Color.red(color) + 587 * Color.green(color) + 114 * Color.blue(color)) / 1000;
    }

    /**
     * Whether the screenshot still shows the region's background: at least four fifths of its
     * anchors that fall inside the bitmap keep their stored luminance.
     */
    public static boolean matchesAnchor(Bitmap bitmap, MaskRegion region) {
        List<BgAnchor> anchors = region.getBgAnchors();
        if (anchors == null || anchors.isEmpty()) {
            return false;
        }
        int inside = 0;
        int same = 0;
        for (BgAnchor anchor : anchors) {
            if (anchor.getX() < 0 || anchor.getY() < 0 || anchor.getX() >= bitmap.getWidth() || anchor.getY() >= bitmap.getHeight()) {
                continue;
            }
            inside++;
            if (Math.abs(luminance(bitmap.getPixel(anchor.getX(), anchor.getY())) - anchor.getLum()) <= ANCHOR_LUM_TOLERANCE) {
                same++;
            }
        }
        return inside > 0 && same * 5 >= inside * 4;
    }
}
