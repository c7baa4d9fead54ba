/*
 * Callback that delivers a list of video detail strings to its implementer.
 */
package com.renlarix.mobile2.face;

import java.util.List;

public interface VideoFragFace {
    public void getVideoDetail(List<String> videoContent);

}
