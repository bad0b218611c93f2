/*
 * Keeps group album pictures in the uu_group_album table, where each row belongs to a group id
 * (gid) and records its creator_uid. Bulk sync runs through insertImages, which passes each
 * picture to insertOrUpdateImage. That method uses the private isExists to look for a row with the
 * same gid and imageId and inserts only new pictures, so existing rows are never changed.
 * getImageIds and getMaxUpdateTime read back what is stored for a group, and deleteImages removes
 * rows one id at a time. albumToValues and GroupAlbumMapper share a single column mapping.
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
 * Title:GroupAlbumDAOImpl （uu_group_album）
 * </p>
 * 
 */
public enum GroupAlbumDAOImpl {

	INSTANCE;
	private static final String TAG = "GroupAlbumDAOImpl";
	/**
	 * Created with the enum constant, so applicationContext must be set before INSTANCE is first
	 * used.
	 */
	private SqliteTemplate sqliteTemplate = new SqliteTemplate(AlbumDatabase
			.getInstance(ApplicationVariable.INSTANCE.applicationContext)
			.getDb(true));

	/**
	 * 添加一张专辑图片
	 * 
	 * @param image
	 *            专辑图片
	 */
	public long insertImage(Image image) {
		Query query = new Query();
		query.into("uu_group_album").values(
				albumToValues(image));
		return sqliteTemplate.insert(query);
	}

	/**
	 * 删除指定gid所有专辑图片
	 * 
	 * @param gid
	 * @return 操作状态(true/false)
	 */
	public boolean deleteImage(long gid) {
		Query query = new Query();
		// Removes every picture of the group in one statement.
		query.from("uu_group_album", null).where("gid = ?",
				gid);
		return sqliteTemplate.delete(query);
	}

	/**
	 * 删除指定gid的某张照片
	 * 
	 * @param gid
	 * @param file_dna
	 * @return 操作状态(true/false)
	 */
	public boolean deleteImage(long gid, String file_dna) {
		Query query = new Query();
		query.from("uu_group_album", null)
				.where("gid = ?", gid)
				.where("file_dna = ?", file_dna);
		return sqliteTemplate.delete(query);
	}

	/**
	 * 删除指定gid的某张照片
	 * 
	 * <p>
	 * Title: deleteImage
	 * </p>
	 * 
	 * @param pic_id
	 * @param gid
	 * @return 操作状态(true/false)
	 */
	public boolean deleteImage(long pic_id, long gid) {
		Query query = new Query();
		query.from("uu_group_album", null)
				.where("gid = ?", gid)
				.where("imageId = ?", pic_id);
		return sqliteTemplate.delete(query);
	}

	/**
	 * 查找指定小组图片信息(表uu_group_album)
	 * 
	 * @param gid
	 */
	public List<Image> findImages(long gid) {
		Query query = new Query();
		query.from("uu_group_album", null).where("gid = ?", gid);
		List<Image> list = sqliteTemplate.queryForList(query,
				new GroupAlbumMapper());
		return list;
	}

	private static final class GroupAlbumMapper implements RowMapper<Image> {
		public Image mapRow(Cursor cursor, int rowNum) {
			Image img = new Image();
			if (cursor != null && cursor.getCount() > 0) {
				img.setCreateUid(cursor.getLong(cursor
						.getColumnIndex("creator_uid")));
				img.setGid(cursor.getLong(cursor
						.getColumnIndex("gid")));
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
				img.setCreateTime(cursor.getString(cursor
						.getColumnIndex("create_time")));
				img.setUpdateTime(cursor.getString(cursor
						.getColumnIndex("update_time")));
				img.setCommentcnt(cursor.getInt(cursor
						.getColumnIndex("commentcnt")));
				img.setPraisecnt(cursor.getInt(cursor
						.getColumnIndex("praisecnt")));
				img.setMyPraise(cursor.getInt(cursor
						.getColumnIndex("ismypraise")));
			}
			return img;
		}
	}

	/**
	 * 根据file_dna , uid, gid查找图片是否存在
	 * <p>
	 * Title: isExists
	 * </p>
	 * 
	 * @param file_dna
	 * @param uid
	 * @param gid
	 * @return true存在，false不存在
	 */
	public boolean isExists(String file_dna, long uid, long gid) {
		// Unlike the private overload, this check matches on gid, file_dna and creator_uid, so the
		// same picture stored with another creator counts as absent.
		boolean result = false;
		Query query = new Query(AlbumDatabase.getInstance(
				ApplicationVariable.INSTANCE.applicationContext).getDb(false));
		query.from("uu_group_album", null)
				.where("gid = ?", gid)
				.where("file_dna = ? ", file_dna)
				.where("creator_uid = ?", uid);
		Cursor cursor = query.select();

		// A null cursor counts as not found; otherwise the cursor is closed after its count is
		// read.
		if (cursor != null) {
			if (cursor.getCount() > 0)
				result = true;
			else
				result = false;
			cursor.close();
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
	 */
	public Image findImage(String file_dna) {
		Query query = new Query();
		query.from("uu_group_album", null)
				.where("file_dna = ?", file_dna)
				.where(" length(thumburl)>0")
				.limit(1);
		return sqliteTemplate.queryForObject(query, new GroupAlbumMapper());
	}
	

	/**
	 * 添加或更新专辑图片
	 * 
	 * @param albumList
	 *            专辑列表
	 */
	public long insertImages(List<Image> albumList) {
		if (albumList != null) {
			// Keeps the list's order. It returns 1 for any non-null list, even when some pictures
			// were skipped as already stored, and -1 only for a null list.
			for (Image fr : albumList) {
				insertOrUpdateImage(fr);
			}
		} else {
			return -1;//nothing
		}
		return 1;//successful
	}

	/**
	 * 根据图片对象查找该图片所属小组中是否存在对应的图片
	 * 
	 * @param image
	 * @return: true存在，false不存在
	 */
	private boolean isExists(Image image) {
		boolean result = false;
		Query query = new Query(AlbumDatabase.getInstance(
				ApplicationVariable.INSTANCE.applicationContext).getDb(false));
		// A picture counts as the same row when gid and imageId match; file_dna and creator_uid
		// are not checked here.
		query.from("uu_group_album", null)
				.where("gid = ?", image.getGid())
				.where("imageId = ? ", image.getImageId());
		Cursor cursor = query.select();

		if (cursor != null) {
			if (cursor.getCount() > 0)
				result = true;
			else
				result = false;
			cursor.close();
		}

		return result;
	}

	/**
	 * 查询，如果不存在，插入
	 */
	public long insertOrUpdateImage(Image image) {
		// An existing row is left as it is, even if the new Image carries newer counts or URLs,
		// and -1 is returned; otherwise the result of the insert is returned.
		if (!isExists(image)) {
			Query query = new Query();
			query.into("uu_group_album").values(albumToValues(image));
			return sqliteTemplate.insert(query);
		}
		
		return -1;//NO DO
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
		v.put("creator_uid", image.getCreateUid());
		v.put("gid", image.getGid());
		v.put("thumburl", image.getUrl_160());
		v.put("largeurl", image.getUrl_480());
		v.put("navcnt", image.getNav_cnt());
		v.put("file_dna", image.getFile_dna());
		v.put("imageId", image.getImageId());
		v.put("create_time", image.getCreateTime());
		v.put("update_time", image.getUpdateTime());
		v.put("commentcnt", image.getCommentcnt());
		v.put("praisecnt", image.getPraisecnt());
		v.put("ismypraise", image.isMyPraise());
		return v;
	}

	private static final class GroupAlbumIdMapper implements RowMapper<Long> {
		public Long mapRow(Cursor cursor, int rowNum) {
			long id = 0;
			// Yields 0 for an absent or empty cursor.
			if (cursor != null && cursor.getCount() > 0) {
				id = cursor.getLong(cursor
						.getColumnIndex("imageId"));
			}
			return id;
		}
	}

	public List<Long> getImageIds(long gid) {
		Query query = new Query();
		String[] selItems = {"imageId"};
		// Selects only imageId, the one column GroupAlbumIdMapper reads, and returns the ids
		// highest first.
		query.from("uu_group_album", selItems).where("gid = ?", gid)
				.orderBy("imageId DESC");
		List<Long> list = sqliteTemplate.queryForList(query,
				new GroupAlbumIdMapper());
		return list;
	}

	/**
	 * 获取时间戳最新的图片数据
	 * 
	 * @return 时间戳
	 */
	public long getMaxUpdateTime(long gid) {
		Query query = new Query();
		String[] selItems = {"update_time"};
		// Sorts the group's update_time values in descending order and converts the first one to a
		// long with queryForLong.
		query.from("uu_group_album",
				selItems).where("gid = ?", gid)
				.orderBy("update_time DESC").limit(1);
		return sqliteTemplate.queryForLong(query);
	}

	/**
	 * 删除多个指定图片ID数据
	 * 
	 * @param idList
	 *            指定图片ID数据
	 * 
	 * @return >= 0 执行成功
	 */
	public long deleteImages(long gid, List<Long> idList) {
		if (idList != null) {
			// Each id gets its own delete and each result is ignored. With ids [5, 8] for gid 3,
			// rows matching (gid 3, imageId 5) and (gid 3, imageId 8) are deleted and 1 is
			// returned.
			for (long id : idList) {
				deleteImage(id, gid);
			}
		} else {
			return -1;
		}
		return 1;
	}
}
