/*
 * Callback through which a component hands a video source string to its implementer.
 */
package com.renlarix.mobile2.face;

public interface SendVid {
    public void sendVid(String videoSrc);
}
