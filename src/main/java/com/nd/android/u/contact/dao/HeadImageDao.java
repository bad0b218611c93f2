/*
 * Declares lookup, insert, delete, existence and update calls for header-image records keyed by
 * uid. A further query returns a long maximum update time for one uid.
 */
package com.nd.android.u.contact.dao;

import com.nd.android.u.utils.HeadImageLoader;

import java.util.ArrayList;

public interface HeadImageDao {
    HeadImageLoader.HeaderImage findHeaderImage(long uid);

    long insertHeadImage(ArrayList<HeadImageLoader.HeaderImage> images);

    long insertHeadImage(HeadImageLoader.HeaderImage image);

    boolean deleteHeadImage(long uid);

    boolean isExists(long uid);
    void updateHeadImage(long uid);

    long  getMaxShowUpdateTime(long uid);
}
