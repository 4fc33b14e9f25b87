/*
 * Describes one Gson-mapped mask rectangle with its image path, opacity, detection settings and
 * target apps. packages() lazily creates the target list that appliesTo checks.
 */
package com.pelvoto.antiburn.model

import com.google.gson.annotations.SerializedName

data class MaskRegion(
    @SerializedName("id")
    val id: String,

    @SerializedName("x")
    var x: Int,

    @SerializedName("y")
    var y: Int,

    @SerializedName("width")
    val width: Int,

    @SerializedName("height")
    val height: Int,

    @SerializedName("maskPath")
    val maskPath: String,

    @SerializedName("opacity")
    var opacity: Float = 0.4f,

    @SerializedName("enabled")
    var enabled: Boolean = true,

    @SerializedName("threshold")
    val threshold: Int = 200,

    @SerializedName("detectMode")
    var detectMode: String? = "LIGHT",

    /**
     * 为 true 时跟随显示条件显示；null 按不跟随处理。
     */
    @SerializedName("followShowCondition")
    var followShowCondition: Boolean? = false,

    /**
     * 本 mask 的目标 App 包名列表。
     */
    @SerializedName("targetPackages")
    var targetPackages: MutableList<String>? = null,

    /**
     * 周边锚点（见 BgAnchor），可为 null。
     */
    @SerializedName("bgAnchors")
    var bgAnchors: MutableList<BgAnchor>? = null
) {

    fun appliesTo(packageName: String?): Boolean {
        if (packageName.isNullOrBlank()) return false
        val pkgs = targetPackages
        // A null or empty target list matches no package, so a new mask applies to no app until a
        // package is added.
        if (pkgs.isNullOrEmpty()) return false
        return pkgs.contains(packageName)
    }

    /** 该 mask 是否跟随显示条件显示 */
    fun followsShowCondition(): Boolean = followShowCondition == true

    /**
     * When the list is null, this creates an empty list and stores it back, so packages added
     * through the returned list persist in targetPackages.
     */
    fun packages(): MutableList<String> = targetPackages ?: ArrayList<String>().also { targetPackages = it }
}
