// Stand-in for the UMeng social SDK's ShareAction: no share happens; share() shows and logs what would have been shared.
package com.umeng.socialize;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class ShareAction {
    /** The text of the last share, e.g. "分享到 QQ: 标题 / 正文 / 图片 / 链接" (read by tests). */
    public static String lastShare;

    private Activity activity;
    private SHARE_MEDIA platform;
    private String title, text, url;
    private UMImage media;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withTitle(String title) {
        this.title = title;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withMedia(UMImage media) {
        this.media = media;
        return this;
    }

    public ShareAction withTargetUrl(String url) {
        this.url = url;
        return this;
    }

    public void share() {
        lastShare = "分享到 " + platform + ": " + title + " / " + text + " / " + media + " / " + url;
        Log.i("ShareAction", lastShare);
        Toast.makeText(activity, lastShare, Toast.LENGTH_SHORT).show();
    }
}
