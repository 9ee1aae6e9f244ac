// Stand-in for the ad SDK's dislike types (com.bytedance.sdk.openadsdk): the ad service can't be
// had here (see TTAdSdk.kt) and its placeholder ads offer no dislike choice. It is Java, as the
// callers override onSelected with both String and String? values.
package com.bytedance.sdk.openadsdk;

public interface TTAdDislike {
    interface DislikeInteractionCallback {
        void onShow();

        void onSelected(int position, String value, boolean enforce);

        void onCancel();
    }
}
