// Stand-in for the SVGA player library's view (a renderer we do not rebuild): startAnimation() draws no frames;
// it logs what it plays, then ends the run on the main looper.
package com.opensource.svgaplayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import java.util.Map;

public class SVGAImageView extends ImageView {
    public enum FillMode { Forward }

    public int loops;
    public FillMode fillMode;
    public boolean clearsAfterStop;
    private SVGACallback callback;

    public SVGAImageView(Context context) {
        super(context);
    }

    public SVGACallback getCallback() {
        return callback;
    }

    public void setCallback(SVGACallback callback) {
        this.callback = callback;
    }

    /**
     * Unlike the library's view, which renders frames over its loops, this draws nothing, logs the
     * sizes and posts one onFinished call.
     */
    public void startAnimation() {
        SVGADrawable drawable = (SVGADrawable) getDrawable();
        StringBuilder line = new StringBuilder("plays " + drawable.videoEntity.bytes.length + " bytes");
        for (Map.Entry<String, Bitmap> image : drawable.dynamicEntity.dynamicImage.entrySet()) {
            line.append(", ").append(image.getKey()).append(' ')
                    .append(image.getValue().getWidth()).append('x').append(image.getValue().getHeight());
        }
        Log.i("SVGAImageView", line.toString());
        new Handler(Looper.getMainLooper()).post(() -> {
            if (callback != null) {
                callback.onFinished();
            }
            if (clearsAfterStop) {
                setImageDrawable(null);
            }
        });
    }
}
