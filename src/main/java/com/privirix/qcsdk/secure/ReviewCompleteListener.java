/*
 * Continues an in-app review once the review request completes. On success it launches the review
 * flow for the stored activity, through the holder's ReviewManager, and reports the flow's outcome
 * to LoginEventDispatcher. A failed or null request reports false, so each request leads to one
 * result call.
 */
package com.privirix.qcsdk.secure;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewException;
import com.google.android.play.core.review.ReviewInfo;

public class ReviewCompleteListener implements OnCompleteListener<ReviewInfo> {
    public final Activity activity;
    public final ReviewHolder reviewHolder;

    public ReviewCompleteListener(ReviewHolder reviewHolder, Activity activity) {
        this.reviewHolder = reviewHolder;
        this.activity = activity;
    }

    @Override
    public void onComplete(Task<ReviewInfo> task) {
        if (task != null && task.isSuccessful()) {
            ReviewInfo reviewInfo = task.getResult();
            // The flow's task completes asynchronously, so the success or failure result is
            // reported from the inner listener.
            Task<Void> flow = reviewHolder.reviewManager.launchReviewFlow(this.activity, reviewInfo);
            flow.addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task2) {
                    if (task2 != null && task2.isSuccessful()) {
                        Log.i("GoogleReviewDelegate", "onComplete");
                        LoginEventDispatcher.getInstance().onReviewFlowResult(true);
                    } else {
                        LoginEventDispatcher.getInstance().onReviewFlowResult(false);
                    }
                }
            });
            return;
        }
        // Reached for a null task or a failed request. The error code is logged only when an
        // exception is present.
        Log.e("GoogleReviewDelegate", "failure");
        if (task != null && task.getException() != null) {
            Log.e("GoogleReviewDelegate", "failure reviewErrorCode: " + ((ReviewException) task.getException()).getErrorCode());
        }
        LoginEventDispatcher.getInstance().onReviewFlowResult(false);
    }
}
