package com.nd.album.bean;

import com.nd.android.u.cloud.bean.Image;

import java.util.ArrayList;

/**
 * Holds the images grouped under one year and time label; imageList starts null.
 */
public class GroupImageList {
    public int year;
    public String time;

    public ArrayList<Image> imageList = null;
}
