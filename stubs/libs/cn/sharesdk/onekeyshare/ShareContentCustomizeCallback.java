/*
 * Stand-in for ShareSDK's OneKeyShare (a share service, not served by the registries here): only the members
 * this app calls, under the SDK's real names.
 */
package cn.sharesdk.onekeyshare;

import cn.sharesdk.framework.Platform;

public interface ShareContentCustomizeCallback {
    void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
