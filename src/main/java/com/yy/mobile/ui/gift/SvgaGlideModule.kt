/*
 * Registers a Glide decoder turning any fetched InputStream into an SVGAVideoEntity: the whole
 * download is read into memory and the entity is returned wrapped in a resource.
 */
package com.yy.mobile.ui.gift

import android.content.Context
import com.bumptech.glide.Glide
import com.bumptech.glide.Registry
import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.ResourceDecoder
import com.bumptech.glide.load.resource.SimpleResource
import com.bumptech.glide.module.AppGlideModule
import com.opensource.svgaplayer.SVGAVideoEntity
import java.io.InputStream

/**
 * Lets Glide load an SVGAVideoEntity (see UnionSvgaAnimationController.play) from the downloaded .svga bytes.
 */
@GlideModule
class SvgaGlideModule : AppGlideModule() {
    override fun registerComponents(context: Context, glide: Glide, registry: Registry) {
        registry.append(InputStream::class.java, SVGAVideoEntity::class.java,
                object : ResourceDecoder<InputStream, SVGAVideoEntity> {
                    // Accepts every stream without inspecting it, so any body is taken as
                    // animation data.
                    override fun handles(source: InputStream, options: Options) = true

                    // Width, height and options are ignored; the stream is read to its end into
                    // one byte array.
                    override fun decode(source: InputStream, width: Int, height: Int, options: Options) =
                            SimpleResource(SVGAVideoEntity(source.readBytes()))
                })
    }
}
