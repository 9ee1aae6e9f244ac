// Stand-in for the ad SDK's download listener (com.bytedance.sdk.openadsdk): the ad service can't
// be had here (see TTAdSdk.kt) and its placeholder ads download no app, so nothing calls it. It is
// Java, as the callers override it with both String and String? parameters.
package com.bytedance.sdk.openadsdk;

public interface TTAppDownloadListener {
    void onIdle();

    void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName);

    void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName);

    void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName);

    void onDownloadFinished(long totalBytes, String fileName, String appName);

    void onInstalled(String fileName, String appName);
}
