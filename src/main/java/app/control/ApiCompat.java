/*
 * Static one-line forwarders to framework constructors and methods for inset animations, inset
 * building and accessibility screenshots; each passes its arguments through unchanged.
 */
package app.control;

import android.accessibilityservice.AccessibilityService;
import android.graphics.Insets;
import android.view.WindowInsets;
import android.view.WindowInsetsAnimation;
import android.view.animation.Interpolator;

import com.pelvoto.antiburn.service.DetectorAccessibility;

import java.util.concurrent.Executor;

// Thin wrappers around framework APIs of newer API levels.
public abstract class ApiCompat {
   public static WindowInsetsAnimation.Bounds newInsetsBounds(Insets lowerBound, Insets upperBound) {
      return new WindowInsetsAnimation.Bounds(lowerBound, upperBound);
   }

   /**
    * WindowInsetsAnimation, WindowInsets.Builder.setInsets and AccessibilityService.takeScreenshot
    * exist only from API level 30, so callers must check Build.VERSION.SDK_INT before using these
    * helpers.
    */
   public static WindowInsetsAnimation newInsetsAnimation(int typeMask, Interpolator interpolator, long durationMillis) {
      return new WindowInsetsAnimation(typeMask, interpolator, durationMillis);
   }

   public static void noop() {
   }

   public static void setBuilderInsets(WindowInsets.Builder builder, int typeMask, Insets insets) {
      builder.setInsets(typeMask, insets);
   }

   /**
    * The result arrives later on executor through callback, and the service must declare that it
    * can take screenshots.
    */
   public static void takeScreenshot(DetectorAccessibility service, Executor executor, AccessibilityService.TakeScreenshotCallback callback) {
      // Display 0 is the default display
      service.takeScreenshot(0, executor, callback);
   }
}
