/*
 * Grid adapter that shows one thumbnail per Image. Each cell loads the image's 160-size URL, with
 * the local session id appended, through the universal image loader using the album cache options.
 * The owner sets the list through setmAlbumList and must call notifyDataSetChanged itself.
 */
package com.nd.album.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.common.ApplicationVariable;
import com.nd.album.R;
import com.nd.album.data.ImageCacheOpt;
import com.nd.album.util.UrlUtil;
import com.nd.android.u.cloud.bean.Image;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * AlbumBrowse适配器
 */
public class AlbumBrowseAdapter extends BaseAdapter {

    private static final String TAG = "AlbumAdapter";

    private Context mContext;
    public ArrayList<Image> mAlbumList = null;
    private boolean isGetAll;

    public AlbumBrowseAdapter(Context context) {
        super();
        mContext = context;
    }

    /**
     * isGetAll true shows every image; the other constructor leaves it false and caps the grid.
     */
    public AlbumBrowseAdapter(Context context, boolean isGetAll) {
        super();
        mContext = context;
        this.isGetAll = isGetAll;
    }

    @Override
    public int getCount() {
        int size = 0;
        if (mAlbumList == null) {
            size = 0;
        } else if (isGetAll) {
            size = mAlbumList.size();
        } else {
            // Without isGetAll at most eight cells are shown: 12 images give 8 cells, 5 images
            // give 5.
            if (mAlbumList.size() > 8) {
                size = 8;
            } else {
                size = mAlbumList.size();
            }
        }
        return size;
    }

    @Override
    public Object getItem(int position) {
        return mAlbumList == null ? null : mAlbumList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        // A new row is inflated only when there is nothing to recycle, and its ImageView is cached
        // in a Holder tag.
        if (convertView == null) {
            holder = new Holder();

            LayoutInflater inflate = LayoutInflater.from(mContext);
            convertView = inflate.inflate(R.layout.album_browse_item, null);
            holder.image = (ImageView) convertView.findViewById(R.id.album_img);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        // getView assumes a list is set; getCount is 0 when it is null.
        Image image = mAlbumList.get(position);//url_160
        // A recycled cell is given a new request for the current image's URL in its cached
        // ImageView.
        ImageLoader.getInstance().displayImage(
                UrlUtil.appendSid2Url(image.getUrl_160(), ApplicationVariable.INSTANCE.getLocalSid()), holder.image,
                ImageCacheOpt.getAlbumCacheOpt(mContext), ImageCacheOpt.getImageLoadingListener());
        return convertView;
    }

    public ArrayList<Image> getmAlbumList() {
        return mAlbumList;
    }

    public void setmAlbumList(ArrayList<Image> mAlbumList) {
        this.mAlbumList = mAlbumList;
    }

    static class Holder {
        ImageView image;
    }
}
