/*
 * Immutable value holder pairing an SVGA animation URL with two nicknames and two head image URLs.
 */
package com.yy.mobile.ui.gift

data class UnionSvgaAnimationEntity(
        val svgaAnimationUrl : String,
        val anchorNick: String,
        val fromNick: String,
        val anchorHeadUrl: String,
        val userHeadeUrl: String
)
