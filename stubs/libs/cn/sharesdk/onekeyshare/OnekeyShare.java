/*
 * Stand-in for ShareSDK's OneKeyShare (a share service, not served by the registries here): only the members
 * this app calls, under the SDK's real names. show() builds what would be shared, lets the customize callback
 * change it, records it and shares nothing.
 */
package cn.sharesdk.onekeyshare;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class OnekeyShare {
    private static Platform.ShareParams lastShared;

    private final Platform.ShareParams params = new Platform.ShareParams();
    private ShareContentCustomizeCallback customizeCallback;
    private String url;
    private String comment;

    /** What the last show() was asked to share, or null. */
    public static Platform.ShareParams getLastShared() {
        return lastShared;
    }

    public void disableSSOWhenAuthorize() {
    }

    public void setTitle(String title) {
        params.setTitle(title);
    }

    public void setTitleUrl(String titleUrl) {
        params.setTitleUrl(titleUrl);
    }

    public void setText(String text) {
        params.setText(text);
    }

    public void setImagePath(String imagePath) {
        params.setImagePath(imagePath);
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
        customizeCallback = callback;
    }

    /**
     * Shares nothing, unlike the real show(), which opens the share menu. It runs the callback
     * once with a Wechat platform and keeps params; the url and comment set above are never passed
     * on.
     */
    public void show(Context context) {
        if (customizeCallback != null) {
            customizeCallback.onShare(new Platform("Wechat"), params);
        }
        lastShared = params;
    }
}
