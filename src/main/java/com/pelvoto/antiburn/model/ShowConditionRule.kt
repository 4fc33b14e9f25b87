/*
 * Describes a Gson-mapped rule with target apps, text labels, a minimum match count and a screen
 * region given as fractions from 0 to 1. appliesTo gates the rule by enabled state and package,
 * while labelList and normalizedRegion clean the stored values before use.
 */
package com.pelvoto.antiburn.model

import com.google.gson.annotations.SerializedName
import java.util.UUID

data class ShowConditionRule(
    @SerializedName("id")
    val id: String = UUID.randomUUID().toString(),

    @SerializedName("enabled")
    var enabled: Boolean = true,

    @SerializedName("targetPackages")
    var targetPackages: MutableList<String>? = ArrayList(),

    @SerializedName("labels")
    var labels: MutableList<String>? = ArrayList(),

    @SerializedName("minMatch")
    var minMatch: Int = 3,

    @SerializedName("regionLeft")
    var regionLeft: Float = 0f,

    @SerializedName("regionTop")
    var regionTop: Float = 0.76f,

    @SerializedName("regionRight")
    var regionRight: Float = 1f,

    @SerializedName("regionBottom")
    var regionBottom: Float = 1f
) {
    fun appliesTo(packageName: String?): Boolean {
        // A disabled rule matches no package, and neither does a null or empty target list.
        if (packageName.isNullOrBlank() || !enabled) return false
        val pkgs = targetPackages
        if (pkgs.isNullOrEmpty()) return false
        return pkgs.contains(packageName)
    }

    /**
     * Trims each label and drops blank ones into a new list, so edits to the result leave labels
     * unchanged; null labels yield an empty list.
     */
    fun labelList(): MutableList<String> {
        val source = labels ?: emptyList()
        return source
            .map { it.trim() }
            .filter { it.isNotEmpty() }
            .toMutableList()
    }

    /** 各边限制到 0~1 后返回 [left, top, right, bottom] */
    fun normalizedRegion(): FloatArray {
        val left = regionLeft.coerceIn(0f, 1f)
        val top = regionTop.coerceIn(0f, 1f)
        val right = regionRight.coerceIn(0f, 1f)
        val bottom = regionBottom.coerceIn(0f, 1f)
        // Swapped edges are reordered after clamping, so left 1.2 with right 0.3 becomes left 0.3
        // and right 1.0.
        return floatArrayOf(minOf(left, right), minOf(top, bottom), maxOf(left, right), maxOf(top, bottom))
    }

    fun packages(): MutableList<String> = targetPackages ?: ArrayList<String>().also { targetPackages = it }

    companion object {
        /**
         * Each call returns a new rule with a fresh random id, requiring 3 of the four labels.
         */
        fun defaultDouyinBottomTabs(): ShowConditionRule =
            ShowConditionRule(
                enabled = true,
                targetPackages = mutableListOf("com.ss.android.ugc.aweme", "com.ss.android.ugc.aweme.lite"),
                labels = mutableListOf("首页", "朋友", "消息", "我"),
                minMatch = 3,
                regionLeft = 0f,
                regionTop = 0.76f,
                regionRight = 1f,
                regionBottom = 1f
            )
    }
}
