/*
 * Wraps a Play review manager created for the activity at construction. requestReview starts the
 * asynchronous request and hands its completion to ReviewCompleteListener with this holder and the
 * activity.
 */
package com.privirix.qcsdk.secure;

import android.app.Activity;

import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

/**
 * Asks Google Play for an in-app review; ReviewCompleteListener launches the flow and reports it.
 */
public class ReviewHolder {
    public final ReviewManager reviewManager;
    private final Activity activity;

    public ReviewHolder(Activity activity) {
        this.activity = activity;
        this.reviewManager = ReviewManagerFactory.create(activity);
    }

    public void requestReview() {
        reviewManager.requestReviewFlow().addOnCompleteListener(new ReviewCompleteListener(this, activity));
    }
}
