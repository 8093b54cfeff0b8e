// Stand-in for the Facebook share SDK (not served here): what a share holds.
package com.facebook.share.model;

public abstract class ShareContent {
}
