/*
 * Adapter for a list of GroupImageList rows of three kinds: year header, separator, and a dated
 * grid of images. Each row's type comes from its own data. getView inflates the layout for that
 * type, caches its views in a GroupAlbumViewHolder, and calls bindData for new and recycled rows
 * alike. Album rows nest an AlbumBrowseAdapter that shows all images. Tapping a thumbnail opens
 * PictureFragmentActivity with that row's images. setGImageItems does not notify, so the caller
 * refreshes the list.
 */
package com.nd.album.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nd.album.R;
import com.nd.album.bean.GroupImageList;
import com.nd.album.ui.activity.PictureFragmentActivity;
import com.nd.weibo.ui.WrapContentGridView;

import java.util.ArrayList;

public class GroupAlbumAdapter extends BaseAdapter {

    /** 年份视图 */
    public static final int YEAR_VIEW = 0;
    /** 图片列表视图 */
    public static final int ALBUM_VIEW = 1;
    /** 分隔视图 */
    public static final int SEPARATOR_VIEW = 2;
    /** 视图总数 */
    public static final int VIEW_TYPE_COUNT = SEPARATOR_VIEW + 1;

    private Context mContext;
    private LayoutInflater mInflater;

    private ArrayList<GroupImageList> mGImageItems = null;

    private Long oap_id;
    private int mCategory = -1;
    private boolean mIsGroup = true;
    private long mQid = 0;

    public GroupAlbumAdapter(Context context) {
        super();
        mContext = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return mGImageItems == null ? 0 : mGImageItems.size();
    }

    @Override
    public Object getItem(int index) {
        return mGImageItems == null ? null : mGImageItems.get(index);
    }

    @Override
    public long getItemId(int index) {
        return index;
    }

    @Override
    public int getItemViewType(int position) {
        if (mGImageItems == null) {
            return -1;
        }
        GroupImageList gil = (GroupImageList) getItem(position);
        return getItemViewType(position, gil);
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE_COUNT;
    }

    /**
     * A row with an image list is an album row. A row without one is a separator when year is 0
     * and a year header for any other year.
     */
    private int getItemViewType(int position, GroupImageList gil) {
        if (gil.imageList == null) {
            if (gil.year == 0) {
                return SEPARATOR_VIEW;
            } else {
                return YEAR_VIEW;
            }
        } else {
            return ALBUM_VIEW;
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final GroupImageList gil = (GroupImageList) getItem(position);
        int type = getItemViewType(position);

        GroupAlbumViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new GroupAlbumViewHolder();

            // Year and separator rows share one layout; the default branch uses it as well.
            switch (type) {
            case YEAR_VIEW:
            case SEPARATOR_VIEW:
                convertView = mInflater.inflate(R.layout.group_album_year_item, null);
                viewHolder.mYear = (TextView) convertView.findViewById(R.id.text_year);
                viewHolder.mHorizonLine = convertView.findViewById(R.id.horizon_time_line);
                break;
            case ALBUM_VIEW:
                convertView = mInflater.inflate(R.layout.group_album_item, null);
                viewHolder.mTime = (TextView) convertView.findViewById(R.id.today_time);
                viewHolder.mAlbumList = (WrapContentGridView) convertView.findViewById(R.id.album_grid_view);
                // The listener is set once per inflated row and reads the position the row now
                // shows from the grid's tag, which bindData sets.
                viewHolder.mAlbumList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                        Intent mIntent = new Intent();
                        mIntent.setClass(mContext, PictureFragmentActivity.class);
                        // The row position comes from the grid's tag, which bindData sets on each
                        // bind. A recycled row therefore opens the list it currently shows.
                        int itemIndex = (Integer) parent.getTag(R.id.album_grid_view);
                        // position is the tapped thumbnail's index within the row's list, and the
                        // viewer opens on it.
                        mIntent.putExtra("position", index);
                        mIntent.putExtra("itemindex", itemIndex);
                        mIntent.putExtra("albumlist", mGImageItems.get(itemIndex).imageList);
                        // In group mode the tap sends category and qid, and the viewer treats a
                        // positive qid as a group album. Otherwise it sends oap_id, which decides
                        // the viewer's manager rights.
                        if (mIsGroup) {
                            mIntent.putExtra("category", mCategory);
                            mIntent.putExtra("qid", mQid);
                        } else {
                            mIntent.putExtra("oap_id", oap_id);
                        }
                        mContext.startActivity(mIntent);
                    }
                });
                break;
            default:
                convertView = mInflater.inflate(R.layout.group_album_year_item, null);
                viewHolder.mYear = (TextView) convertView.findViewById(R.id.text_year);
                viewHolder.mHorizonLine = convertView.findViewById(R.id.horizon_time_line);
                break;
            }
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (GroupAlbumViewHolder) convertView.getTag();
        }
        // Binding runs on every call, so a recycled view always shows the current row.
        bindData(convertView, viewHolder, gil, position, type);
        return convertView;
    }

    private void bindData(View convertView, final GroupAlbumViewHolder viewHolder, GroupImageList gil, int position,
            int type) {

        switch (type) {
        case YEAR_VIEW:
            viewHolder.mYear.setText(String.valueOf(gil.year));
            break;

        case ALBUM_VIEW:
            // The nested adapter is created once per row view. When the row is recycled, it swaps
            // to the new row's list and notifies instead of being replaced.
            if (viewHolder.mAdapter == null) {
                viewHolder.mAdapter = new AlbumBrowseAdapter(mContext, true);
                viewHolder.mAdapter.setmAlbumList(gil.imageList);
                viewHolder.mAlbumList.setAdapter(viewHolder.mAdapter);
            } else {
                viewHolder.mAdapter.setmAlbumList(gil.imageList);
                viewHolder.mAdapter.notifyDataSetChanged();
            }
            viewHolder.mTime.setText(gil.time);
            // The row position is stored under the R.id.album_grid_view key for the click
            // listener.
            viewHolder.mAlbumList.setTag(R.id.album_grid_view, position);
            break;

        case SEPARATOR_VIEW:
            // A separator hides both the year text and the horizontal line of the shared layout.
            viewHolder.mYear.setVisibility(View.GONE);
            viewHolder.mHorizonLine.setVisibility(View.GONE);
            break;
        }
    }

    public void setGImageItems(ArrayList<GroupImageList> gImageItems) {
        mGImageItems = gImageItems;
    }

    public void setCategory(int category) {
        this.mCategory = category;
    }

    /**
     * Chooses which extras a tap sends; the default is true, the group mode.
     */
    public void IsGroup(boolean isgroup) {
        this.mIsGroup = isgroup;
    }

    public void setOap_id(long id) {
        this.oap_id = id;
    }

    public void setQid(long qid) {
        this.mQid = qid;
    }
}
