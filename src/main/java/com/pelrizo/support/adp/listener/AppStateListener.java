/*
 * Callbacks for the app coming to the foreground, with its Activity, and going to the background.
 */
package com.pelrizo.support.adp.listener;

import android.app.Activity;

public interface AppStateListener {
    /**
     * 应用显示
     */
    void onAppForeground(Activity activity);

    /**
     * 应用隐藏
     */
    void onAppBackground();
}
