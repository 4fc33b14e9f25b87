package com.pelvoto.antiburn.service

import android.content.Context
import android.graphics.Rect
import android.hardware.display.DisplayManager
import android.util.DisplayMetrics
import android.view.Display
import android.view.accessibility.AccessibilityNodeInfo
import app.data.FeedNodeScanner
import com.pelvoto.antiburn.model.MaskRegion
import com.pelvoto.antiburn.model.ShowConditionRule

/** Node trees are walked at most this far, so a huge feed cannot stall the main looper. */
private const val MAX_NODES = 1500

/**
 * Visits root's subtree depth first, at most MAX_NODES nodes, recycling the children it got;
 * visit returns whether to go on below the node.
 */
private fun walkNodes(root: AccessibilityNodeInfo, visit: (AccessibilityNodeInfo) -> Boolean) {
    var visited = 0
    fun walk(node: AccessibilityNodeInfo) {
        if (visited++ >= MAX_NODES || !visit(node)) return
        for (i in 0 until node.childCount) {
            val child = node.getChild(i) ?: continue
            try { walk(child) } finally { child.recycle() }
        }
    }
    walk(root)
}

/** The default display's full pixel size (width, height), the space node bounds are given in. */
@Suppress("DEPRECATION")
fun screenBounds(context: Context): Pair<Int, Int> {
    val metrics = DisplayMetrics()
    val display = context.getSystemService(DisplayManager::class.java)?.getDisplay(Display.DEFAULT_DISPLAY)
    if (display != null) display.getRealMetrics(metrics) else metrics.setTo(context.resources.displayMetrics)
    return Pair(metrics.widthPixels, metrics.heightPixels)
}

/**
 * True when at least rule.minMatch of the rule's labels stand, as a node's whole (trimmed) text or
 * content description, with the node's centre inside the rule's region scaled to the screen.
 */
fun matchesShowCondition(root: AccessibilityNodeInfo, rule: ShowConditionRule, screenW: Int, screenH: Int): Boolean {
    val labels = rule.labelList().toSet()
    if (labels.isEmpty() || screenW <= 0 || screenH <= 0) return false
    val needed = rule.minMatch.coerceAtLeast(1)
    val (l, t, r, b) = rule.normalizedRegion()
    val region = Rect((l * screenW).toInt(), (t * screenH).toInt(), (r * screenW).toInt(), (b * screenH).toInt())
    val found = mutableSetOf<String>()
    val bounds = Rect()
    walkNodes(root) { node ->
        if (found.size >= needed) return@walkNodes false
        node.getBoundsInScreen(bounds)
        if (!bounds.isEmpty && region.contains(bounds.centerX(), bounds.centerY())) {
            for (text in arrayOf(node.text, node.contentDescription)) {
                val label = text?.toString()?.trim() ?: continue
                if (label in labels) found += label
            }
        }
        true
    }
    return found.size >= needed
}

/**
 * The ids of the regions that an open panel (a comment sheet and the like) covers by at least
 * half of their area. A panel is a node at least 90% of the screen wide, starting between 25% and
 * 85% of the height, reaching the bottom, whose subtree FeedNodeScanner reads as an open panel.
 */
fun collectOccludedRegionIds(root: AccessibilityNodeInfo, regions: List<MaskRegion>, screenH: Int, screenW: Int): Set<String> {
    val occluded = mutableSetOf<String>()
    if (regions.isEmpty() || screenW <= 0 || screenH <= 0) return occluded
    val bounds = Rect()
    walkNodes(root) { node ->
        if (occluded.size >= regions.size) return@walkNodes false
        node.getBoundsInScreen(bounds)
        if (bounds.width() >= screenW * 0.9f && bounds.top >= screenH * 0.25f && bounds.top <= screenH * 0.85f &&
            bounds.bottom >= screenH * 0.97f && FeedNodeScanner.computeState(node, screenW, screenH).panelOpen
        ) {
            val panel = Rect(bounds)
            for (region in regions) {
                val area = Rect(region.x, region.y, region.x + region.width, region.y + region.height)
                val covered = Rect()
                if (!area.isEmpty && covered.setIntersect(panel, area) &&
                    covered.width().toLong() * covered.height() * 2 >= area.width().toLong() * area.height()
                ) {
                    occluded += region.id
                }
            }
            return@walkNodes false
        }
        true
    }
    return occluded
}
