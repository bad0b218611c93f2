/*
 * Fragment showing an empty-state screen with a product-specific logo and a search bar. For the
 * 91XY and Jimei products it also shows four shortcut tabs, each opening the user picker at a
 * chosen tab. onAttach takes the host activity as the search listener, and onActivityCreated later
 * hands it to the search bar. The fragment also listens to the bar's state, hiding the tabs while
 * editing and restoring them on cancel.
 */
package com.nd.android.u.chat.ui.recent_contact;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.common.ApplicationVariable;
import com.common.ProductTypeDef;
import com.nd.android.u.Configuration;
import com.nd.android.u.chat.R;
import com.nd.android.u.chatInterfaceImpl.ChatCallOtherModel;
import com.nd.android.u.cloud.view.widge.SearchBarWidget;

public class NoContactRecordFragment extends Fragment implements
        SearchBarWidget.OnStateListener {

    private SearchBarWidget mSearchBar;

    private SearchBarWidget.OnSearchListener mOnSearchListener;

    private LinearLayout mChatTabLayout;

    public static NoContactRecordFragment newInstance() {
        return new NoContactRecordFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.no_contact_record, container, false);
        ImageView iv = (ImageView) v.findViewById(R.id.iv);

        int resId;
        // Only the product string "jmu_android" gets its own logo; every other product uses the
        // generic one.
        if (Configuration.MYPRODUCT.equals("jmu_android")) {
            resId = R.drawable.jimei_logo_no_data_bg;
        }
        else {
            resId = R.drawable.logo_no_data_bg;
        }

        iv.setImageResource(resId);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mChatTabLayout = (LinearLayout) getView().findViewById(R.id.ll_chat);

        // The tab row is visible only for these two products, and OnCancel repeats the same test.
        if (Configuration.PRODUCT == ProductTypeDef.Product.PRODUCT_91XY
                || Configuration.PRODUCT == ProductTypeDef.Product.PRODUCT_JIMEI) {
            mChatTabLayout.setVisibility(View.VISIBLE);
            getView().findViewById(R.id.xy_chat_following).setOnClickListener(tabOnClickListener);
            getView().findViewById(R.id.xy_chat_school).setOnClickListener(tabOnClickListener);
            getView().findViewById(R.id.xy_chat_group).setOnClickListener(tabOnClickListener);
            getView().findViewById(R.id.xy_chat_psp).setOnClickListener(tabOnClickListener);
        }
        else {
            mChatTabLayout.setVisibility(View.GONE);
        }

        mSearchBar = (SearchBarWidget) getView().findViewById(R.id.search_bar);
        // mOnSearchListener was set in onAttach, which runs before onActivityCreated, so the bar
        // receives the host activity here.
        mSearchBar.setOnSearchListener(mOnSearchListener);
        mSearchBar.setOnStateListener(this);
    }

    /**
     * Static, so it holds no reference to a fragment and launches through the application context.
     * Ids map to tabs 0 to 3, and an unrecognised id falls back to tab 0.
     */
    static android.view.View.OnClickListener tabOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int selected_tab = 0;
            int id = v.getId();

            if (id == R.id.xy_chat_following) {
                selected_tab = 0;
            }
            else if (id == R.id.xy_chat_school) {
                selected_tab = 1;
            }
            else if (id == R.id.xy_chat_group) {
                selected_tab = 2;
            }
            else if (id == R.id.xy_chat_psp) {
                selected_tab = 3;
            }

            ChatCallOtherModel.OrganizationEntry.gotoSelectUserActivity(
                    ApplicationVariable.INSTANCE.applicationContext, 0L, selected_tab, true);
        }
    };

    /**
     * Needs onActivityCreated to have run, since mSearchBar is assigned there.
     */
    public void cancelSearch() {
        mSearchBar.setSearchBarState(1);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement OnSearchListener; otherwise attaching fails with a
            // ClassCastException naming the activity.
            mOnSearchListener = (SearchBarWidget.OnSearchListener) activity;
        }
        catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implementOnSearchFragmentListener");
        }

    }

    @Override
    public void OnEditClick() {
        mChatTabLayout.setVisibility(View.GONE);
        mSearchBar.showInputStatus();
    }

    @Override
    public void OnCancel() {
        // Tabs come back only for the products that showed them initially, so other products keep
        // them hidden after a cancel.
        if (Configuration.PRODUCT == ProductTypeDef.Product.PRODUCT_91XY
                || Configuration.PRODUCT == ProductTypeDef.Product.PRODUCT_JIMEI) {
            mChatTabLayout.setVisibility(View.VISIBLE);
        }
    }
}
