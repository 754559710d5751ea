// Stand-in for the SVGA player library's parsed animation: it keeps the .svga file's bytes.
package com.opensource.svgaplayer;

public class SVGAVideoEntity {
    public final byte[] bytes;

    /**
     * Keeps raw file bytes; the library's entity is built from parsed animation data instead.
     */
    public SVGAVideoEntity(byte[] bytes) {
        this.bytes = bytes;
    }
}
