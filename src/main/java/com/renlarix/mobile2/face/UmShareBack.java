/*
 * Callback asking its implementer to offer sharing for the LiveBean at position in mData.
 */
package com.renlarix.mobile2.face;

import com.renlarix.mobile2.bean.LiveBean;

import java.util.List;

public interface UmShareBack {
    void showSharePlatform(List<LiveBean> mData, int position);
}
