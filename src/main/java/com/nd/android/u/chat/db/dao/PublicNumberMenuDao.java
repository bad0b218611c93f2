/*
 * Binds the inherited data access to the public_number_menu table.
 */
package com.nd.android.u.chat.db.dao;

public class PublicNumberMenuDao extends BaseDao {
	public PublicNumberMenuDao() {
		tableName = "public_number_menu";
	}
}
