// Stand-in for the SVGA player library's dynamic entity: the bitmaps that replace the animation's image keys.
package com.opensource.svgaplayer;

import android.graphics.Bitmap;

import java.util.TreeMap;

public class SVGADynamicEntity {
    public final TreeMap<String, Bitmap> dynamicImage = new TreeMap<>();

    public void setDynamicImage(Bitmap bitmap, String forKey) {
        dynamicImage.put(forKey, bitmap);
    }
}
