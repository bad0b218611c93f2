/*
 * Callback contract for a flower-sending dialog: onSuccessNum reports the chosen count and
 * selected backpack items, and onCancel reports dismissal.
 */
package com.common.commonInterface;

import android.content.Context;

import com.nd.android.u.cloud.bean.BackPackItem;

import java.util.List;

public interface ISendFlowerDialogListener
{
	public void onSuccessNum(final Context _context,final int _num,final List<BackPackItem> _selectedItem);
	public void onCancel(final Context _context);
}
