/*
 * Tests the gift controller under Robolectric against a local HTTP server that serves two PNG
 * avatars and a 100-byte .svga file, and answers 404 for anything else. The play lines checked are
 * those SVGAImageView logs from startAnimation, listing each image key in sorted order. Loads
 * finish on other threads, so tests idle the main looper before asserting.
 */
package com.yy.mobile.ui.gift

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import com.opensource.svgaplayer.SVGADynamicEntity
import com.opensource.svgaplayer.SVGAImageView
import com.sun.net.httpserver.HttpServer
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import javax.imageio.ImageIO
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class UnionSvgaAnimationControllerTest {
    /**
     * The .svga body is 100 bytes, which is the size every play line reports.
     */
    private val files = mapOf("/anchor.png" to png(40, 30), "/user.png" to png(24, 24), "/gift.svga" to ByteArray(100))
    /**
     * Port 0 lets the system choose a free port; url reads it back.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    /**
     * JUnit makes a new instance per test, so each test gets its own activity, with init already
     * run in onCreate.
     */
    private val controller = Robolectric.buildActivity(HostActivity::class.java).setup().get().controller

    private fun png(width: Int, height: Int) = ByteArrayOutputStream().also {
        ImageIO.write(BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB), "png", it)
    }.toByteArray()

    private fun url(name: String) = "http://127.0.0.1:${server.address.port}/$name"

    private fun gift(anchorAvatar: String = "anchor.png", userAvatar: String = "user.png") =
            UnionSvgaAnimationEntity(url("gift.svga"), "anchor", "user", url(anchorAvatar), url(userAvatar))

    private fun plays() = ShadowLog.getLogsForTag("SVGAImageView").map { it.msg }

    @Before
    fun startServer() {
        server.createContext("/") { exchange ->
            val body = files[exchange.requestURI.path]
            // Length -1 sends a 404 with no body; found files go out with their exact length.
            exchange.sendResponseHeaders(if (body == null) 404 else 200, body?.size?.toLong() ?: -1)
            body?.let { exchange.responseBody.write(it) }
            exchange.close()
        }
        server.start()
        // As on Android, an error that RxJava cannot deliver ends the app.
        Thread.currentThread().setUncaughtExceptionHandler { _, e -> throw e }
    }

    @After
    fun stopServer() = server.stop(0)

    @Test
    fun initAttachesOneFullSizePlayerView() {
        val parent = controller.parent
        // init already ran in onCreate, so this second call must still leave exactly one child.
        controller.init()
        assertEquals(1, parent.childCount)
        val view = parent.getChildAt(0) as SVGAImageView
        assertSame(controller.mSvgaImageView, view)
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, view.layoutParams.width)
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, view.layoutParams.height)
    }

    @Test
    fun playNobleSvgaGiftPlaysAvatarsAndNicknamesOnce() {
        val view = controller.mSvgaImageView!!
        view.visibility = View.GONE
        // Its avatars 404; the single play line expected below shows only the second gift reaches
        // the player.
        controller.playNobleSvgaGift(gift("missing.png", "missing.png"))
        controller.playNobleSvgaGift(gift())
        runMainLooperUntil(10_000) { plays().isNotEmpty() }
        // Half a second more on the looper, so a late second play would be caught.
        runMainLooperUntil(500) { false }
        // key1 is the 24x24 user avatar, key3 the 40x30 anchor avatar cropped to 30x30, and key2
        // and key4 the 130x20 name drawables as bitmaps.
        assertEquals(listOf("plays 100 bytes, key1 24x24, key2 130x20, key3 30x30, key4 130x20"), plays())
        assertEquals(View.VISIBLE, view.visibility)
        assertEquals(1, view.loops)
        assertEquals(SVGAImageView.FillMode.Forward, view.fillMode)
        assertNull(view.callback)
        assertNull(view.drawable)
    }

    @Test
    fun playLogsAFailedLoadAndPlaysNothing() {
        // A 404 load must log a failure and play nothing; a later valid load still plays, with no
        // keys for an empty entity.
        controller.play(SVGADynamicEntity(), url("missing.svga"))
        runMainLooperUntil(10_000) { ShadowLog.getLogsForTag("UnionSvgaAnimationController").isNotEmpty() }
        controller.play(SVGADynamicEntity(), url("gift.svga"))
        runMainLooperUntil(10_000) { plays().isNotEmpty() }
        assertEquals("java.lang.Throwable: onLoadFailed", ShadowLog.getLogsForTag("UnionSvgaAnimationController")[0].msg)
        assertEquals(listOf("plays 100 bytes"), plays())
    }

    @Test
    fun onDisposeDropsPendingLoadsAndLaterPlaysWork() {
        controller.playNobleSvgaGift(gift())
        // Disposing straight after the call means 1.5 s of looper time logs no play; a new gift
        // afterwards plays once.
        controller.onDispose()
        runMainLooperUntil(1_500) { false }
        assertEquals(emptyList<String>(), plays())
        controller.playNobleSvgaGift(gift())
        runMainLooperUntil(10_000) { plays().isNotEmpty() }
        assertEquals(1, plays().size)
    }

    @Test
    fun getNameDrawableShortensNamesOverSixCharacters() {
        // Seven characters become six plus an ellipsis; exactly six are drawn unchanged, in a
        // fixed 130x20 drawable.
        for ((name, drawn) in listOf("abcdefg" to "abcdef...", "abcdef" to "abcdef")) {
            val drawable = controller.getNameDrawable(name, Color.BLACK)
            assertEquals(130, drawable.intrinsicWidth)
            assertEquals(20, drawable.intrinsicHeight)
            val canvas = Canvas(Bitmap.createBitmap(130, 20, Bitmap.Config.ARGB_8888))
            drawable.draw(canvas)
            assertEquals(drawn, shadowOf(canvas).getDrawnTextEvent(0).text)
        }
    }

    @Test
    fun loadHeadIcGivesACircleCroppedBitmapOrNull() {
        val results = mutableMapOf<String, Bitmap?>()
        // Both loads run at once; the missing file still calls back, with null.
        for (name in listOf("anchor.png", "missing.png")) controller.loadHeadIc(url(name)) { results[name] = it }
        runMainLooperUntil(10_000) { results.size == 2 }
        // The 40x30 image comes back 30x30, a square of its shorter side.
        assertEquals(30, results["anchor.png"]!!.width)
        assertEquals(30, results["anchor.png"]!!.height)
        assertNull(results["missing.png"])
    }
}
