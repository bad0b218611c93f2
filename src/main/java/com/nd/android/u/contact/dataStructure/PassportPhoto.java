/*
 * Holds the photo URL and update time for one user id in public fields.
 */
package com.nd.android.u.contact.dataStructure;

public class PassportPhoto {
    public long uid;
    public String url;
    public long updateTime;
}
