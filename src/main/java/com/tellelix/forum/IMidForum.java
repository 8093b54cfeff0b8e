/*
 * Forum contract: open shows the page for an id, and setters adjust its placement, full screen
 * mode, close button and background. Message counts, sharing and closing report back through the
 * callback interfaces, and activity results must be forwarded to it.
 */
package com.tellelix.forum;

import android.content.Context;
import android.content.Intent;

/**
 * 论坛
 */
public interface IMidForum {
    Context getContext();

    void open(String id);

    void close();

    /**
     * Takes position plus size, unlike IMidWebView.setWebViewRect, which takes four edges.
     */
    void setRect(int x, int y, int width, int height);

    void setFullScreen();

    void setCloseButton();

    void setBackgroundColor(int color);

    void setCloseCallback(IMidForumClose callback);

    void getForumMsgCount(String userId, IMidForumMsgCountCallback callback);

    void share(String url, String title, IMidForumShareCallback callback);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void openCommunityApp(int jumpType);
}
