/*
 * Hosts UnionSvgaAnimationController in a Robolectric activity on a RelativeLayout and plays one
 * gift named by a system property. HostActivity sets BasicConfig's context before creating and
 * initialising the controller, and the controller tests reuse it. runMainLooperUntil idles the
 * main looper while polling, so results posted by loads and by the player get to run. The example
 * waits until the view reports one loop and no callback.
 */
package com.yy.mobile.ui.gift

import android.app.Activity
import android.os.Bundle
import android.os.Looper
import android.widget.RelativeLayout
import com.yy.mobile.config.BasicConfig
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

/** The host screen's part: the app context given to BasicConfig, the controller created on a container. */
class HostActivity : Activity() {
    lateinit var controller: UnionSvgaAnimationController

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val container = RelativeLayout(this)
        setContentView(container)
        BasicConfig.getInstance().appContext = application
        controller = UnionSvgaAnimationController(container, this)
        controller.init()
    }
}

/** Runs the main looper until [done], or until [millis] have passed. */
fun runMainLooperUntil(millis: Long, done: () -> Boolean) {
    // Wall-clock limit, so a never-true condition still returns; the sleep lets background loads
    // post their results.
    val end = System.currentTimeMillis() + millis
    while (!done() && System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
}

/**
 * Plays one gift in the host screen, under Robolectric:
 * mvn -B test -Dtest=HostScreenExample -Dgift=svgaUrl,anchorNick,userNick,anchorAvatarUrl,userAvatarUrl
 */
@RunWith(RobolectricTestRunner::class)
class HostScreenExample {
    @Test
    fun play() {
        ShadowLog.stream = System.out
        // Five comma-separated values in the entity's argument order; without the property, split
        // throws.
        val gift = System.getProperty("gift").split(",")
        val controller = Robolectric.buildActivity(HostActivity::class.java).setup().get().controller
        controller.playNobleSvgaGift(UnionSvgaAnimationEntity(gift[0], gift[1], gift[2], gift[3], gift[4]))
        val view = controller.mSvgaImageView!!
        runMainLooperUntil(15_000) { view.loops == 1 && view.callback == null }
        println(if (view.loops == 1) "The gift's run has ended." else "Nothing was played.")
    }
}
