/*
 * Runs DetectorAccessibility as a connected accessibility service and records what it asks
 * OverlayService to do. Each test first saves regions and rules through AppSettings. It then
 * connects the service with a synthetic node tree as the active window's root and steps the main
 * looper so that scheduled scans run. sent() drains the application's started-service queue into
 * short strings such as "SHOW_OVERLAY pkg [a]", and the tests compare those against the expected
 * sequence. Static fields shared with the service are reset before each test and the controller is
 * destroyed after it, so no state carries from one test into the next.
 */
package com.pelvoto.antiburn.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityWindowInfo;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import app.data.AppSettings;
import app.data.FeedNodeScanner;
import com.pelvoto.antiburn.model.BgAnchor;
import com.pelvoto.antiburn.model.MaskRegion;
import com.pelvoto.antiburn.model.ShowConditionRule;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

/**
 * The accessibility service as Android runs it: created, connected, fed windows and events. Its
 * package is instrumented so that its System.currentTimeMillis follows the main looper's clock.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.pelvoto.antiburn.service")
public class DetectorAccessibilityTest {
    private static final String APP = "com.video.app";
    private static final String FEED = "com.ss.android.ugc.aweme";
    /**
     * Prefix stripped from each intent action in sent(), so a full show action is read simply as
     * "SHOW_OVERLAY".
     */
    private static final String ACTION = "com.pelvoto.antiburn.ACTION_";
    private final Application ctx = RuntimeEnvironment.getApplication();
    /**
     * Screen size from the display metrics; node() scales its fractions by these, so the trees fit
     * whatever size Robolectric configures.
     */
    private final int w = ctx.getResources().getDisplayMetrics().widthPixels;
    private final int h = ctx.getResources().getDisplayMetrics().heightPixels;
    private final ShadowLooper main = shadowOf(Looper.getMainLooper());
    private ServiceController<DetectorAccessibility> controller;
    private DetectorAccessibility service;

    @Before
    public void setUp() {
        // Robolectric then reports the overlay permission as granted.
        ShadowSettings.setCanDrawOverlays(true);
        // Starting with OverlayService seen as stopped makes a connect send two WARMUP_OVERLAY
        // intents before its show. Tests that expect no warmups set this to true before
        // connecting.
        OverlayService.isRunning = false;
        // Clears a callback an earlier test may have left behind; screenshot() waits for this
        // field to become non-null.
        DetectorAccessibility.screenshotCallback = null;
        AppSettings.setAutoDetect(ctx, true);
    }

    @After
    public void tearDown() {
        // The controller stays null in tests that never connect, such as the counter-label test.
        if (controller != null) {
            controller.destroy();
        }
    }

    /**
     * A 10x10 region at the origin for one package. Its id is what sent() prints in the exclusion
     * list.
     */
    private static MaskRegion region(String id, String pkg, boolean follows, List<BgAnchor> anchors) {
        return new MaskRegion(id, 0, 0, 10, 10, "m.png", 0.4f, true, 200, "LIGHT", follows,
                new ArrayList<>(Collections.singletonList(pkg)), anchors);
    }

    /**
     * The labels are copied into a mutable list. The anchor and gate tests pass no labels at all.
     */
    private static ShowConditionRule rule(String pkg, String... labels) {
        return new ShowConditionRule("r", true, new ArrayList<>(Collections.singletonList(pkg)),
                new ArrayList<>(Arrays.asList(labels)), 3, 0f, 0.76f, 1f, 1f);
    }

    /** A node of pkg with text at (x, y, size) in fractions of the screen. */
    private AccessibilityNodeInfo node(String pkg, String text, float x, float y, float sw, float sh, AccessibilityNodeInfo... children) {
        AccessibilityNodeInfo n = AccessibilityNodeInfo.obtain();
        n.setPackageName(pkg);
        n.setText(text);
        // Each edge is truncated separately. For example, x = 0.2 and sw = 0.2 give left
        // (int)(0.2w) and right (int)(0.4w).
        n.setBoundsInScreen(new Rect((int) (x * w), (int) (y * h), (int) ((x + sw) * w), (int) ((y + sh) * h)));
        for (AccessibilityNodeInfo child : children) {
            // Children are linked through the shadow, so a walk down from the root reaches them.
            shadowOf(n).addChild(child);
        }
        return n;
    }

    private AccessibilityNodeInfo screen(String pkg, AccessibilityNodeInfo... children) {
        // A textless root covering the whole screen; the test's nodes hang under it.
        return node(pkg, null, 0, 0, 1, 1, children);
    }

    /** Puts root's app in front as the only, active application window. */
    private void front(AccessibilityNodeInfo root) {
        AccessibilityWindowInfo window = AccessibilityWindowInfo.obtain();
        shadowOf(window).setType(AccessibilityWindowInfo.TYPE_APPLICATION);
        shadowOf(window).setActive(true);
        shadowOf(window).setRoot(root);
        // A rootless input-method window is listed after the app window, so the service's window
        // list holds more than the app alone.
        AccessibilityWindowInfo ime = AccessibilityWindowInfo.obtain();
        shadowOf(ime).setType(AccessibilityWindowInfo.TYPE_INPUT_METHOD);
        // Replaces the entire list, so calling front() again swaps which app is in front.
        shadowOf(service).setWindows(Arrays.asList(window, ime));
    }

    private void connect(AccessibilityNodeInfo root) {
        controller = Robolectric.buildService(DetectorAccessibility.class).create();
        service = controller.get();
        front(root);
        // Robolectric's screen is no picture: its screenshots fail, and screenshot() hands one on.
        shadowOf(service).setTakeScreenshotErrorCode(1);
        // Connected only after the windows and the screenshot error are in place, so the first
        // scan on connect already sees both.
        service.onServiceConnected();
        // Runs what connect posted, so the first scan's intents are queued before the test reads
        // sent().
        main.idle();
    }

    private void event(int type, String pkg) {
        AccessibilityEvent e = AccessibilityEvent.obtain(type);
        e.setPackageName(pkg);
        service.onAccessibilityEvent(e);
        // idle() runs only tasks due now; anything delayed further needs idleFor().
        main.idle();
    }

    /** The actions started on OverlayService since the last call, with their package and exclusions. */
    private List<String> sent() {
        List<String> out = new ArrayList<>();
        // Drains the queue, so each call returns only what was started since the last call; that
        // is why some assertions expect an empty list.
        for (Intent i; (i = shadowOf(ctx).getNextStartedService()) != null; ) {
            assertEquals(OverlayService.class.getName(), i.getComponent().getClassName());
            String a = i.getAction().replace(ACTION, "");
            if (i.hasExtra("extra_target_package")) {
                List<String> ex = i.getStringArrayListExtra("extra_exclude_region_ids");
                // For example "SHOW_OVERLAY com.video.app [a]"; an intent without an exclusion
                // list prints "[]".
                a += " " + i.getStringExtra("extra_target_package") + " " + (ex == null ? "[]" : ex);
            }
            out.add(a);
        }
        return out;
    }

    @Test
    public void watchedAppInFrontShowsItsRegionsAndLeavingHidesThem() {
        AppSettings.saveMaskRegions(ctx, Arrays.asList(region("a", APP, false, null), region("b", "com.anime.tv", false, null)));
        String keyboard = "com.google.android.inputmethod.latin";
        // Registers this package as the system's only input method. The events from it below are
        // expected to change nothing.
        shadowOf(ctx.getSystemService(InputMethodManager.class)).setInputMethodInfoList(
                Collections.singletonList(new InputMethodInfo(keyboard, keyboard + ".LatinIME", "Keyboard", null)));
        connect(screen(APP));
        // Only region a belongs to APP. Since isRunning was false, the show is preceded by two
        // warmups.
        assertEquals(Arrays.asList("WARMUP_OVERLAY", "WARMUP_OVERLAY", "SHOW_OVERLAY " + APP + " []"), sent());
        // From here on the service sees the overlay as running, so no further warmups are
        // expected.
        OverlayService.isRunning = true;

        event(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED, keyboard);
        event(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED, "com.android.launcher3");
        event(AccessibilityEvent.TYPE_WINDOWS_CHANGED, null);
        // APP's window is still the active one, so none of these three events may send anything.
        assertEquals(Collections.emptyList(), sent());

        front(screen("com.other.app"));
        event(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED, "com.other.app");
        // An app with no saved regions in front hides the overlay.
        assertEquals(Collections.singletonList("HIDE_OVERLAY"), sent());

        // Only the system's input methods count as keyboards, whatever a package's name holds.
        front(screen("com.anime.tv"));
        event(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED, "com.anime.tv");
        assertEquals(Collections.singletonList("SHOW_OVERLAY com.anime.tv []"), sent());
    }

    @Test
    public void textConditionAddsFollowingRegionsAndDropsThemAfterTheCountedMisses() {
        OverlayService.isRunning = true;
        AppSettings.saveMaskRegions(ctx, Arrays.asList(region("a", APP, true, null), region("b", APP, false, null)));
        AppSettings.saveShowConditions(ctx, Collections.singletonList(rule(APP, "首页", "朋友", "消息", "我")));
        connect(screen(APP, node(APP, "首页", 0f, 0.93f, 0.2f, 0.05f), node(APP, "朋友", 0.2f, 0.93f, 0.2f, 0.05f),
                node(APP, "消息", 0.6f, 0.93f, 0.2f, 0.05f)));
        // The first show holds back the following region a. The show that comes once 400 ms of
        // clock have passed adds it.
        assertEquals(Collections.singletonList("SHOW_OVERLAY " + APP + " [a]"), sent());
        main.idleFor(Duration.ofMillis(400));
        assertEquals(Collections.singletonList("SHOW_OVERLAY " + APP + " []"), sent());

        // Two labels in the strip and one above it are fewer than minMatch.
        front(screen(APP, node(APP, "首页", 0f, 0.93f, 0.2f, 0.05f), node(APP, "朋友", 0.2f, 0.93f, 0.2f, 0.05f),
                node(APP, "消息", 0.6f, 0.3f, 0.2f, 0.05f)));
        event(AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED, APP);
        main.idleFor(Duration.ofMillis(400));
        // Only 400 ms of misses have passed here.
        assertEquals("one miss keeps them", Collections.emptyList(), sent());
        main.idleFor(Duration.ofMillis(2000));
        // By 2.4 s of misses the show excludes a again, while b, which does not follow, stays
        // shown throughout.
        assertEquals(Collections.singletonList("SHOW_OVERLAY " + APP + " [a]"), sent());
    }

    /** Runs the scheduled scans until one waits for a screenshot, and hands it shot. */
    private void screenshot(int color) {
        // Runs one task at a time and stops as soon as a scan has parked its callback, before any
        // later task can run.
        while (DetectorAccessibility.screenshotCallback == null) {
            main.runOneTask();
        }
        Function1<? super Bitmap, Unit> check = DetectorAccessibility.screenshotCallback;
        // The wrapper ignores what it is handed, since screenshots fail here. It gives the parked
        // callback a full-screen bitmap of a single colour.
        DetectorAccessibility.screenshotCallback = ignored -> {
            Bitmap shot = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            shot.eraseColor(color);
            return check.invoke(shot);
        };
        // Lets the failed capture call the wrapper and the scan finish, so its intent is queued
        // for sent().
        main.idle();
    }

    @Test
    public void anchorsDecideByTheScreenshotAndWithoutOneTheTextRuleDoes() {
        OverlayService.isRunning = true;
        List<BgAnchor> anchors = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            // Six anchors 10 px apart along a row 5 px above the bottom edge.
            anchors.add(new BgAnchor(i * 10, h - 5, 20));
        }
        AppSettings.saveMaskRegions(ctx, Collections.singletonList(region("a", APP, true, anchors)));
        // A rule with no labels, so the text side has nothing to match.
        AppSettings.saveShowConditions(ctx, Collections.singletonList(rule(APP)));
        connect(screen(APP));
        assertEquals("the failed first shot decides nothing", Collections.singletonList("SHOW_OVERLAY " + APP + " [a]"), sent());
        screenshot(Color.rgb(20, 20, 20));
        // A dark shot adds the following region a.
        assertEquals(Collections.singletonList("SHOW_OVERLAY " + APP + " []"), sent());

        // A failed screenshot leaves it to the text rule, which keeps what is shown.
        main.idleFor(Duration.ofMillis(3000));
        // Three seconds with only failed shots change nothing.
        assertEquals(Collections.emptyList(), sent());
        screenshot(Color.WHITE);
        screenshot(Color.WHITE);
        // The exclusion comes back only after the second white shot in a row.
        assertEquals(Collections.singletonList("SHOW_OVERLAY " + APP + " [a]"), sent());
    }

    @Test
    public void interactionGateShowsOnFeedButtonsAndHidesOnAnOpenPanel() {
        OverlayService.isRunning = true;
        AppSettings.setInteractionGate(ctx, true);
        AppSettings.saveMaskRegions(ctx, Collections.singletonList(region("a", FEED, true, null)));
        AppSettings.saveShowConditions(ctx, Collections.singletonList(rule(FEED)));
        // Two labelled nodes in the right-hand column at mid-height.
        AccessibilityNodeInfo like = node(FEED, "点赞", 0.85f, 0.5f, 0.1f, 0.05f);
        AccessibilityNodeInfo comment = node(FEED, "评论", 0.85f, 0.6f, 0.1f, 0.05f);
        connect(screen(FEED, like, comment));
        main.idleFor(Duration.ofMillis(200));
        // First the follower is held back, then 200 ms later it is added while the two buttons are
        // on screen.
        assertEquals(Arrays.asList("SHOW_OVERLAY " + FEED + " [a]", "SHOW_OVERLAY " + FEED + " []"), sent());

        // An empty, editable node across the bottom of the screen, standing for an open input
        // panel.
        AccessibilityNodeInfo input = node(FEED, "", 0.05f, 0.9f, 0.9f, 0.05f);
        input.setEditable(true);
        front(screen(FEED, like, comment, input));
        event(AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED, FEED);
        main.idleFor(Duration.ofMillis(200));
        // With the input present, a is excluded again.
        assertEquals(Collections.singletonList("SHOW_OVERLAY " + FEED + " [a]"), sent());
    }

    @Test
    public void pendingAutoDetectStartsOnConnectAndScreenOnRestarts() {
        AppSettings.setAutoDetect(ctx, false);
        AppSettings.setPendingAutoDetect(ctx, true);
        AppSettings.saveMaskRegions(ctx, Collections.singletonList(region("a", APP, false, null)));
        connect(screen(APP));
        assertTrue(AppSettings.isEnabled(ctx));
        assertFalse(AppSettings.isPendingAutoDetect(ctx));
        assertTrue(sent().contains("SHOW_OVERLAY " + APP + " []"));

        for (String action : Arrays.asList(Intent.ACTION_SCREEN_ON, Intent.ACTION_USER_PRESENT)) {
            ctx.sendBroadcast(new Intent(action));
            main.idle();
            // isRunning stays false in this test, so each broadcast repeats the full warmup,
            // warmup, show sequence.
            assertEquals(action, Arrays.asList("WARMUP_OVERLAY", "WARMUP_OVERLAY", "SHOW_OVERLAY " + APP + " []"), sent());
        }
    }

    @Test
    public void anOpenPanelCoversTheRegionsUnderItButOcclusionStaysSwitchedOff() {
        MaskRegion low = region("a", APP, false, null);
        // Moves a to 20 px above the bottom, inside the lower-half node that holds the input; b
        // stays at the top.
        low.setY(h - 20);
        List<MaskRegion> regions = Arrays.asList(low, region("b", APP, false, null));
        AccessibilityNodeInfo input = node(APP, "", 0.05f, 0.9f, 0.9f, 0.05f);
        input.setEditable(true);
        AccessibilityNodeInfo root = screen(APP, node(APP, null, 0, 0.5f, 1, 0.5f, input));
        // Arguments go in the order root, regions, height, width. Only a lies under the panel.
        assertEquals(Collections.singleton("a"), ScreenScanKt.collectOccludedRegionIds(root, regions, h, w));

        OverlayService.isRunning = true;
        AppSettings.saveMaskRegions(ctx, regions);
        connect(root);
        main.idleFor(Duration.ofMillis(4000));
        // Even after 4 s with the panel open, the show excludes nothing.
        assertEquals(Collections.singletonList("SHOW_OVERLAY " + APP + " []"), sent());
    }

    @Test
    public void counterLabelsBesideTheButtonsCountAsFeedChrome() {
        // Short counts beside the right-hand buttons count as feed chrome.
        assertTrue(FeedNodeScanner.computeState(screen(FEED, node(FEED, "1.2万", 0.85f, 0.5f, 0.1f, 0.03f),
                node(FEED, "10w", 0.85f, 0.6f, 0.1f, 0.03f)), w, h).feedChromeVisible);
        // A long bare number, or a count followed by other characters, does not count as feed
        // chrome.
        assertFalse(FeedNodeScanner.computeState(screen(FEED, node(FEED, "12345678", 0.85f, 0.5f, 0.1f, 0.03f),
                node(FEED, "1.2万赞了", 0.85f, 0.6f, 0.1f, 0.03f)), w, h).feedChromeVisible);
    }
}
