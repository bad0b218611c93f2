/*
 * Stores a user's album pictures in the uu_album table, identifying a row by the pair uid and
 * file_dna. Writes go through a SqliteTemplate bound once to the handle from getDb(true), while
 * the existence check opens its own Query on getDb(false). insertAlbum and insertOrUpdateImage
 * combine isExists with either insert or updateAlbum to add or overwrite rows. albumToValues and
 * AlbumMapper are the write and read halves of the same column mapping. Only insertAlbum and the
 * uid-wide deleteAlbum are synchronized.
 */
package com.nd.album.db.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.common.ApplicationVariable;
import com.common.db.Query;
import com.common.db.RowMapper;
import com.common.db.SqliteTemplate;
import com.nd.album.db.AlbumDatabase;
import com.nd.android.u.cloud.bean.Image;

import java.util.List;

/**
 * 
 * <p>
 * Title:AlbumDAOImpl （uu_album）
 * </p>
 * 
 * 
 */
public enum AlbumDAOImpl {

	INSTANCE;
	/**
	 * Built when the enum constant is first used, so ApplicationVariable's applicationContext must
	 * already be set by then.
	 */
	private SqliteTemplate sqliteTemplate = new SqliteTemplate(AlbumDatabase
			.getInstance(ApplicationVariable.INSTANCE.applicationContext)
			.getDb(true));

	/**
	 * 添加或更新专辑图片
	 * 
	 * @param albumList
	 *            专辑列表
	 */
	public synchronized long insertAlbum(List<Image> albumList) {
		if (albumList != null) {
			// Walks the list from last to first, so the last element is written first. A null list
			// returns -1 and any non-null list returns 1, whatever each row write returned.
			for (int i = albumList.size() - 1; i >= 0; i--) {
				Image image = albumList.get(i);
				insertOrUpdateImage(image);
			}
		} else {
			return -1;
		}
		return 1;
	}

	/**
	 * 查询，如果存在更新，不存在插入
	 */
	public long insertOrUpdateImage(Image image) {
		// Returns the new row id from insert when the pair is new. An existing row is overwritten
		// through updateAlbum and -1 is returned, so -1 here does not mean failure.
		if (!isExists(image)) {
			Query query = new Query();
			query.into("uu_album").values(
					albumToValues(image));
			return sqliteTemplate.insert(query);
		} else {
			updateAlbum(image);
		}
		return -1;
	}

	/**
	 * 添加一张专辑图片
	 * 
	 * @param image
	 *            专辑图片
	 */
	public long insertImage(Image image) {
		Query query = new Query();
		query.into("uu_album").values(albumToValues(image));
		return sqliteTemplate.insert(query);
	}

	/**
	 * 根据图片对象查找记录
	 */
	public boolean isExists(Image image) {
		if (image == null)
			return false;
		// A null image counts as absent; otherwise only uid and file_dna are compared.
		return isExists(image.getFile_dna(), image.getUid());
	}

	/**
	 * 根据图片file_dna查找图片
	 */
	public boolean isExists(String file_dna, long uid) {
		boolean result = false;
		Query query = new Query(AlbumDatabase.getInstance(
				ApplicationVariable.INSTANCE.applicationContext).getDb(false));
		query.from("uu_album", null)
				.where("uid = ?", uid)
				.where("file_dna = ? ", file_dna);
		Cursor cursor = query.select();

		// A null cursor counts as not found; the finally block closes the cursor even if getCount
		// throws.
		if (cursor != null) {
			try {
				if (cursor.getCount() > 0)
					result = true;
			} finally {
				if (cursor != null)
					cursor.close();
			}
		}
		return result;
	}

	/**
	 * 根据图片file_dna查找图片
	 * <p>
	 * Title: findImage
	 * </p>
	 * 
	 * @param file_dna
	 * @param uid
	 */
	public Image findImage(String file_dna, long uid) {
		Query query = new Query();
		query.from("uu_album", null)
				.where("uid = ?", uid)
				.where("file_dna = ?", file_dna)
				.where(" length(thumburl)>0")
				.limit(1);
		return sqliteTemplate.queryForObject(query, new AlbumMapper());
	}

	private static final class AlbumMapper implements RowMapper<Image> {
		public Image mapRow(Cursor cursor, int rowNum) {
			Image img = new Image();
			// An absent or empty cursor yields a blank Image rather than null.
			if (cursor != null && cursor.getCount() > 0) {
				img.setUid(cursor.getLong(cursor
						.getColumnIndex("uid")));
				img.setUrl_160(cursor.getString(cursor
						.getColumnIndex("thumburl")));
				img.setUrl_480(cursor.getString(cursor
						.getColumnIndex("largeurl")));
				img.setNav_cnt(cursor.getInt(cursor
						.getColumnIndex("navcnt")));
				img.setFile_dna(cursor.getString(cursor
						.getColumnIndex("file_dna")));
				img.setImageId(cursor.getLong(cursor
						.getColumnIndex("imageId")));
				img.setCommentcnt(cursor.getInt(cursor
						.getColumnIndex("commentcnt")));
				img.setPraisecnt(cursor.getInt(cursor
						.getColumnIndex("praisecnt")));
				// ismypraise is written from the boolean isMyPraise() and read back here as an
				// int.
				img.setMyPraise(cursor.getInt(cursor
						.getColumnIndex("ismypraise")));
			}
			return img;
		}
	}

	/**
	 * 通过UID找相应的专辑记录
	 * 
	 * @param uid
	 * @return 专辑列表
	 */
	public List<Image> findAlbum(long uid) {
		Query query = new Query();
		query.from("uu_album", null)
				.where("uid = ?", uid)
				.orderBy("imageId DESC");
		List<Image> list = sqliteTemplate.queryForList(query,
				new AlbumMapper());
		return list;
	}

	/**
	 * 删除指定uid所有专辑图片
	 * 
	 * @param uid
	 * @return 操作状态(true/false)
	 */
	public synchronized boolean deleteAlbum(long uid) {
		Query query = new Query();
		query.from("uu_album", null);
		query.where("uid = ?", uid);
		return sqliteTemplate.delete(query);
	}

	/**
	 * 删除指定uid的某张照片
	 * 
	 * @param uid
	 * @param file_dna
	 * @return 操作状态(true/false)
	 */
	public boolean deleteAlbum(long uid, String file_dna) {
		Query query = new Query();
		query.from("uu_album", null);
		query.where("uid = ?", uid).where("file_dna = ?",
				file_dna);
		return sqliteTemplate.delete(query);
	}

	/**
	 * 更新专辑图片
	 * 
	 * @param image
	 *            专辑
	 * @return 操作状态(true/false)
	 */
	public boolean updateAlbum(Image image) {
		Query query = new Query();
		query.setTable("uu_album")
				.where("uid = ?", image.getUid())
				.where("file_dna = ?", image.getFile_dna())
				.values(albumToValues(image));
		// Matches the row by uid and file_dna and rewrites every mapped column, the two key
		// columns included. The result is true only when upload reports more than zero.
		return sqliteTemplate.upload(query) > 0;
	}

	/**
	 * 将Image转换为ContentValues
	 * 
	 * @param image
	 *            专辑图片
	 * @return ContentValues
	 */
	private ContentValues albumToValues(Image image) {
		ContentValues v = new ContentValues();
		v.put("uid", image.getUid());
		v.put("thumburl", image.getUrl_160());
		v.put("largeurl", image.getUrl_480());
		v.put("navcnt", image.getNav_cnt());
		v.put("file_dna", image.getFile_dna());
		v.put("imageId", image.getImageId());
		v.put("commentcnt", image.getCommentcnt());
		v.put("praisecnt", image.getPraisecnt());
		v.put("ismypraise", image.isMyPraise());
		return v;
	}
}
