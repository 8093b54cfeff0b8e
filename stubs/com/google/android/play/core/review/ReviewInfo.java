// Stand-in for Play In-App Review (not served here): the permission to show one review flow.
package com.google.android.play.core.review;

public class ReviewInfo {
}
