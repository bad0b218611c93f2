/*
 * Callbacks for a download's start, cancel, success or failure, or an existing image.
 */
package com.nd.android.u.image.asyncImageView;

public interface ImageRequest
{
	void onImageDownStart();
	void onImageDownCancel();
	void onImageDownSucc(ImageObject imgObj);
	void onImageDownFail();
	void onImageExist(ImageObject imgObj);
}
