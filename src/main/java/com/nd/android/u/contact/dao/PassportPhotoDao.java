/*
 * Declares a lookup of a passport-photo record by uid and an insert that returns a long.
 */
package com.nd.android.u.contact.dao;

import com.nd.android.u.contact.dataStructure.PassportPhoto;

public interface PassportPhotoDao {
	PassportPhoto findPassportPhoto(long uid);
	long insertPassportPhoto(PassportPhoto passportphoto);
}
