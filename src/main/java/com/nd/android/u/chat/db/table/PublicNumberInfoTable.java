/*
 * Defines the public_number_info table without hand-written column and type arrays.
 * BaseTable.getCreateTableStance reads the constants in PublicNumberInfoColumns by reflection,
 * taking each field's value as a column name and each field name's prefix as its type. A separate
 * method builds the index on pspid.
 */
package com.nd.android.u.chat.db.table;

import com.common.db.SqlStringHelper;

public class PublicNumberInfoTable extends BaseTable {
	public static final String TABLE_NAME = "public_number_info";
	/** 字段名前缀表示列类型：I=INT, L=BIGINT, S/T=TEXT, P=主键 */
	public class PublicNumberInfoColumns {
		public static final String L_P_PSPID = "pspid";
		public static final String L_LOGOUPDATETIME = "logo_update_time";
		public static final String L_SUBCOUNT = "subcount";
		public static final String S_NAME = "name";
		public static final String S_DESC = "description";
		public static final String S_LOGOURL = "logo_url";
		public static final String S_QRURL = "qu_url";
		public static final String S_SUBERS = "subscribers";
		public static final String S_SUBTIME = "sub_time";
		public static final String S_UNSUBTIME = "unsub_time";
		public static final String I_STATUS = "status";
		public static final String I_MODE = "mode";
		public static final String I_SUBWAY = "subway";
		public static final String I_TYPE = "type";
		public static final String I_AUTH = "auth";
		public static final String I_SUBSTATUS = "sub_status";
		public static final String I_ADDDEST = "is_add_dest";
		public static final String I_RECEIVE = "is_receive";
		public static final String I_COMPLETE = "data_complete";
	}
	/**
	 * Every field in PublicNumberInfoColumns has two underscore parts except L_P_PSPID, so pspid
	 * becomes a BIGINT primary key and each other column is INT, BIGINT or TEXT by its prefix. A
	 * new constant whose name has one part or more than three parts would be left out of the
	 * table.
	 */
	public static String getCreateTableStance() {
		return (getCreateTableStance(TABLE_NAME, PublicNumberInfoColumns.class));
	}
	/**
	 * The index covers only pspid, the primary key column.
	 */
	public static String getCreateIndexStance() {
		final String[]INDEX = {
				PublicNumberInfoColumns.L_P_PSPID
		};
		return (SqlStringHelper.getCreateIndexString(TABLE_NAME, INDEX_NAME, INDEX));
	}
}
