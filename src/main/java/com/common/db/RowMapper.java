/*
 * Converts the current row of a Cursor, with its row number, into one object of type T.
 */
package com.common.db;

import android.database.Cursor;

public interface RowMapper<T> {
	public T mapRow(Cursor cursor, int rowNum);
}
