/*
 * Caches one GroupAlbumAdapter row's views; year rows use the first two fields, album rows the
 * rest.
 */
package com.nd.album.ui.adapter;

import android.view.View;
import android.widget.TextView;

import com.nd.weibo.ui.WrapContentGridView;

class GroupAlbumViewHolder {
    public TextView mYear;
    public View mHorizonLine;// 用于隐藏
    public TextView mTime;
    public WrapContentGridView mAlbumList;
    public AlbumBrowseAdapter mAdapter;
}
