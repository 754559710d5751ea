// Stand-in for the SVGA player library's drawable (a renderer we do not rebuild): it holds what is played and draws nothing.
package com.opensource.svgaplayer;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

public class SVGADrawable extends Drawable {
    public final SVGAVideoEntity videoEntity;
    public final SVGADynamicEntity dynamicEntity;

    public SVGADrawable(SVGAVideoEntity videoEntity, SVGADynamicEntity dynamicEntity) {
        this.videoEntity = videoEntity;
        this.dynamicEntity = dynamicEntity;
    }

    /**
     * Draws nothing in this stub, unlike the SVGA library's drawable, which renders the current
     * animation frame.
     */
    @Override
    public void draw(Canvas canvas) {
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSPARENT;
    }
}
