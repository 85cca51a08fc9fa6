/*
 * Callbacks for an ad's lifecycle: load failure with a message, success, loaded and closed with
 * the AdObject, shown, playback complete, video skipped and video bar clicked.
 */
package com.pelrizo.support.adp.listener;

import com.pelrizo.support.ad.base.AdObject;

@SuppressWarnings({"unused"})
public interface AdEventListener {

    /**
     * 广告加载失败
     */
    void onError(String message);

    /**
     * 广告加载成功
     */
    void onSuccess();

    /**
     * 广告加载完成
     */
    void onLoaded(AdObject obj);

    /**
     * 广告展示
     */
    void onShow();

    /**
     * 广告关闭
     */
    void onClose(AdObject obj);

    /**
     * 广告播放完成
     */
    void onComplete();

    /**
     * 跳过视频
     */
    void onSkippedVideo();

    /**
     * 视频栏点击
     */
    void onVideoBarClick();
}
