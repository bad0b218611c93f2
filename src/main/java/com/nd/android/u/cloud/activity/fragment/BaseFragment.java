/*
 * Shared fragment base that finds the common header's left button and title, and builds input rows
 * that show only a hint. Subclasses call initComponent with their root view before using the
 * header fields, because initHeader searches only inside the header layout.
 */
package com.nd.android.u.cloud.activity.fragment;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nd.android.u.cloud.view.widge.Item_Input;
import com.nd.rj.common.R;

public class BaseFragment extends Fragment {

    protected Button mHeaderLeftButton;
    protected TextView mHeaderTitleTextView;

    protected void initHeader(View view) {
        mHeaderLeftButton = (Button) view.findViewById(R.id.header_btn_left);
        mHeaderTitleTextView = (TextView) view.findViewById(com.nd.album.R.id.header_text_title);
    }

    protected void initComponent(View view) {
        initHeader(view.findViewById(com.nd.album.R.id.header_layout));
    }

    protected void initEvent() {
    }
    
    /**
     * Creates an input row with the given hint string resource, hides its name part, sets the
     * input frame background and appends it to parent. It returns the row so the caller can read
     * the value later.
     */
    protected Item_Input getItemInput(int hint, LinearLayout parent) {
        Item_Input ii = new Item_Input(getActivity(), true);
        ii.setHint(hint);
        ii.hideName();
        ii.setBackgrounds(0, com.nd.album.R.drawable.nd_frame_input);
        parent.addView(ii);
        return ii;
    }
}
