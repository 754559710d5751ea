// Stand-in for the SVGA player library's callback (a renderer we do not rebuild): the members the app calls.
package com.opensource.svgaplayer;

public interface SVGACallback {
    void onPause();

    void onFinished();

    void onRepeat();

    void onStep(int frame, double percentage);
}
