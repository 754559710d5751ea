/*
 * Plays a one-shot SVGA gift animation inside a parent view group, filling its dynamic slots with
 * two circular avatars and two name labels. init adds a full-size SVGAImageView to the parent
 * once, and it must run before play, because play draws nothing while that view is null.
 * playNobleSvgaGift loads both avatars through Glide and zips them into an SVGADynamicEntity. It
 * then hands that entity to play, which loads the animation file and starts it on the main thread.
 * Both subscriptions live in one CompositeDisposable, which onDispose clears.
 */
package com.yy.mobile.ui.gift

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import android.text.TextPaint
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.opensource.svgaplayer.SVGACallback
import com.opensource.svgaplayer.SVGADrawable
import com.opensource.svgaplayer.SVGADynamicEntity
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAVideoEntity
import com.yy.mobile.config.BasicConfig
import com.yy.mobile.util.log.MLog

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class UnionSvgaAnimationController(val parent: ViewGroup, val context: Context) {
    /**
     * Stays null until init runs; play skips the drawing step while it is null.
     */
    var mSvgaImageView: SVGAImageView? = null
    /**
     * Holds the avatar subscription and the animation-file subscription, so onDispose can cancel
     * whichever is still pending.
     */
    private var mCompositeDisposable = CompositeDisposable()

    companion object {
        private const val TAG = "UnionSvgaAnimationController"
    }

    fun init() {
        // The guard means repeated init calls add only one view to the parent.
        if (mSvgaImageView == null) {
            mSvgaImageView = SVGAImageView(context)
            val layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT)
            this.parent.addView(mSvgaImageView, layoutParams)
        }
    }

    fun onDispose() {
        // clear disposes every held subscription but, unlike dispose, lets the composite accept
        // new ones, so the controller can play again afterwards.
        mCompositeDisposable.clear()
    }

    fun playNobleSvgaGift(entity: UnionSvgaAnimationEntity) {
        MLog.info(TAG, "playNobleSvgaGift $entity")
        // zip waits for one bitmap from each source and pairs the first of each. If either load
        // fails, the chain goes to the error consumer and play is never called.
        mCompositeDisposable.add(
                Observable.zip(
                        /* 主播头像 */
                        Observable.create<Bitmap> { emitter ->
                            loadHeadIc(entity.anchorHeadUrl) { bitmap ->
                                if (bitmap == null) {
                                    // tryOnError drops the error quietly if the stream was already
                                    // disposed, instead of passing it to the global RxJava
                                    // handler.
                                    emitter.tryOnError(Throwable("load anchorHeadUrl is failed"))
                                } else {
                                    emitter.onNext(bitmap)
                                }
                            }
                        },
                        /* 用户头像 */
                        Observable.create<Bitmap> { emitter ->
                            loadHeadIc(entity.userHeadeUrl) { bitmap ->
                                if (bitmap == null) {
                                    emitter.tryOnError(Throwable("load userHeadeUrl is failed"))
                                } else {
                                    emitter.onNext(bitmap)
                                }
                            }
                        },
                        BiFunction<Bitmap, Bitmap, SVGADynamicEntity> { anchorHead, userHead ->
                            SVGADynamicEntity().apply {
                                // 主播头像、用户头像
                                setDynamicImage(anchorHead, "key3")
                                // The slot keys pair up as follows: key3 is the anchor head, key1
                                // the user head, key2 the sender nick and key4 the anchor nick.
                                // Each bitmap replaces the image the animation file names with
                                // that key.
                                setDynamicImage(userHead, "key1")
                                // 用户昵称、主播昵称
                                getNameDrawable(entity.fromNick,
                                        Color.parseColor("#404040"))?.let {
                                    // getNameDrawable never returns null, so this let always runs.
                                    // The label bitmap takes the drawable's fixed size of 130 by
                                    // 20.
                                    dynamicImage.put("key2", it.drawableToBitmap(it.intrinsicWidth, it.intrinsicHeight))
                                }
                                getNameDrawable(entity.anchorNick,
                                        Color.parseColor("#404040"))?.let {
                                    dynamicImage.put("key4", it.drawableToBitmap(it.intrinsicWidth, it.intrinsicHeight))
                                }
                            }
                        })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(Consumer {
                            // Runs on the main thread because of observeOn. play then starts a
                            // second, separate subscription that loads the animation file.
                            play(it, entity.svgaAnimationUrl)
                        }, Consumer<Throwable> {

                        }
                        )
        )
    }


    /**
     * Loads the animation file at url through Glide, decoded as an SVGAVideoEntity, and plays it
     * once with the given dynamic images.
     */
    fun play(dynamicEntity: SVGADynamicEntity, url: String?) {
        mCompositeDisposable.add(
                Observable.create<SVGAVideoEntity> { emitter ->
                    Glide.with(BasicConfig.getInstance().appContext).`as`(SVGAVideoEntity::class.java)
                            .load(url)
                            .into(
                                    object : CustomTarget<SVGAVideoEntity>() {
                                        override fun onLoadCleared(placeholder: Drawable?) {

                                        }


                                        override fun onResourceReady(
                                                resource: SVGAVideoEntity,
                                                transition: Transition<in SVGAVideoEntity>?
                                        ) {
                                            // Only onNext is emitted and never onComplete; one
                                            // resource is all the consumer needs.
                                            emitter.onNext(resource)
                                        }

                                        override fun onLoadFailed(errorDrawable: Drawable?) {
                                            emitter.tryOnError(Throwable("onLoadFailed"))
                                        }

                                    }
                            )
                }
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(Consumer {
                            // Binds the parsed animation to the avatar and name bitmaps prepared
                            // by playNobleSvgaGift.
                            val drawable = SVGADrawable(it, dynamicEntity)
                            mSvgaImageView?.run {
                                if (this.visibility != View.VISIBLE)
                                    this.visibility = View.VISIBLE
                                // Sets the animation to play a single time, with the end-of-play
                                // behaviour set by the two lines below.
                                this.loops = 1
                                this.fillMode = SVGAImageView.FillMode.Forward
                                this.clearsAfterStop = true
                                this.callback = object : SVGACallback {
                                    override fun onFinished() {
                                        // Dropping the callback once playback ends stops the view
                                        // from keeping this listener.
                                        mSvgaImageView?.setCallback(null)
                                    }

                                    override fun onPause() {
                                    }

                                    override fun onRepeat() {

                                    }

                                    override fun onStep(frame: Int, percentage: Double) {

                                    }

                                }
                                // The drawable has to be set before startAnimation, which plays
                                // whatever drawable the view holds.
                                this.setImageDrawable(drawable)
                                this.startAnimation()
                            }
                        }, Consumer {
                           // A failed load is only logged, and the view keeps whatever it showed
                           // before.
                           MLog.info(TAG, it.toString())
                        }))
    }


    /**
     * Builds a 130 by 20 drawable that draws the name in the given colour at text size 15. Names
     * longer than six characters are cut to six plus an ellipsis.
     */
    fun getNameDrawable(
            name: String?, color: Int
    ): Drawable {
        return object : Drawable() {
            val paint = TextPaint()

            var nameText: String? = null

            var width = 130

            var height = 20

            init {
                // For example, "abcdefgh" becomes "abcdef...", while a name of exactly six
                // characters is kept whole.
                if ((name?.length ?: 0) > 6) {
                    nameText = name?.substring(0, 6) + "..."
                } else {
                    nameText = name
                }
                paint.textSize = 15f
            }

            override fun getIntrinsicWidth(): Int {
                return width
            }

            override fun getIntrinsicHeight(): Int {
                return height
            }

            override fun draw(canvas: Canvas?) {

                // Gives the offset from the vertical centre to the text baseline; ascent is
                // negative. With an ascent of -14 and a descent of 4, the offset is (4 + 14) / 2 -
                // 4 = 5.
                val baseline =
                        (paint.fontMetrics.descent - paint.fontMetrics.ascent) / 2 - paint.fontMetrics.descent

                paint.color = color

                // height / 2 is integer division, giving 10, so with the example above the text
                // sits on y = 15 and appears vertically centred.
                canvas?.drawText(nameText, 0f, height / 2 + baseline, paint)
            }

            override fun setAlpha(alpha: Int) {
                paint.alpha = alpha
            }

            override fun setColorFilter(colorFilter: ColorFilter?) {

            }

            override fun getOpacity(): Int {
                return PixelFormat.TRANSPARENT
            }
        }
    }


    /**
     * Loads url as a circle-cropped drawable and returns it through callback as a bitmap, or as
     * null if the load fails. The callback runs on Glide's delivery thread, not on the caller's.
     */
    fun loadHeadIc(url: String?, callback: (Bitmap?) -> Unit) {
        Glide.with(context)
                .load(url)
                .apply(RequestOptions.bitmapTransform(CircleCrop()))
                .into(object : CustomTarget<Drawable>() {
                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        callback.invoke(null)
                    }

                    override fun onLoadCleared(placeholder: Drawable?) {

                    }

                    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                        // Uses the cropped drawable's own intrinsic size for the bitmap.
                        callback.invoke(resource.drawableToBitmap(resource.intrinsicWidth, resource.intrinsicHeight))
                    }
                })
    }

    /*
    * 将drawable转化为bitmap
    * */
    fun Drawable.drawableToBitmap(width: Int, height: Int): Bitmap {
        // Setting the bounds first makes draw fill the whole bitmap. createBitmap throws when
        // width or height is not above zero, for instance when an intrinsic size is -1.
        setBounds(0, 0, width, height)
        val paint = Paint()
        paint.isAntiAlias = true
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        this.draw(canvas)
        return bitmap
    }
}
