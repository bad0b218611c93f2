/*
 * Shows file explorer entries in a list, one row per FileExplorerInfo held by the ArrayAdapter
 * base. getView inflates a row only when no recycled view is given and keeps a ViewHolder in the
 * row's tag, so createViewHolder runs once per row view while setupFileListItemInfo fills the
 * cached views on every bind. File icons come from the supplied FileIconHelper, while directory
 * icons and all text are set here.
 */
package com.nd.teamfile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nd.teamfile.R;
import com.nd.teamfile.helper.FileIconHelper;
import com.nd.teamfile.sdk.type.FileExplorerInfo;
import com.nd.teamfile.util.FileExplorerUtil;

import java.util.List;

public class FileListAdapter extends ArrayAdapter<FileExplorerInfo> {

    private Context mContext;
    private LayoutInflater mInflater;
    private FileIconHelper mFileIcon;

    public FileListAdapter(final Context context, final List<FileExplorerInfo> objects,
                           final FileIconHelper fileIcon) {
        super(context, R.layout.file_explorer_item, objects);
        mInflater = LayoutInflater.from(context);
        mFileIcon = fileIcon;
        mContext = context;
    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    @Override
    public long getItemId(final int position) {
        return super.getItemId(position);
    }

    @Override
    public FileExplorerInfo getItem(final int position) {
        return super.getItem(position);
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.file_explorer_item, null);
            // The holder is stored in the tag so later binds of this recycled row skip the
            // findViewById lookups.
            convertView.setTag(createViewHolder(convertView));
        }

        final FileExplorerInfo lFileInfo = getItem(position);
        final ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        setupFileListItemInfo(viewHolder, lFileInfo);

        return convertView;
    }

    private ViewHolder createViewHolder(final View v) {

        final ViewHolder holder = new ViewHolder();

        holder.ivSelect = (ImageView) v.findViewById(R.id.ivSelect);
        holder.ivFileIcon = (ImageView) v.findViewById(R.id.ivFileIcon);
        holder.tvFileName = (TextView) v.findViewById(R.id.tvFileName);
        holder.tvFileCount = (TextView) v.findViewById(R.id.tvFileCount);
        holder.tvFileSize = (TextView) v.findViewById(R.id.tvFileSize);
        holder.tvModifiedTime = (TextView) v.findViewById(R.id.tvModifiedTime);
        return holder;
    }

    private void setupFileListItemInfo(final ViewHolder viewHolder, final FileExplorerInfo fileInfo) {
        // The select icon is reset on every bind because a recycled row may have shown either a
        // directory or a file before.
        viewHolder.ivSelect.setVisibility(View.VISIBLE);
        if (fileInfo.IsDir) {
            viewHolder.ivSelect.setImageResource(R.drawable.arrow_folder);
        } else {
            viewHolder.ivSelect.setImageResource(fileInfo.Selected ? R.drawable.btn_check_on_holo_light
                    : R.drawable.btn_check_off_holo_light);
            // The entry is stored on the select icon's tag, so code handling that view can reach
            // the entry it belongs to.
            viewHolder.ivSelect.setTag(fileInfo);
        }

        viewHolder.tvFileName.setText(fileInfo.fileName);
        // Directories show their Count in parentheses, for example Count 3 gives "(3)", and files
        // get an empty string, which also clears text left over from a recycled row.
        viewHolder.tvFileCount.setText(fileInfo.IsDir ? "(" + fileInfo.Count + ")" : "");
        viewHolder.tvModifiedTime.setText(FileExplorerUtil.formatDateString(mContext,
                fileInfo.ModifiedDate));

        // Size is blank for directories; for files convertStorage turns fileSize into display
        // text.
        viewHolder.tvFileSize.setText(fileInfo.IsDir ? "" : FileExplorerUtil
                .convertStorage(fileInfo.fileSize));

        // A directory with Count above zero gets the filled folder icon and one with zero or less
        // the empty folder icon.
        if (fileInfo.IsDir) {
            if (fileInfo.Count > 0) {
                viewHolder.ivFileIcon.setImageResource(R.drawable.folder);
            } else {
                viewHolder.ivFileIcon.setImageResource(R.drawable.folder_empty);
            }
        } else {
            mFileIcon.setIcon(fileInfo, viewHolder.ivFileIcon);
        }

    }

    private class ViewHolder {
        ImageView ivSelect;
        ImageView ivFileIcon;
        TextView tvFileName;
        TextView tvFileCount;
        TextView tvFileSize;
        TextView tvModifiedTime;
    }
}
