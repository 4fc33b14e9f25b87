/*
 * Decides whether a package's background anchor is on screen, given a screenshot bitmap or null,
 * and passes the boolean answer to callback. With a bitmap it tests each mask region with
 * CommonUtils.matchesAnchor and reports true on the first match. Without one it falls back to a
 * text scan on the service, then to the service's last bottomTabsVisible value. The bitmap is
 * recycled once checked, so whoever supplied it must not use it afterwards.
 */
package app.control;

import common.CommonUtils;

import android.graphics.Bitmap;
import android.util.Log;

import com.pelvoto.antiburn.model.MaskRegion;
import com.pelvoto.antiburn.service.DetectorAccessibility;

import kotlin.Unit;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class BackgroundAnchorCheck extends Lambda implements Function1 {
   public final Function1 callback;
   public final DetectorAccessibility service;
   public final String packageName;
   public final List regions;

   public BackgroundAnchorCheck(Function1 callback, DetectorAccessibility service, String packageName, List regions) {
      super(1);
      this.callback = callback;
      this.service = service;
      this.packageName = packageName;
      this.regions = regions;
   }

   @Override
   public final Object invoke(Object result) {
      Bitmap bitmap = (Bitmap)result;
      List regions = this.regions;
      String packageName = this.packageName;
      DetectorAccessibility service = this.service;
      Function1 callback = this.callback;
      // No screenshot: only a true text scan counts. A false result is turned into null so the
      // cached tab state decides, and the answer is false when that is unset too.
      if (bitmap == null) {
         Log.w("DetectorAccessibility", "Bg-anchor screenshot null, fallback text");
         Boolean textResult = service.scanTextShowCondition(packageName);
         if (!textResult) {
            textResult = null;
         }

         boolean visible;
         if (textResult == null) {
            textResult = service.bottomTabsVisible;
            if (textResult == null) {
               visible = false;
            } else {
               visible = textResult;
            }
         } else {
            visible = textResult;
         }

         callback.invoke(visible);
      } else {
         try {
            boolean hit = false;
            // An empty region list skips the loop and reports hit=false.
            if (!(regions instanceof Collection) || !regions.isEmpty()) {
               Iterator iterator = regions.iterator();

               while(iterator.hasNext()) {
                  if (CommonUtils.matchesAnchor(bitmap, (MaskRegion)iterator.next())) {
                     hit = true;
                     break;
                  }
               }
            }

            StringBuilder message = new StringBuilder("Bg-anchor scan for ");
            message.append(packageName).append(": hit=").append(hit).append(" (regions=");
            message.append(regions.size()).append(')');
            Log.d("DetectorAccessibility", message.toString());
            callback.invoke(hit);
         } catch (Exception e) {
            StringBuilder message = new StringBuilder("Bg-anchor check failed: ");
            Log.e("DetectorAccessibility", message.append(e.getMessage()).toString());
            Boolean tabsVisible = service.bottomTabsVisible;
            callback.invoke(tabsVisible != null ? tabsVisible : false);
         } finally {
            bitmap.recycle();
         }
      }

      return Unit.INSTANCE;
   }
}
