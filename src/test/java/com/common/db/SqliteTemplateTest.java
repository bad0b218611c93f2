/*
 * Runs SqliteTemplate and Query against a fresh in-memory table of four rows per test: ids 1 to 4,
 * gid i % 2 and names n1 to n4. The read test covers combined where clauses, ordering, limits and
 * the empty results of the single-value queries. The write test covers the counts that update and
 * delete report.
 */
package com.common.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SqliteTemplateTest {
	private SQLiteDatabase db;
	private SqliteTemplate template;

	private static final RowMapper<String> NAME = new RowMapper<String>() {
		@Override
		public String mapRow(Cursor cursor, int rowNum) {
			return cursor.getString(cursor.getColumnIndex("name"));
		}
	};

	@Before
	public void setUp() {
		// A null path gives an in-memory database, which disappears when tearDown closes it.
		db = SQLiteDatabase.create(null);
		db.execSQL("create table t (id integer, gid integer, name text)");
		template = new SqliteTemplate(db);
		for (int i = 1; i <= 4; i++) {
			ContentValues v = new ContentValues();
			v.put("id", i);
			v.put("gid", i % 2);
			v.put("name", "n" + i);
			assertTrue(template.insert(new Query().into("t").values(v)) > 0);
		}
	}

	@After
	public void tearDown() {
		db.close();
	}

	@Test
	public void whereClausesAreJoinedWithTheirArgumentsAndOrderAndLimitApply() {
		// gid 1 holds ids 1 and 3, and id > 1 leaves only 3; had the clauses been joined by OR,
		// all four rows would come back.
		List<String> names = template.queryForList(
				new Query().from("t", null).where("gid = ?", 1).where("id > ?", 1L).orderBy("id DESC").limit(5), NAME);
		assertEquals(1, names.size());
		assertEquals("n3", names.get(0));
		assertEquals("n4", template.queryForObject(new Query().from("t").orderByDesc("id").limit(1), NAME));
		// No matching row gives null rather than an exception.
		assertNull(template.queryForObject(new Query().from("t").where("id = ?", 9), NAME));
		assertEquals(4, template.queryForLong(new Query().from("t", new String[] { "id" }).orderByDesc("id").limit(1)));
		// An empty result reads as 0.
		assertEquals(0, template.queryForLong(new Query().from("t", new String[] { "id" }).where("id > ?", 9)));
	}

	@Test
	public void updateAnswersTheRowsChangedAndDeleteWhetherOneWent() {
		ContentValues v = new ContentValues();
		v.put("name", "even");
		// gid 0 holds ids 2 and 4, so two rows change; gid 7 matches none.
		assertEquals(2, template.upload(new Query().setTable("t").where("gid = ?", 0).values(v)));
		assertEquals(0, template.upload(new Query().setTable("t").where("gid = ?", 7).values(v)));
		assertTrue(template.delete(new Query().from("t").where("name = ?", "even")));
		// The second delete finds nothing, and that is reported as false.
		assertFalse(template.delete(new Query().from("t").where("name = ?", "even")));
		Cursor c = new Query(db).from("t").select();
		assertEquals(2, c.getCount());
		c.close();
	}
}
