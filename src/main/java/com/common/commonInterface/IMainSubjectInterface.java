/*
 * Callback contract for reposting a message, given the triggering intent and a context.
 */
package com.common.commonInterface;

import android.content.Context;
import android.content.Intent;

/**
 * 转发微博接口
 *
 */
public interface IMainSubjectInterface
{
	public void onRepostMessage(Intent _intent, Context _context);
}
