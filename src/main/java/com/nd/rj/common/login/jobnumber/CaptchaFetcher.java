/*
 * Supplies a fresh captcha image from the server as a Drawable.
 */
package com.nd.rj.common.login.jobnumber;

import android.content.Context;
import android.graphics.drawable.Drawable;

public interface CaptchaFetcher {
	public Drawable getCaptchaFromServer(Context ctx);
}
