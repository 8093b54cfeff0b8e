// Stand-in for the Facebook share SDK (not rebuilt): no Facebook app to hand the share to, so
// show() keeps what was shared and prints it.
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.share.model.ShareContent;
import com.facebook.share.model.SharePhotoContent;

import java.util.ArrayList;
import java.util.List;

public final class ShareDialog {

    /** What was shared, in order. */
    public static final List<ShareContent> shared = new ArrayList<>();

    public static void show(Activity activity, ShareContent content) {
        shared.add(content);
        int photos = content instanceof SharePhotoContent ? ((SharePhotoContent) content).getPhotos().size() : 0;
        System.out.println("[facebook] shared " + photos + " photo(s) from " + activity.getClass().getSimpleName());
    }
}
