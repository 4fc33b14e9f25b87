/*
 * Runs OverlayService through Robolectric's service controller, using intents shaped like those
 * OverlayControl sends. It reads the overlay views it adds back from the shadow WindowManager.
 * setUp writes a 4x2 red PNG and saves four regions: a and b enabled for APP, c for another
 * package, and d disabled. The regions differ in x, so each view can be told apart by its layout
 * params. Some tests send their own intents; others call OverlayControl and feed the started
 * intent to send(). The static listener and callback outlive any one service instance, so tearDown
 * clears them.
 */
package com.pelvoto.antiburn.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import app.control.OverlayControl;
import app.data.AppSettings;
import com.pelvoto.antiburn.model.MaskRegion;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OverlayServiceTest {
    private static final String APP = "com.ss.android.ugc.aweme";
    private static final String ACTION = "com.pelvoto.antiburn.ACTION_";
    private final Application ctx = RuntimeEnvironment.getApplication();
    private ServiceController<OverlayService> service;

    @Before
    public void setUp() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        // A small known bitmap, so the test can check a pixel of what the mask view draws.
        Bitmap mask = Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888);
        mask.eraseColor(Color.RED);
        File png = new File(ctx.getFilesDir(), "mask.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            mask.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        String path = png.getAbsolutePath();
        // The x values 10, 30, 50 and 70 identify each region's view; d is the only disabled one.
        AppSettings.saveMaskRegions(ctx, new ArrayList<>(Arrays.asList(
                region("a", 10, 0.4f, true, APP, path), region("b", 30, 0.6f, true, APP, path),
                region("c", 50, 0.5f, true, "other.app", path), region("d", 70, 0.5f, false, APP, path))));
    }

    @After
    public void tearDown() {
        if (service != null) service.destroy();
        OverlayService.captureResultListener = null;
        DetectorAccessibility.screenshotCallback = null;
    }

    private static MaskRegion region(String id, int x, float opacity, boolean enabled, String pkg, String path) {
        // y is x + 5 and the size is 8x6, so region a lands at (10, 15).
        return new MaskRegion(id, x, x + 5, 8, 6, path, opacity, enabled, 200, "LIGHT", false,
                new ArrayList<>(Collections.singletonList(pkg)), null);
    }

    private static Intent intent(String action, String pkg, String... excluded) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OverlayService.class)
                .setAction(ACTION + action);
        // Extras are added only when given, so intent("SHOW_OVERLAY", null) carries no target at
        // all.
        if (pkg != null) intent.putExtra("extra_target_package", pkg);
        if (excluded.length > 0) {
            intent.putStringArrayListExtra("extra_exclude_region_ids", new ArrayList<>(Arrays.asList(excluded)));
        }
        return intent;
    }

    /** Runs the intent as Android does: the first one creates the service. */
    private void send(Intent intent) {
        if (service == null) {
            // Later intents reuse the same service instance, so its state carries over from one
            // send to the next.
            service = Robolectric.buildService(OverlayService.class, intent).create().startCommand(0, 1);
        } else {
            service.withIntent(intent).startCommand(0, 2);
        }
    }

    /** The intent that OverlayControl handed to startService / startForegroundService. */
    private Intent sent() {
        // Returns null when nothing was started; the hide test relies on this after the service is
        // destroyed.
        return shadowOf(ctx).getNextStartedService();
    }

    private static List<View> views() {
        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService("window");
        return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
    }

    private static WindowManager.LayoutParams params(View view) {
        return (WindowManager.LayoutParams) view.getLayoutParams();
    }

    @Test
    public void warmupStartsTheForegroundServiceWithoutViews() {
        OverlayControl.warmupOverlay(ctx);
        // warmupOverlay only starts the service through the context; the queued intent is what the
        // service then receives.
        send(sent());
        assertTrue(OverlayService.isRunning);
        assertNotNull(shadowOf(service.get()).getLastForegroundNotification());
        assertTrue(views().isEmpty());
    }

    @Test
    public void showForAnAppDrawsItsEnabledRegionsLessTheExcluded() {
        send(intent("SHOW_OVERLAY", APP));
        List<View> views = views();
        // Of the four regions only a and b are both enabled and for APP.
        assertEquals(2, views.size());
        WindowManager.LayoutParams p = params(views.get(0));
        // Region a's params: x 10, y 15, width 8, height 6.
        assertEquals(Arrays.asList(10, 15, 8, 6), Arrays.asList(p.x, p.y, p.width, p.height));
        assertEquals(0.4f, p.alpha, 0.001f);
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, p.type);
        // Mask views pass touches through to the app below.
        assertNotEquals(0, p.flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        Bitmap shown = ((BitmapDrawable) ((ImageView) views.get(0)).getDrawable()).getBitmap();
        // (3, 1) is the last pixel of the 4x2 mask, so the view shows the bitmap saved in setUp.
        assertEquals(Color.RED, shown.getPixel(3, 1));
        assertEquals(0.6f, params(views.get(1)).alpha, 0.001f);
        assertTrue(OverlayService.isOverlayVisible);
        assertEquals(APP, OverlayService.activePackage);

        send(intent("SHOW_OVERLAY", APP, "a"));
        assertEquals(1, views().size());
        // With a excluded, only b remains, at x 30.
        assertEquals(30, params(views().get(0)).x);
        assertEquals(Collections.singleton("a"), OverlayService.excludedRegionIds);
    }

    @Test
    public void refreshKeepsTargetAndExclusionsAndTakesTheNewOpacity() {
        send(intent("SHOW_OVERLAY", APP, "a"));
        List<MaskRegion> regions = AppSettings.loadMaskRegions(ctx);
        for (MaskRegion r : regions) r.setOpacity(0.75f);
        AppSettings.saveMaskRegions(ctx, regions);
        OverlayControl.refreshOverlay(ctx);
        // Refresh carries no target or exclusions of its own, yet the service keeps APP and the
        // exclusion of a; only b is redrawn, now at 0.75.
        send(sent());
        assertEquals(1, views().size());
        assertEquals(30, params(views().get(0)).x);
        assertEquals(0.75f, params(views().get(0)).alpha, 0.001f);
    }

    @Test
    public void hideRemovesTheViewsAndDestroyEndsRunning() {
        send(intent("SHOW_OVERLAY", APP));
        OverlayControl.hideOverlay(ctx);
        send(sent());
        assertTrue(views().isEmpty());
        assertFalse(OverlayService.isOverlayVisible);
        assertNull(OverlayService.activePackage);
        service.destroy();
        service = null;
        assertFalse(OverlayService.isRunning);
        OverlayControl.hideOverlay(ctx);
        // Once the service is destroyed, isRunning is false and hideOverlay starts nothing.
        assertNull(sent());
    }

    @Test
    public void withoutTargetTheOverlaySwitchDecides() {
        AppSettings.setOverlayEnabled(ctx, true);
        send(intent("SHOW_OVERLAY", null));
        // With no target and the switch on, every enabled region is shown, c from the other
        // package included; d is still left out.
        assertEquals(3, views().size());
        AppSettings.setOverlayEnabled(ctx, false);
        // Refresh with the switch off removes all the views.
        send(intent("REFRESH_OVERLAY", null));
        assertTrue(views().isEmpty());
        assertFalse(OverlayService.isOverlayVisible);
    }

    @Test
    public void nothingIsAddedWithoutTheOverlayPermission() {
        ShadowSettings.setCanDrawOverlays(false);
        // Without the permission neither the masks nor the capture button are added.
        send(intent("SHOW_OVERLAY", APP));
        send(intent("SHOW_CAPTURE_BUTTON", null));
        assertTrue(views().isEmpty());
        assertFalse(OverlayService.isOverlayVisible);
    }

    private ViewGroup showCaptureButton(Bitmap[] got) {
        // Stores whatever arrives in got[0], so a null result shows up as got[0] == null.
        OverlayService.captureResultListener = bitmap -> {
            got[0] = (Bitmap) bitmap;
            return null;
        };
        send(intent("SHOW_CAPTURE_BUTTON", null));
        assertEquals(1, views().size());
        View bar = views().get(0);
        // Unlike the mask views, the capture bar takes touches.
        assertEquals(0, params(bar).flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, params(bar).type);
        return (ViewGroup) bar;
    }

    @Test
    public void captureButtonClickHandsTheScreenshotToTheListener() {
        Bitmap[] got = new Bitmap[1];
        // Child 0 is the capture button; clicking it removes the bar and the service starts
        // capturing.
        showCaptureButton(got).getChildAt(0).performClick();
        assertTrue(views().isEmpty());
        assertTrue(service.get().isCapturing);
        // What DetectorAccessibility's screenshot callback does with a taken screenshot.
        Bitmap shot = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        // Invoked directly, as the accessibility service would after taking a screenshot.
        DetectorAccessibility.screenshotCallback.invoke(shot);
        assertSame(shot, got[0]);
        assertFalse(service.get().isCapturing);
        assertNull(OverlayService.captureResultListener);

        // Without the accessibility service the listener gets null at once.
        showCaptureButton(got).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // got[0] still held the earlier shot, so null here shows the listener was called again
        // with null.
        assertNull(got[0]);
        assertNull(OverlayService.captureResultListener);
    }

    @Test
    public void cancelHidesTheButtonAndDropsTheListener() {
        Bitmap[] got = new Bitmap[1];
        // Child 1 is the cancel button.
        showCaptureButton(got).getChildAt(1).performClick();
        assertTrue(views().isEmpty());
        assertNull(OverlayService.captureResultListener);
    }
}
