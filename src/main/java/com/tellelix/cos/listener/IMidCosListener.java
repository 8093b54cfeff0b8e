/*
 * Joins the upload, delete and download callbacks so one object receives all three.
 */
package com.tellelix.cos.listener;

public interface IMidCosListener extends IMidUploadCosListener, IMidDeleteCosListener, IMidDownloadCosListener {
}
