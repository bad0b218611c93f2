package com.nd.android.u.contact.dao;

import android.database.sqlite.SQLiteDatabase;

import com.nd.android.u.contact.dataStructure.OapUnit;

import java.util.List;

/**
 * Units form a tree through their parent id and also carry a level.
 */
public interface OapUnitDao {
    /**
     * 增加单位记录。
     *
     * @param image
     */
    long insertUnit(OapUnit image);

    /**
     * Returns an int, unlike the long returned by the single insert.
     */
    int insertUnits(List<OapUnit> units);

    /**
     * 更新单位记录。
     *
     * @param unit
     */
    void updateUnit(OapUnit unit);

    /**
     * 删除单位记录。
     *
     * @param unitId
     * @return
     */
    boolean deleteUnit(int unitId);
    
    /**
     * Checks whether a unit with this id is stored.
     */
    boolean isExists(int unitId);

    /**
     * 删除所有单位记录。
     *
     * @return
     */
    boolean deleteUnits();

    /**
     * 获取所有单位。
     *
     * @return
     */
    List<OapUnit> searchUnit();

    /**
     * 获取指定parentId的单位列表。
     *
     * @param parentId
     * @return
     */
    List<OapUnit> searchUnitByParentId(int parentId);

    /**
     * 获取指定unitId的单位列表。
     *
     * @param unitId
     * @return
     */
    List<OapUnit> searchUnitByUnitid(SQLiteDatabase db, int unitId);
    
    /**
     * 获取指定level的单位列表。
     *
     * @param level
     * @return
     */
    List<OapUnit> searchUnitByLevel(int level);
    
    /**
     * Highest stored unit update time.
     */
    int getMaxUpdatetime();
    
    /**
     * Reads the user count stored for one unit.
     */
    int searcheUnitUsercount(int unitId);

    /**
     * Takes only the unit id, so the new count comes from the implementation.
     */
    void updateUsercount(int unitId);


}
