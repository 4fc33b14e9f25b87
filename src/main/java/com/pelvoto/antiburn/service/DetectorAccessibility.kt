/*
 * Watches which app is in the foreground and asks OverlayService to show or hide mask regions for
 * watched packages. Window events and a main-looper polling loop feed checkForegroundByWindows and
 * handleForegroundChange, which keep currentForegroundPackage, isTargetForeground and the
 * three-state bottomTabsVisible. For packages with a show condition, scheduleTabBarCheck posts a
 * delayed check that leads to runTabBarCheck. That check uses an interaction-chrome scan, a text
 * rule match or a screenshot anchor check, and its result passes through miss-streak and
 * hold-window rules before refreshOverlaysForCurrentState sends the excluded region ids. The
 * occlusion paths exist, but every entry point returns early while ENABLE_PANEL_OCCLUSION is
 * false.
 */
package com.pelvoto.antiburn.service

import android.accessibilityservice.AccessibilityService
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.UserManager
import android.provider.Settings
import android.util.Log
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityWindowInfo
import android.view.inputmethod.InputMethodManager
import com.pelvoto.antiburn.model.BgAnchor
import app.control.BackgroundAnchorCheck
import app.control.DetectorRunnable
import app.control.OverlayControl
import app.control.RestoreReceiver
import app.control.ScreenshotCallback
import app.control.TabScanCallback
import app.data.AppSettings
import app.data.FeedNodeScanner
import app.data.PanelState
import java.util.concurrent.Executor

/**
 * Publishes itself as the static instance on connect. onUnbind and onDestroy clear that instance
 * only when it is still this object, so an older service cannot clear a newer one.
 */
class DetectorAccessibility : AccessibilityService() {

    companion object {
        private const val TAG = "DetectorAccessibility"
        /**
         * Read by restoreDetection as a guard and by scanShowConditionVisible to reach the
         * screenshot API; null while no service is connected.
         */
        @JvmField var instance: DetectorAccessibility? = null
        /**
         * Holds the single consumer waiting for the next screenshot. scanShowConditionVisible sets
         * it, and onDestroy and performScreenshot (below API R) hand it null and clear it.
         */
        @JvmField var screenshotCallback: ((Bitmap?) -> Unit)? = null

        /**
         * Clears the stored runnable first so the field no longer points at a task that is already
         * running.
         */
        @JvmStatic fun runScheduledOcclusionCheck(service: DetectorAccessibility) {
            service.occlusionCheckRunnable = null
            service.runOcclusionCheck()
        }

        /**
         * If the scan throws, the in-flight flag is reset here; otherwise scheduleTabBarCheck and
         * runTabBarCheck would keep deferring to a scan that will never finish.
         */
        @JvmStatic fun runScheduledTabBarCheck(service: DetectorAccessibility) {
            service.tabCheckRunnable = null
            try {
                service.runTabBarCheck()
            } catch (e: Exception) {
                service.tabScanInFlight = false
                Log.e(TAG, "Show-condition scan failed", e)
            }
        }
    }

    /**
     * A window-state event from these packages does not by itself end target mode in
     * onAccessibilityEvent. checkForegroundByWindows also refuses to adopt them as the foreground
     * app, and only passes them on when a target is currently foreground.
     */
    private val ignoredPackages = setOf(
        "com.android.systemui",
        "com.android.launcher",
        "com.android.launcher3",
        "com.google.android.apps.nexuslauncher",
        "com.miui.home",
        "com.mi.android.globallauncher",
        "com.huawei.android.launcher",
        "com.huawei.android.thememanager",
        "com.oppo.launcher",
        "com.oplus.launcher",
        "com.coloros.launcher",
        "com.vivo.launcher",
        "com.bbk.launcher2",
        "com.sec.android.app.launcher",
        "com.sec.android.launcher",
        "com.samsung.android.app.routines",
        "com.samsung.android.app.cocktailbarservice",
        "com.android.settings",
        "com.android.permissioncontroller",
        "com.google.android.permissioncontroller",
        "com.android.intentresolver",
        "android"
    )

    /**
     * Last package accepted as foreground, watched or not; it is reset to null by restoreDetection
     * to force a fresh entry.
     */
    @JvmField var currentForegroundPackage: String? = null

    /**
     * True while currentForegroundPackage is one of watchedPackages(); gates every scan and
     * scheduled check.
     */
    @JvmField var isTargetForeground = false

    /**
     * Three-state show condition: null means undecided since entering the app, true means the
     * condition is met, false means it is not. Both null and false make
     * refreshOverlaysForCurrentState exclude condition-bound regions.
     */
    @JvmField var bottomTabsVisible: Boolean? = null

    /** Panel occlusion scanning is switched off. */
    private val ENABLE_PANEL_OCCLUSION = false

    /**
     * Region ids currently excluded because app content covers them; these are always part of the
     * excluded set sent to OverlayService.
     */
    private var occludedRegionIds: Set<String> = emptySet()

    /**
     * Latest smaller occlusion set, waiting for the restore debounce before it is applied.
     */
    private var pendingOccludedRegionIds: Set<String>? = null

    private var occlusionRestoreRunnable: Runnable? = null

    private var hideDebounceRunnable: Runnable? = null

    /**
     * Pending delayed occlusion check; replaced on each schedule, so bursts of events collapse
     * into one run.
     */
    private var occlusionCheckRunnable: Runnable? = null

    /**
     * Occlusion scans are skipped until this time, which is set to entry time plus
     * OCCLUSION_GRACE_MS.
     */
    private var occlusionGraceUntil = 0L

    private var lastOcclusionScanAt = 0L

    /**
     * Pending delayed show-condition check; each schedule removes the previous one before posting.
     */
    private var tabCheckRunnable: Runnable? = null

    /**
     * True between starting a non-interaction show-condition scan and its completion. It can
     * complete asynchronously on the screenshot path.
     */
    @JvmField var tabScanInFlight = false

    /**
     * Set when a check is requested while a scan is in flight, instead of starting a second scan.
     */
    @JvmField var tabRescanPending = false

    /**
     * Start time of the last show-condition scan; scheduleTabBarCheck measures its throttle from
     * here.
     */
    var lastTabScanAt = 0L

    private var pollingRunnable: Runnable? = null

    val handler = Handler(Looper.getMainLooper())

    /**
     * Consecutive scans without a match. It is reset by any match and by entering or leaving a
     * target app.
     */
    private var showConditionMissStreak = 0

    /**
     * Time bottomTabsVisible last became true; the legacy path will not hide within
     * CONDITION_HIDE_HOLD_MS of it.
     */
    private var conditionShownAt = 0L

    /**
     * Delay and threshold constants follow. The interaction gate uses shorter throttles and polls
     * than the plain show-condition gate, and shorter still once overlays are shown.
     */
    private val SHOW_CONDITION_MISS_HIDE_AFTER = 2

    private val INTERACTION_FEED_MISS_HIDE_AFTER = 3

    private val CONDITION_HIDE_HOLD_MS = 700L

    private val TAB_ENTER_SETTLE_MS = 350L

    private val INTERACTION_ENTER_SETTLE_MS = 120L

    val POLL_INTERVAL_IDLE = 1500L

    val POLL_INTERVAL_ACTIVE = 500L

    private val HIDE_DEBOUNCE_MS = 100L

    private val OCCLUSION_THROTTLE_MS = 800L

    private val OCCLUSION_RESTORE_DEBOUNCE_MS = 320L

    private val OCCLUSION_GRACE_MS = 2500L

    @JvmField val TAB_THROTTLE_MS = 350L

    private val TAB_POLL_MS = 800L

    private val INTERACTION_THROTTLE_MS = 150L

    private val INTERACTION_FAST_THROTTLE_MS = 80L

    private val INTERACTION_POLL_MS = 350L

    private val INTERACTION_POLL_WHEN_SHOWN_MS = 200L

    /**
     * Registers recoveryReceiver for unlock, user-present and screen-on broadcasts, marked not
     * exported on API 33 and later. The receiver is a property initialised at construction, so it
     * already exists here despite being declared lower; onDestroy unregisters it.
     */
    override fun onCreate() {
        super.onCreate()
        val filter = IntentFilter()
        filter.addAction(Intent.ACTION_USER_UNLOCKED)
        filter.addAction(Intent.ACTION_USER_PRESENT)
        filter.addAction(Intent.ACTION_SCREEN_ON)
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(recoveryReceiver, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            registerReceiver(recoveryReceiver, filter)
        }
    }

    override fun onServiceConnected() {
        super.onServiceConnected()
        // Must be set before restoreDetection, which returns immediately unless instance is this
        // object.
        instance = this
        Log.d(TAG, "Accessibility service connected")
        restoreDetection()
    }

    /**
     * Nothing runs while the user is still locked or the feature is disabled. Each show-condition
     * reschedule recomputes its delay from lastTabScanAt and replaces the pending check, so a
     * burst of events yields one scan per throttle window.
     */
    override fun onAccessibilityEvent(event: AccessibilityEvent?) {
        if (event == null) return
        if (!getSystemService(UserManager::class.java).isUserUnlocked) return
        if (!AppSettings.isEnabled(this)) return
        try {
            when (event.eventType) {
                AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED -> {
                    val pkg = event.packageName?.toString()
                    val watched = watchedPackages()
                    // The app's own windows and keyboards never change the foreground package. A
                    // watched package always enters target mode. A non-ignored package only
                    // matters when it would take a target app out of the foreground.
                    if (pkg != null && pkg != packageName && !isInputMethod(pkg)) {
                        when {
                            pkg in watched -> {
                                cancelHideDebounce()
                                handleForegroundChange(pkg)
                            }
                            isTargetForeground && pkg !in ignoredPackages -> {
                                handleForegroundChange(pkg)
                            }
                        }
                    }
                    // Runs after the event-based decision so the active application window has the
                    // final say; event package names can lag behind the real window order.
                    checkForegroundByWindows()
                    val fg = currentForegroundPackage
                    if (isTargetForeground && usesShowConditionGate(fg)) {
                        scheduleTabBarCheck(gateThrottleMs(fg))
                    }
                    if (ENABLE_PANEL_OCCLUSION && isTargetForeground && !usesInteractionGate(fg)) {
                        scheduleOcclusionCheck()
                    }
                }
                AccessibilityEvent.TYPE_WINDOWS_CHANGED -> {
                    checkForegroundByWindows()
                    val fg = currentForegroundPackage
                    if (isTargetForeground && usesShowConditionGate(fg)) {
                        scheduleTabBarCheck(gateThrottleMs(fg))
                    }
                    if (ENABLE_PANEL_OCCLUSION && isTargetForeground && !usesInteractionGate(fg)) {
                        scheduleOcclusionCheck()
                    }
                }
                // Content and scroll changes only re-check the show condition; the foreground
                // package is left as it is.
                AccessibilityEvent.TYPE_VIEW_TEXT_CHANGED,
                AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED,
                AccessibilityEvent.TYPE_VIEW_SCROLLED -> {
                    val fg = currentForegroundPackage
                    if (isTargetForeground && usesShowConditionGate(fg)) {
                        scheduleTabBarCheck(gateThrottleMs(fg))
                    }
                }
                else -> {}
            }
        } catch (e: Exception) {
            Log.e(TAG, "Event handling failed", e)
        }
    }

    /**
     * ORs FeedNodeScanner results over every application window owned by pkg and stops once both
     * flags are true. Each root is recycled in the finally block, including on the
     * package-mismatch continue. With no window list, or on an exception, it returns feed equal to
     * the current bottomTabsVisible and panel false, so applying the result keeps the present
     * state.
     */
    private fun scanInteractionChrome(pkg: String): PanelState {
        val (screenW, screenH) = screenBounds(this)
        var result = PanelState(false, false)
        try {
            val windowsList = windows ?: return PanelState(bottomTabsVisible == true, false)
            for (window in windowsList) {
                if (window.type != AccessibilityWindowInfo.TYPE_APPLICATION) continue
                val root = window.root ?: continue
                try {
                    if (root.packageName?.toString() != pkg) continue
                    val state = FeedNodeScanner.computeState(root, screenW, screenH)
                    result = PanelState(
                        result.feedChromeVisible || state.feedChromeVisible,
                        result.panelOpen || state.panelOpen
                    )
                    if (result.feedChromeVisible && result.panelOpen) break
                } finally {
                    root.recycle()
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "Interaction chrome scan failed: ${e.message}")
            return PanelState(bottomTabsVisible == true, false)
        }
        return result
    }

    /**
     * An open panel wins over visible feed chrome. Worked case, starting from true: misses give
     * streak 1 and 2, which keep the overlays, and the third miss sets false and refreshes.
     * Starting from null, misses keep null until streak 3, then set false without a refresh. That
     * refresh is not needed because null and false exclude the same regions.
     */
    private fun applyInteractionGateResult(pkg: String, state: PanelState) {
        val feed = state.feedChromeVisible
        val panel = state.panelOpen
        Log.d(TAG, "Interaction scan $pkg: feed=$feed panel=$panel")

        if (panel) {
            showConditionMissStreak = 0
            if (bottomTabsVisible != false) {
                bottomTabsVisible = false
                Log.d(TAG, "panel open → hide overlays")
                refreshOverlaysForCurrentState(pkg)
            }
            return
        }

        if (feed) {
            showConditionMissStreak = 0
            if (bottomTabsVisible != true) {
                bottomTabsVisible = true
                conditionShownAt = System.currentTimeMillis()
                Log.d(TAG, "feed chrome → show overlays")
                refreshOverlaysForCurrentState(pkg)
            }
            return
        }

        showConditionMissStreak++
        if (bottomTabsVisible == true) {
            if (showConditionMissStreak < INTERACTION_FEED_MISS_HIDE_AFTER) {
                Log.d(TAG, "feed miss streak=$showConditionMissStreak, keep overlays")
                return
            }
            bottomTabsVisible = false
            Log.d(TAG, "feed lost → hide overlays")
            refreshOverlaysForCurrentState(pkg)
        } else if (bottomTabsVisible != null || showConditionMissStreak >= INTERACTION_FEED_MISS_HIDE_AFTER) {
            bottomTabsVisible = false
        }
    }

    /**
     * Applies a plain match or miss with a hold window. Worked case: shown at t=0, a miss at t=300
     * gives streak 1 and is held; a miss at t=800 gives streak 2, is outside the 700 ms hold and
     * is not below 2, so it hides. From null, the first miss returns and the second sets false and
     * refreshes.
     */
    fun applyLegacyShowConditionResult(pkg: String, visible: Boolean) {
        if (visible) {
            showConditionMissStreak = 0
            if (bottomTabsVisible != true) {
                bottomTabsVisible = true
                conditionShownAt = System.currentTimeMillis()
                Log.d(TAG, "Show-condition matched for $pkg")
                refreshOverlaysForCurrentState(pkg)
            }
            return
        }

        showConditionMissStreak++
        if (bottomTabsVisible == false) return

        val withinHoldWindow = bottomTabsVisible == true &&
            (System.currentTimeMillis() - conditionShownAt) < CONDITION_HIDE_HOLD_MS
        if (bottomTabsVisible == true &&
            (withinHoldWindow || showConditionMissStreak < SHOW_CONDITION_MISS_HIDE_AFTER)
        ) {
            Log.d(TAG, "Show-condition miss streak=$showConditionMissStreak held=$withinHoldWindow, keep condition overlays")
            return
        }
        if (bottomTabsVisible == null && showConditionMissStreak < SHOW_CONDITION_MISS_HIDE_AFTER) {
            return
        }
        bottomTabsVisible = false
        Log.d(TAG, "Show-condition missed for $pkg, hide condition-bound overlays only")
        refreshOverlaysForCurrentState(pkg)
    }

    /**
     * Requires the global interaction toggle, a non-blank package listed in interactionPackages,
     * and a configured show condition for it.
     */
    private fun usesInteractionGate(pkg: String?): Boolean {
        if (!AppSettings.isInteractionGateOn(this)) return false
        if (pkg.isNullOrBlank()) return false
        return pkg in AppSettings.interactionPackages && AppSettings.hasShowCondition(this, pkg)
    }

    fun usesShowConditionGate(pkg: String?): Boolean =
        AppSettings.hasShowCondition(this, pkg)

    /**
     * Example: with the interaction gate and overlays showing, the throttle is 80 ms; with the
     * gate and overlays hidden or undecided, 150 ms; with any other package, 350 ms.
     */
    private fun gateThrottleMs(pkg: String?): Long {
        if (!usesInteractionGate(pkg)) return TAB_THROTTLE_MS
        val showing = bottomTabsVisible == true
        return if (showing) INTERACTION_FAST_THROTTLE_MS else INTERACTION_THROTTLE_MS
    }

    private fun gateEnterSettleMs(pkg: String): Long =
        if (usesInteractionGate(pkg)) INTERACTION_ENTER_SETTLE_MS else TAB_ENTER_SETTLE_MS

    /**
     * Polling delay once a gated app is foreground: 200 ms while shown under the interaction gate,
     * 350 ms otherwise under it, and 800 ms for the plain show-condition gate.
     */
    fun gatePollMs(pkg: String?): Long {
        if (!usesInteractionGate(pkg)) return TAB_POLL_MS
        return if (bottomTabsVisible == true) INTERACTION_POLL_WHEN_SHOWN_MS else INTERACTION_POLL_MS
    }

    /**
     * Returns early when neither the package nor its watched status changed. Entering a watched
     * app, or switching between two watched apps, resets all per-app state and shows overlays
     * again. Leaving for an unwatched app hides everything. A move between two unwatched apps only
     * updates currentForegroundPackage.
     */
    private fun handleForegroundChange(pkg: String) {
        val watched = watchedPackages()
        val prevTarget = isTargetForeground
        val nowTarget = pkg in watched
        if (pkg == currentForegroundPackage && nowTarget == prevTarget) return

        val prevPkg = currentForegroundPackage
        currentForegroundPackage = pkg
        Log.d(TAG, "Foreground changed: $pkg (watched=$nowTarget)")

        if (nowTarget) {
            cancelHideDebounce()
            val firstEnter = !prevTarget
            if (firstEnter || prevPkg != pkg) {
                isTargetForeground = true
                occludedRegionIds = emptySet()
                cancelOcclusionTasks()
                cancelTabBarTasks()
                bottomTabsVisible = null
                showConditionMissStreak = 0
                // Starts the occlusion grace period so layouts still animating in are not taken as
                // covering regions.
                occlusionGraceUntil = System.currentTimeMillis() + OCCLUSION_GRACE_MS
                if (usesShowConditionGate(pkg)) {
                    Log.d(TAG, "Target app foreground, show always-on then check condition for $pkg")
                    if (!OverlayService.isRunning) {
                        OverlayControl.warmupOverlay(this)
                    }
                    // bottomTabsVisible is null here, so this first show leaves out
                    // condition-bound regions. The check after the settle delay then decides
                    // whether to add them.
                    refreshOverlaysForCurrentState(pkg)
                    scheduleTabBarCheck(gateEnterSettleMs(pkg))
                } else {
                    Log.d(TAG, "Target app foreground, showing overlays for $pkg")
                    // Without a show condition every applicable region is shown at once, so the
                    // state is set to true directly.
                    bottomTabsVisible = true
                    refreshOverlaysForCurrentState(pkg)
                }
            }
        } else if (prevTarget) {
            cancelHideDebounce()
            cancelOcclusionTasks()
            cancelTabBarTasks()
            occludedRegionIds = emptySet()
            bottomTabsVisible = null
            showConditionMissStreak = 0
            conditionShownAt = 0L
            isTargetForeground = false
            Log.d(TAG, "Left target apps, hiding overlay now (pkg=$pkg)")
            OverlayControl.hideOverlay(this)
        }
    }

    /**
     * Picks the active application window's package and falls back to the focused one when none is
     * active. Roots are recycled right after their package name is read. Empty or missing window
     * lists change nothing.
     */
    fun checkForegroundByWindows() {
        try {
            val wins = this.windows ?: return
            if (wins.isEmpty()) return

            var appWindowPkg: String? = null
            for (w in wins) {
                if (w.type != AccessibilityWindowInfo.TYPE_APPLICATION) continue
                if (!w.isActive) continue
                val root = w.root ?: continue
                appWindowPkg = root.packageName?.toString()
                root.recycle()
                break
            }

            if (appWindowPkg == null) {
                for (w in wins) {
                    if (w.type != AccessibilityWindowInfo.TYPE_APPLICATION) continue
                    if (!w.isFocused) continue
                    val r = w.root ?: continue
                    appWindowPkg = r.packageName?.toString()
                    r.recycle()
                    break
                }
            }

            watchedPackages()
            when {
                appWindowPkg != null &&
                    appWindowPkg !in ignoredPackages &&
                    !isInputMethod(appWindowPkg) -> {
                    handleForegroundChange(appWindowPkg)
                }
                // No usable app window was found, or it belongs to an ignored package or keyboard,
                // while a target is foreground. The found name or a placeholder goes to
                // handleForegroundChange, which ends target mode unless that name is itself
                // watched.
                isTargetForeground -> {
                    handleForegroundChange(appWindowPkg ?: "android.launcher")
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error checking windows: ${e.message}")
        }
    }

    /**
     * A package counts as an input method when the system lists it as one.
     */
    private fun isInputMethod(pkg: String): Boolean {
        // Reads the system's full input method list on each call, and this runs on every
        // window-state event.
        return getSystemService(InputMethodManager::class.java).inputMethodList.any { it.packageName == pkg }
    }

    private fun ensureWarmServiceThenShow(pkg: String) {
        refreshOverlaysForCurrentState(pkg)
    }

    /**
     * Does nothing without overlay permission. Example: with region A bound to the condition and
     * region B always on, null or false sends excluded {A} plus any occluded ids. True with no
     * occlusion sends no exclude extra at all. The service is started as a foreground service when
     * it is not yet running.
     */
    private fun refreshOverlaysForCurrentState(pkg: String) {
        if (!Settings.canDrawOverlays(this)) return
        if (!OverlayService.isRunning) {
            OverlayControl.warmupOverlay(this)
        }
        val baseIds = if (usesShowConditionGate(pkg) && bottomTabsVisible != true) {
            AppSettings.loadMaskRegions(this)
                .filter { it.enabled && it.appliesTo(pkg) && it.followsShowCondition() }
                .map { it.id }
                .toSet()
        } else {
            emptySet()
        }
        val excluded = occludedRegionIds + baseIds
        val intent = Intent(this, OverlayService::class.java).apply {
            action = "com.pelvoto.antiburn.ACTION_SHOW_OVERLAY"
            putExtra("extra_target_package", pkg)
            if (excluded.isNotEmpty()) {
                putStringArrayListExtra("extra_exclude_region_ids", ArrayList(excluded))
            }
        }
        if (!OverlayService.isRunning) {
            startForegroundService(intent)
        } else {
            startService(intent)
        }
    }

    /**
     * Growth is applied at once; shrinking waits OCCLUSION_RESTORE_DEBOUNCE_MS. Example: current
     * {A} and new {A,B} excludes B immediately. Current {A,B} and new {A} stores pending {A}.
     * After 320 ms a rescan is unioned with it, and if the rescan finds nothing the result stays
     * {A} and is applied.
     */
    private fun applyOcclusionIds(occluded: Set<String>, pkg: String) {
        if (occluded == occludedRegionIds) {
            occlusionRestoreRunnable?.let { handler.removeCallbacks(it) }
            occlusionRestoreRunnable = null
            pendingOccludedRegionIds = null
            return
        }
        val added = if (occludedRegionIds.isEmpty()) {
            occluded
        } else {
            occluded.filter { it !in occludedRegionIds }
        }
        if (added.isNotEmpty()) {
            occlusionRestoreRunnable?.let { handler.removeCallbacks(it) }
            occlusionRestoreRunnable = null
            pendingOccludedRegionIds = null
            occludedRegionIds = occluded
            Log.d(TAG, "Occlude regions ${added.joinToString()} (total=${occluded.size})")
            ensureWarmServiceThenShow(pkg)
            return
        }

        pendingOccludedRegionIds = occluded
        // Only one restore task runs at a time; later shrinks within the window just replace the
        // pending set it will read.
        if (occlusionRestoreRunnable != null) return
        occlusionRestoreRunnable = Runnable {
            occlusionRestoreRunnable = null
            val pending = pendingOccludedRegionIds ?: return@Runnable
            pendingOccludedRegionIds = null
            // Drops the restore if the user left the app or switched to another package during the
            // debounce.
            if (!isTargetForeground || currentForegroundPackage != pkg) return@Runnable
            val stillOccluded = pending union scanOccludedRegionIds(pkg)
            if (stillOccluded == occludedRegionIds) return@Runnable
            occludedRegionIds = stillOccluded
            Log.d(TAG, "Occlusion settled, excluded=${stillOccluded.size}")
            ensureWarmServiceThenShow(pkg)
        }
        handler.postDelayed(occlusionRestoreRunnable!!, OCCLUSION_RESTORE_DEBOUNCE_MS)
    }

    private fun cancelHideDebounce() {
        hideDebounceRunnable?.let { handler.removeCallbacks(it) }
        hideDebounceRunnable = null
    }

    private fun cancelOcclusionTasks() {
        occlusionCheckRunnable?.let { handler.removeCallbacks(it) }
        occlusionCheckRunnable = null
        occlusionRestoreRunnable?.let { handler.removeCallbacks(it) }
        occlusionRestoreRunnable = null
        pendingOccludedRegionIds = null
    }

    /**
     * Also clears the in-flight and rescan flags so the next app's first check is not deferred.
     */
    private fun cancelTabBarTasks() {
        tabCheckRunnable?.let { handler.removeCallbacks(it) }
        tabCheckRunnable = null
        tabScanInFlight = false
        tabRescanPending = false
    }

    /**
     * Keeps a single self-reposting loop, first firing after the idle interval. A tick that finds
     * the feature disabled returns without reposting, so polling stops until startPolling is
     * called again. Outside a target app a tick re-runs the window check; inside one it schedules
     * a show-condition check with the default throttle.
     */
    private fun startPolling() {
        pollingRunnable?.let { handler.removeCallbacks(it) }
        pollingRunnable = Runnable {
            if (!AppSettings.isEnabled(this@DetectorAccessibility)) {
                return@Runnable
            }
            val fg = currentForegroundPackage
            if (!isTargetForeground || fg == null) {
                checkForegroundByWindows()
            } else {
                if (ENABLE_PANEL_OCCLUSION) {
                    scheduleOcclusionCheck()
                }
                if (fg != null && usesShowConditionGate(fg)) {
                    scheduleTabBarCheck()
                }
            }
            val nextDelay = when {
                !isTargetForeground -> POLL_INTERVAL_IDLE
                fg != null && usesShowConditionGate(fg) ->
                    gatePollMs(fg)
                else -> POLL_INTERVAL_ACTIVE
            }
            handler.postDelayed(pollingRunnable!!, nextDelay)
        }
        handler.postDelayed(pollingRunnable!!, POLL_INTERVAL_IDLE)
    }

    private fun stopPolling() {
        pollingRunnable?.let { handler.removeCallbacks(it) }
        pollingRunnable = null
        cancelHideDebounce()
        cancelOcclusionTasks()
        cancelTabBarTasks()
    }

    /**
     * Union of targetPackages over enabled regions, reloaded from settings on every call; a region
     * with a null list contributes nothing.
     */
    private fun watchedPackages(): Set<String> =
        AppSettings.loadMaskRegions(this)
            .filter { it.enabled }
            .flatMap { it.targetPackages ?: emptyList() }
            .toSet()

    override fun onInterrupt() {
        Log.w(TAG, "Accessibility service interrupted")
    }

    override fun onDestroy() {
        Log.d(TAG, "Accessibility service destroyed")
        stopPolling()
        if (instance === this) instance = null
        unregisterReceiver(recoveryReceiver)
        // Hands any waiting screenshot consumer a null bitmap before dropping it.
        screenshotCallback?.invoke(null)
        screenshotCallback = null
        super.onDestroy()
    }

    override fun onUnbind(intent: Intent?): Boolean {
        stopPolling()
        if (instance === this) instance = null
        return super.onUnbind(intent)
    }

    private val recoveryReceiver = RestoreReceiver(this)

    /**
     * Only the published, unlocked instance proceeds. A pending auto-detect flag is converted into
     * auto-detect being set. Polling starts before the enabled check, so a later tick can still
     * see the setting change.
     */
    fun restoreDetection() {
        if (instance !== this) return
        if (!getSystemService(UserManager::class.java).isUserUnlocked) return
        try {
            val p = getSharedPreferences("antiburn_prefs", Context.MODE_PRIVATE)
            if (p.getBoolean("pending_auto_detect", false)) {
                AppSettings.setAutoDetect(this, true)
                AppSettings.setPendingAutoDetect(this, false)
            }
            startPolling()
            if (!AppSettings.isEnabled(this)) return
            if (Settings.canDrawOverlays(this) && !OverlayService.isRunning) {
                OverlayControl.warmupOverlay(this)
            }
            // Clearing the package makes the next window check treat even an unchanged target app
            // as newly entered, so state is reset and the overlays are sent again.
            currentForegroundPackage = null
            checkForegroundByWindows()
        } catch (e: Exception) {
            Log.e(TAG, "Unable to restore detection", e)
        }
    }


    /**
     * Example: the last scan was 300 ms ago with an 800 ms throttle, so it posts with a 500 ms
     * delay; forceRun posts with no delay.
     */
    private fun scheduleOcclusionCheck(
        throttleMs: Long = OCCLUSION_THROTTLE_MS,
        forceRun: Boolean = false
    ) {
        if (!ENABLE_PANEL_OCCLUSION) return
        if (!isTargetForeground) return
        if (!AppSettings.isEnabled(this)) return
        if (System.currentTimeMillis() < occlusionGraceUntil) return
        val elapsed = System.currentTimeMillis() - lastOcclusionScanAt
        val delay = if (forceRun) 0L else (throttleMs - elapsed).coerceAtLeast(0L)
        occlusionCheckRunnable?.let { handler.removeCallbacks(it) }
        occlusionCheckRunnable = DetectorRunnable(this, 0)
        handler.postDelayed(occlusionCheckRunnable!!, delay)
    }

    /**
     * A plain-gate request during an in-flight scan only marks a rescan; the interaction gate
     * scans synchronously, so it is never deferred. Example: throttle 350 ms with the last scan
     * 100 ms ago gives a 250 ms delay, and 400 ms ago gives 0.
     */
    fun scheduleTabBarCheck(throttleMs: Long = TAB_THROTTLE_MS) {
        if (!isTargetForeground) return
        if (!AppSettings.isEnabled(this)) return
        val pkg = currentForegroundPackage ?: return
        if (!usesShowConditionGate(pkg)) return
        if (tabScanInFlight && !usesInteractionGate(pkg)) {
            tabRescanPending = true
            return
        }
        val elapsed = System.currentTimeMillis() - lastTabScanAt
        val delay = when {
            throttleMs <= 0L -> 0L
            else -> (throttleMs - elapsed).coerceAtLeast(0L)
        }
        tabCheckRunnable?.let { handler.removeCallbacks(it) }
        tabCheckRunnable = DetectorRunnable(this, 1)
        handler.postDelayed(tabCheckRunnable!!, delay)
    }

    private fun runOcclusionCheck() {
        if (!ENABLE_PANEL_OCCLUSION) return
        if (!isTargetForeground) return
        if (System.currentTimeMillis() < occlusionGraceUntil) return
        val pkg = currentForegroundPackage ?: return
        if (pkg !in watchedPackages()) return

        lastOcclusionScanAt = System.currentTimeMillis()
        val regions = AppSettings.loadMaskRegions(this)
            .filter { it.enabled && it.appliesTo(pkg) }
        if (regions.isEmpty()) {
            applyOcclusionIds(emptySet(), pkg)
            return
        }

        val (screenW, screenH) = screenBounds(this)
        var occluded = emptySet<String>()

        try {
            val windowsList = windows ?: return
            val allOccluded = mutableSetOf<String>()
            for (window in windowsList) {
                if (window.type != AccessibilityWindowInfo.TYPE_APPLICATION) continue
                val root = window.root ?: continue
                try {
                    if (root.packageName?.toString() != pkg) continue
                    allOccluded += collectOccludedRegionIds(root, regions, screenH, screenW)
                    // Stops early once as many ids are collected as there are regions.
                    if (allOccluded.size >= regions.size) break
                } finally {
                    root.recycle()
                }
            }
            occluded = allOccluded
        } catch (e: Exception) {
            Log.e(TAG, "Occlusion check failed: ${e.message}")
            return
        }

        // A scan that would exclude every region, when there are at least two, is discarded.
        // Example: three regions all reported covered leaves the current set unchanged, while one
        // region out of three is applied.
        if (occluded.isNotEmpty() && occluded.size >= regions.size && regions.size >= 2) {
            Log.w(TAG, "Ignore occlusion: would hide all ${regions.size} regions")
            return
        }

        applyOcclusionIds(occluded, pkg)
    }

    /**
     * Under the interaction gate the scan runs synchronously every time. If any rule has labels,
     * the text match is used, forced to false while a panel is open, and goes through the legacy
     * streak rules; otherwise the chrome result is applied. Other packages run a possibly
     * asynchronous scan guarded by tabScanInFlight.
     */
    private fun runTabBarCheck() {
        if (!isTargetForeground) return
        val pkg = currentForegroundPackage ?: return
        if (!usesShowConditionGate(pkg)) return
        if (pkg !in watchedPackages()) return

        if (usesInteractionGate(pkg)) {
            lastTabScanAt = System.currentTimeMillis()
            val state = scanInteractionChrome(pkg)
            val rules = AppSettings.showConditionRules(this, pkg)
            if (rules.isNotEmpty() && rules.any { it.labelList().isNotEmpty() }) {
                applyLegacyShowConditionResult(pkg, !state.panelOpen && scanTextShowCondition(pkg))
            } else {
                applyInteractionGateResult(pkg, state)
            }
            return
        }

        if (tabScanInFlight) {
            tabRescanPending = true
            return
        }
        lastTabScanAt = System.currentTimeMillis()
        tabScanInFlight = true
        // On the text paths the callback runs synchronously, before this method returns.
        scanShowConditionVisible(pkg, TabScanCallback(this, pkg) as (Boolean) -> Unit)
    }

    /**
     * Order of choice: label rules use the text scan; otherwise condition-bound regions with at
     * least six background anchors use a screenshot check on API R and later. Every other case
     * falls back to the text scan.
     */
    private fun scanShowConditionVisible(pkg: String, callback: (Boolean) -> Unit) {
        val textRules = AppSettings.showConditionRules(this, pkg)
        if (textRules.any { it.labelList().isNotEmpty() }) {
            callback(scanTextShowCondition(pkg))
            return
        }

        val colorFolloweds = AppSettings.loadMaskRegions(this)
            .filter { it.enabled && it.appliesTo(pkg) && it.followsShowCondition() }
            .filter { region ->
                val bgAnchors: List<BgAnchor>? = region.bgAnchors
                bgAnchors != null && bgAnchors.size >= 6
            }

        if (colorFolloweds.isEmpty()) {
            callback(scanTextShowCondition(pkg))
            return
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            callback(scanTextShowCondition(pkg))
            return
        }
        val anchorCheck = BackgroundAnchorCheck(callback, this, pkg, colorFolloweds)
        val instanceSvc = instance
        // With no connected service the anchor check gets a null bitmap right away instead of
        // waiting for a screenshot.
        if (instanceSvc == null) {
            anchorCheck.invoke(null)
        } else {
            screenshotCallback = anchorCheck as (Bitmap?) -> Unit
            instanceSvc.performScreenshot()
        }
    }

    /**
     * Same collection as runOcclusionCheck but without the early stop or the all-regions rule.
     * Failures return an empty set, so a restore then relies on the pending set alone.
     */
    private fun scanOccludedRegionIds(pkg: String): Set<String> {
        val regions = AppSettings.loadMaskRegions(this)
            .filter { it.enabled && it.appliesTo(pkg) }
        if (regions.isEmpty()) return emptySet()
        val (screenW, screenH) = screenBounds(this)
        return try {
            val windowsList = windows ?: return emptySet()
            val allOccluded = mutableSetOf<String>()
            for (window in windowsList) {
                if (window.type != AccessibilityWindowInfo.TYPE_APPLICATION) continue
                val root = window.root ?: continue
                try {
                    if (root.packageName?.toString() != pkg) continue
                    allOccluded += collectOccludedRegionIds(root, regions, screenH, screenW)
                } finally {
                    root.recycle()
                }
            }
            allOccluded
        } catch (_: Exception) {
            emptySet()
        }
    }

    /**
     * No rules counts as the condition being met. With no window list, or on an exception, it
     * returns the current state (true only if already shown). Otherwise it is true as soon as any
     * rule matches any application window of pkg. A fresh root is fetched and recycled for each
     * rule.
     */
    fun scanTextShowCondition(pkg: String): Boolean {
        val rules = AppSettings.showConditionRules(this, pkg)
        if (rules.isEmpty()) return true
        val (screenW, screenH) = screenBounds(this)
        return try {
            val windowsList = windows ?: return bottomTabsVisible == true
            for (window in windowsList) {
                if (window.type != AccessibilityWindowInfo.TYPE_APPLICATION) continue
                for (rule in rules) {
                    val root = window.root ?: continue
                    if (root.packageName?.toString() != pkg) {
                        root.recycle()
                        continue
                    }
                    val match = matchesShowCondition(root, rule, screenW, screenH)
                    root.recycle()
                    if (match) return true
                }
            }
            false
        } catch (e: Exception) {
            Log.e(TAG, "Text show-condition check failed: ${e.message}")
            bottomTabsVisible == true
        }
    }

    /**
     * On API R and later it captures the default display and delivers the result on the main
     * looper. Earlier versions give the pending consumer null at once.
     */
    fun performScreenshot() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            takeScreenshot(
                android.view.Display.DEFAULT_DISPLAY,
                Executor { runnable -> Handler(Looper.getMainLooper()).post(runnable) },
                ScreenshotCallback()
            )
        } else {
            screenshotCallback?.invoke(null)
            screenshotCallback = null
        }
    }

}
