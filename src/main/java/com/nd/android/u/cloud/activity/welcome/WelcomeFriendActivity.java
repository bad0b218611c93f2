/*
 * Shows the student's hometown and high school with counts of townsmen and classmates, above a
 * grid of suggested friends, four to a row, to pick from. Every onResume reloads the header and
 * the friend list from WelcomeInfo.INSTANCE and builds a new GridAdapter. Corrections made in
 * WelcomeChangeInfoActivity, reached through the error-info button, therefore appear on return.
 * Selection is kept on the FriendInfo objects and toggled by tapping a cell. The right button
 * clears WelcomeInfo data, starts a thread that follows and adds the selected uids, and finishes
 * with RESULT_OK without waiting for it; the left button sets RESULT_CANCELED.
 */
package com.nd.android.u.cloud.activity.welcome;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.commonInterface.BaseCommonStruct;
import com.common.commonInterface.CIConst;
import com.common.commonInterface.CommonInterfaceManager;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nd.android.u.chat.ui.HeaderActivity;
import com.nd.android.u.cloud.readschoolinfo.SchoolInfoHandle;
import com.nd.android.u.oap.xy.R;
import com.nd.android.u.utils.HeadImageLoader;
import com.nd.rj.common.administrativeregions.lib.AdministrativeRegionsHandle;
import com.nd.rj.common.administrativeregions.lib.SQLiteHandle;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 新生欢迎，加好友界面
 */
public class WelcomeFriendActivity extends HeaderActivity implements View.OnClickListener {
    public static final String tag = "dev";

    /** 每行4个 */
    public static final int COLUMN = 4;

    /** 同乡 */
    public static final int HOME = 1;

    /** 同学 */
    public static final int SCHOOLMATE = 2;

    /**
     * Pull-to-refresh list with pulling disabled, used as a plain list whose first row is the info
     * header.
     */
    private PullToRefreshListView mListView;

    /**
     * Same list instance that is handed to GridAdapter, so tapping a cell changes the selection
     * flags of these elements.
     */
    private List<FriendInfo> mFriendInfoArray = null;

    private GridAdapter mAdapter;

    private TextView mHomeTextView;
    private TextView mSchoolTextView;
    private TextView mInfoTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome_friend);
        
        initComponent();
        initComponentValue();
        initEvent();
    }

    /**
     * A new adapter is built on every resume, so the header text and grid match what WelcomeInfo
     * holds after returning from another screen.
     */
    @Override
    public void onResume() {
        super.onResume();

        setPersonInfo();

        mFriendInfoArray = WelcomeInfo.INSTANCE.getData();
        mAdapter = new GridAdapter(getApplicationContext(), mFriendInfoArray);
        mListView.setAdapter(mAdapter);
    }
    
    @Override
    protected void initComponent() {
        super.initComponent();
        Resources res = getResources();
        titleText.setText(res.getString(R.string.guide_welcome_header2));
        
        rightBtn.setText(res.getString(R.string.guide_welcome_complete));
        rightBtn.setVisibility(View.VISIBLE);

        mListView = (PullToRefreshListView) findViewById(R.id.plistview);
        mListView.setMode(PullToRefreshBase.Mode.DISABLED);

        // The header is inflated without a parent and carries the error-info button and the three
        // info text views.
        View headerView = getLayoutInflater().inflate(R.layout.welcome_header_listview_friend, null);
        headerView.findViewById(R.id.btn_welcome_errorinfo).setOnClickListener(this);
        mInfoTextView = (TextView) headerView.findViewById(R.id.tv_welcome_info);
        mHomeTextView = (TextView) headerView.findViewById(R.id.tv_welcome_home);
        mSchoolTextView = (TextView) headerView.findViewById(R.id.tv_welcome_hign_school);

        // The header is added here, before onResume sets the adapter; older Android versions
        // require header views to be added before setAdapter.
        mListView.getRefreshableView().addHeaderView(headerView);
    }

    /**
     * 添加好友
     */
    public boolean follow(List<Long> uidList, StringBuilder errorMsg) {
        BaseCommonStruct  baseCommonStruct = new BaseCommonStruct() ;
        baseCommonStruct.obj1 = uidList;

        int iResult = CommonInterfaceManager.INSTANCE.CommonInterfaceID(CIConst.WEIBO_MODELID, CIConst.WEIBO_REL_ADD_BATCH_FOLLOW_31007, baseCommonStruct);
        if (iResult != 0) {
            return false;
        }

        iResult = CommonInterfaceManager.INSTANCE.CommonInterfaceID(CIConst.CONTACT_MODELID, CIConst.CONTACT_BATCH_ADD_FRIENDS_11016, baseCommonStruct);
        if (iResult == 0) {
            return true;
        }

        return false;
    }

    @Override
    protected void leftBtnHandle() {
        // The cancelled result is set before the inherited handling runs.
        setResult(RESULT_CANCELED);

        super.leftBtnHandle();
    }

    @Override
    protected void rightBtnHandle() {
        super.rightBtnHandle();
        
        WelcomeInfo.INSTANCE.clearData();
        
        // The follow requests run off the UI thread. The activity finishes right away, so
        // RESULT_OK does not reflect whether the requests succeeded, and follow's return value is
        // ignored.
        new Thread(){

            @Override
            public void run() {
                if (mAdapter == null) {
                    return;
                }

                List<Long> list = mAdapter.getSelectedPerson();

                // With no friend selected, no request is made.
                if (list == null || list.isEmpty()) {
                    return;
                }

                follow(list, new StringBuilder());
            }
            
        }.start();
        
        setResult(RESULT_OK);
        this.finish();
    }

    public void setPersonInfo() {
        WelcomeInfo info = WelcomeInfo.INSTANCE;
        String areaCode = info.getAreaCode();
        String schoolCode = info.getHighSchoolCode();

        // When either code is non-empty, both names are looked up, even if one of the codes is
        // empty.
        if (!TextUtils.isEmpty(areaCode) || !TextUtils.isEmpty(schoolCode)) {
            SchoolInfoHandle.INSTANCE.openDatabase(this);

            mSchoolTextView.setText(SchoolInfoHandle.INSTANCE
                    .getSchoolNameByCode(schoolCode));

            SQLiteHandle.INSTANCE.openDatabase(this);

            mHomeTextView.setText(AdministrativeRegionsHandle.INSTANCE
                    .getFullName(areaCode, true));
        }

        int townsmennum = info.getTownsmennum();
        int classmateNum = info.getClassmateNum();

        String s = getString(R.string.guide_welcome_friend_text);
        
        // The format string receives the townsmen count first and the classmate count second.
        String formatted = String.format(
                Locale.getDefault(),
                s, 
                Integer.valueOf(townsmennum), 
                Integer.valueOf(classmateNum));

        SpannableString spanString = new SpannableString(formatted);
        
        // Each call wraps the previous SpannableString, so both number spans end up on the final
        // text.
        spanString = setTextViewSpan(spanString, formatted, String.valueOf(classmateNum), R.style.textapperance_home);
        spanString = setTextViewSpan(spanString, formatted, String.valueOf(townsmennum), R.style.textapperance_home);

        mInfoTextView.setText(spanString);
    }

    private SpannableString setTextViewSpan(CharSequence spanned, String text, String number, int style) {
        // The SpannableString(CharSequence) constructor copies the spans already on the input,
        // which keeps the earlier highlight.
        SpannableString spanString = new SpannableString(spanned);
        TextAppearanceSpan span = new TextAppearanceSpan(this, style);

        // The span covers the first place the digits appear in the formatted text. That text
        // equals the spanned text, so the offsets line up.
        int start = text.indexOf(number);

        spanString.setSpan(span, start, start + number.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spanString;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_welcome_errorinfo:
                goTo(WelcomeChangeInfoActivity.class);
                break;
        }
    }

    /**
     * One holder per cell; each row stores its list of COLUMN holders as the row view's tag.
     */
    static class ViewHolder {
        ImageView mImageView;
        TextView mTextView;
        RelativeLayout mRelativeLayout;
        ImageView mImageViewMask;
    }

    /**
     * 适配器
     */
    class GridAdapter extends BaseAdapter {

        /**
         * Never null after construction, because a null list is replaced by an empty one.
         */
        private List<FriendInfo> mDataList;
        private Context mContext;
        private LayoutInflater mInflater;

        public GridAdapter(Context ctx, List<FriendInfo> list) {
            mContext = ctx;
            mInflater = LayoutInflater.from(mContext);
            if (list != null) {
                mDataList = list;
            } else {
                mDataList = new ArrayList<FriendInfo>();
            }
        }

        /**
         * Returns the uids of selected friends in list order, and an empty list, never null, when
         * there are none.
         */
        public List<Long> getSelectedPerson() {
            List<Long> result = new ArrayList<Long>();
            
            if (mDataList == null || mDataList.size() == 0) {
                return result;
            }

            for (int i = 0; i < mDataList.size(); i++ ) {
                FriendInfo object = mDataList.get(i);
                if (object.isSelect()) {
                    result.add(object.getUid());
                }
            }

            return result;
        }

        @Override
        public int getCount() {
            // Rows equal the friend count divided by COLUMN, rounded up. For example, 9 friends
            // give ceil(9 / 4.0) = 3 rows, and 0 friends give 0 rows.
            return (int) Math.ceil(mDataList.size() / (double) COLUMN);
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int pos) {
            return pos;
        }

        /**
         * Builds a fresh horizontal row on every call and ignores convertView. It holds COLUMN
         * cells that each have weight 1, so they share the width.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            List<ViewHolder> holders = new ArrayList<ViewHolder>();
            View view;
            LinearLayout layout = new LinearLayout(mContext);
            view = layout;
            layout.setOrientation(LinearLayout.HORIZONTAL);
            AbsListView.LayoutParams llParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);
            layout.setLayoutParams(llParams);

            for (int i = 0; i < WelcomeFriendActivity.COLUMN; i++ ) {
                View itemview = mInflater.inflate(R.layout.item_welcome_friend, null);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
                params.weight = 1.0f;
                itemview.setLayoutParams(params);
                layout.addView(itemview);

                ViewHolder holder = new ViewHolder();
                holder.mImageView = (ImageView) itemview.findViewById(R.id.welcome_item_header);
                holder.mImageViewMask = (ImageView) itemview.findViewById(R.id.welcome_item_mask);
                holder.mTextView = (TextView) itemview.findViewById(R.id.welcome_item_name);
                holder.mRelativeLayout = (RelativeLayout) itemview.findViewById(R.id.welcome_item_rl);
                holders.add(holder);
            }
            setData(position, holders);

            view.setTag(holders);
            return view;
        }

        private void setData(int position, List<ViewHolder> holders) {
            // Row position p covers friends p*COLUMN to p*COLUMN+3. With 9 friends, row 2 fills
            // its first cell from index 8 and hides the other three cells.
            int index = position * COLUMN;

            for (final ViewHolder holder: holders) {
                if (index < mDataList.size()) {
                    final FriendInfo friend = mDataList.get(index);
                    String relationText = "";

                    // A relationship other than HOME or SCHOOLMATE gets no prefix before the name.
                    switch (friend.getRelationship()) {
                        case HOME:
                            relationText = getResources().getString(R.string.guide_welcome_home);
                            break;
                        case SCHOOLMATE:
                            relationText = getResources().getString(R.string.guide_welcome_schoolmate);
                            break;
                    }

                    holder.mTextView.setText(relationText + friend.getName());
                    HeadImageLoader.displayImage(friend.getUid(),
                            R.drawable.default_face, holder.mImageView);

                    // The mask is visible exactly when the friend is selected.
                    boolean isSelect = friend.isSelect();
                    if (isSelect) {
                        holder.mImageViewMask.setVisibility(View.VISIBLE);
                    } else {
                        holder.mImageViewMask.setVisibility(View.INVISIBLE);
                    }

                    // A tap flips the friend's flag and its mask directly, so the row does not
                    // need to be rebuilt.
                    holder.mRelativeLayout.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            if (friend.isSelect()) {
                                holder.mImageViewMask.setVisibility(View.INVISIBLE);
                                friend.setIsSelect(false);
                            } else {
                                holder.mImageViewMask.setVisibility(View.VISIBLE);
                                friend.setIsSelect(true);
                            }
                        }
                    });
                } else {
                    // Empty cells are made INVISIBLE rather than GONE, so they keep their width
                    // and the last row stays aligned with the rows above it.
                    holder.mRelativeLayout.setVisibility(View.INVISIBLE);
                }
                // The index advances for empty cells too, keeping every cell in step with the data
                // offset.
                index++;
            }
        }
    }
}
