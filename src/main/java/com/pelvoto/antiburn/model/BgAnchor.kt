package com.pelvoto.antiburn.model

import com.google.gson.annotations.SerializedName

/**
 * 周边锚点：坐标 (x, y) 及该处的亮度 lum。
 */
data class BgAnchor(
    @SerializedName("x")
    val x: Int,
    @SerializedName("y")
    val y: Int,
    @SerializedName("lum")
    val lum: Int
)
