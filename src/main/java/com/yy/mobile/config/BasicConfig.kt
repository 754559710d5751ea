/*
 * Holds the app-wide Context; reading it before it is set throws.
 */
package com.yy.mobile.config

import android.content.Context

/**
 * The app's one configuration; the app sets [appContext] at its start.
 */
object BasicConfig {
    lateinit var appContext: Context

    @JvmStatic
    fun getInstance() = this
}
