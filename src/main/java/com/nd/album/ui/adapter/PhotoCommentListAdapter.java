/*
 * List adapter for photo comments. Each row shows the commenter's avatar, name and time, and the
 * comment text with smileys turned into spans. The list comes from setCommentList or grows through
 * addComment and addCommentList. None of these notify, so the caller must call
 * notifyDataSetChanged afterwards.
 */
package com.nd.album.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.smiley.Smileyhelper;
import com.nd.album.R;
import com.nd.album.bean.Comment;
import com.nd.android.u.AlbumCallOtherModel;
import com.nd.android.u.utils.HeadImageLoader;

import java.util.ArrayList;

public class PhotoCommentListAdapter  extends BaseAdapter{

    private LayoutInflater mInflater;
    private ArrayList<Comment> picComments;

    public PhotoCommentListAdapter(Context context) {
        mInflater  = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    @Override
    public int getCount() {
        return picComments == null ? 0 : picComments.size();
    }

    @Override
    public Comment getItem(int position) {
        return picComments == null ? null : picComments.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every item id is 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The view holder is created only when a row is inflated; recycled rows reuse the one in
        // their tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.comment_list_item, null);
            ViewHolder viewHolder = createViewHolder(convertView);
            convertView.setTag(viewHolder);
        }

        ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        Comment comment = getItem(position);
        // The avatar is loaded from the commenter's uid and the system avatar id that
        // AlbumCallOtherModel returns for that uid.
        HeadImageLoader.displayImage(comment.uid,AlbumCallOtherModel.getUserSysAvatarId(comment.uid), viewHolder.imgAvatar);
        viewHolder.txtName.setText(comment.userName);
        viewHolder.txtTime.setText(comment.dateline);
        viewHolder.txtContent.setText(Smileyhelper.getInstance().getSmileySpannableString(comment.content, 1));
        return convertView;
    }
    public void setCommentList(ArrayList<Comment> list){
        // A null list is ignored and the current comments stay.
        if (list != null)
            this.picComments = list;
    }
    public void addComment(Comment comment) {

        if (picComments == null) {
            picComments = new ArrayList<Comment>();
        }

        picComments.add(comment);
    }

    public void addCommentList(ArrayList<Comment> commentList) {

        // When no list exists yet, the given list is stored by reference, so later additions also
        // go into the caller's list.
        if (picComments == null) {
            picComments = commentList;
        } else {
            picComments.addAll(commentList);
        }
    }

    private ViewHolder createViewHolder(View base) {
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.imgAvatar = (ImageView) base.findViewById(R.id.avatar);
        viewHolder.txtName = (TextView) base.findViewById(R.id.name);
        viewHolder.txtTime = (TextView) base.findViewById(R.id.time);
        viewHolder.txtContent = (TextView) base.findViewById(R.id.content);
        viewHolder.btComment_me = base.findViewById(R.id.comment_me);
        // The comment_me view is hidden in every row when it is created.
        viewHolder.btComment_me.setVisibility(View.GONE);
        return viewHolder;
    }
    
    class ViewHolder {
        ImageView imgAvatar;
        TextView txtName;
        TextView txtTime;
        TextView txtContent;
        TextView rxtName;
        View btComment_me;
    }
}
