/*
 * Defines the public_number_menu table the same way as the info table.
 * BaseTable.getCreateTableStance reads the PublicNumberMenuColumns constants by reflection, which
 * makes pspid a BIGINT primary key and time and expire BIGINT. The data column becomes TEXT
 * through the fallback for the T prefix.
 */
package com.nd.android.u.chat.db.table;

import com.common.db.SqlStringHelper;

public class PublicNumberMenuTable extends BaseTable {
	public static final String TABLE_NAME = "public_number_menu";
	public class PublicNumberMenuColumns {
		public static final String L_P_PSPID = "pspid";
		public static final String L_TIME = "time";
		public static final String L_EXPIREIN = "expire";
		public static final String T_DATA = "data"; 
	}
	public static String getCreateTableStance() {
		return (getCreateTableStance(TABLE_NAME, PublicNumberMenuColumns.class));
	}
	public static String getCreateIndexStance() {
		final String[]INDEX = {
				PublicNumberMenuColumns.L_P_PSPID
		};
		return (SqlStringHelper.getCreateIndexString(TABLE_NAME, INDEX_NAME, INDEX));
	}
}
