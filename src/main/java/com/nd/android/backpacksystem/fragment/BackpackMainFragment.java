/*
 * Hosts the backpack screen: a ViewPager filled by MainTabContentAdapter, plus a two-tab
 * SwitchLayout header that appears only in the main state. When the activity is created, it reads
 * the fragment type from the launching Intent (and, in the my-gift state, a user id) and builds
 * the pager. It then runs FetchData, an async task that loads item properties, received items and
 * owned items into the shared BackpackSystemData singleton in the background, then tells the child
 * fragments to redraw. String events from EventBus can flag a new gift, patch owned-item amounts
 * from a JSON payload, or start a full reload. GiftBoxFragment calls fetchDataFromServer for
 * pull-to-refresh and paging.
 */
package com.nd.android.backpacksystem.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.common.ApplicationVariable;
import com.common.audio.AudioPlayer;
import com.nd.android.backpacksystem.R;
import com.nd.android.backpacksystem.adapter.MainTabContentAdapter;
import com.nd.android.backpacksystem.commonInterfaceImpl.BackpackCallOtherModel;
import com.nd.android.backpacksystem.data.BackpackSystemData;
import com.nd.android.backpacksystem.data.BaseItemProperty;
import com.nd.android.backpacksystem.data.ErpGrowUpInfo;
import com.nd.android.backpacksystem.data.MyItems;
import com.nd.android.backpacksystem.data.ReceiveItems;
import com.nd.android.backpacksystem.serverinterface.RequestResult;
import com.nd.android.backpacksystem.serverinterface.ResolvedResponse;
import com.nd.android.backpacksystem.serverinterface.ServerInterface;
import com.nd.android.backpacksystem.serverinterface.impl.ItemTypeList;
import com.nd.android.backpacksystem.widget.SwitchLayout;
import com.nd.android.concurrent.NdTinyHttpAsyncTask;
import com.nd.android.u.Configuration;
import com.nd.android.u.utils.TimeUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackpackMainFragment extends BackpackBaseFragment {

    /**
     * Key used both for the Intent extra read here and for the argument bundle
     * GiftBoxFragment.newInstance builds.
     */
    public static final String FRAGMENT_TYPE = "fragment_type";
    /**
     * Event string compared in onEventMainThread; any other non-empty string is parsed as JSON
     * instead.
     */
    public static final String RECEIVE_NEW_GIFT = "receive_new_gift";

    private ViewPager.OnPageChangeListener mPageChangeListener;
    private MainTabContentAdapter mTabContentAdapter;
    private SwitchLayout mSlTab;
    /**
     * Looked up only in the main state, so it stays null in every other state.
     */
    private ImageView mIvNewTipIcon;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_backpack_main, container, false);
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Intent intent = mActivity.getIntent();
        if (intent != null) {
            // Falls back to 260 when the extra is absent; a null intent leaves mFragmentType
            // unchanged.
            mFragmentType = intent.getIntExtra(FRAGMENT_TYPE, 260);
        }

        // Stays 0 unless in the my-gift state, where the "user_id" extra supplies it (still 0 if
        // that extra is missing).
        long uid = 0;
        if (isMainState() || isMyGiftState()) {
            if (isMyGiftState()) {
                if (intent != null) {
                    uid = intent.getLongExtra("user_id" , 0);
                }
            }
        }

        // Created once per fragment instance, so a repeated onActivityCreated reuses the same
        // adapter.
        if (mTabContentAdapter == null) {
            mTabContentAdapter = new MainTabContentAdapter(getFragmentManager(), mFragmentType, uid);
        }
        // The adapter must exist before initMainTabContent hands it to the pager, and mSlTab is
        // set here before the page listener that reads it is attached.
        initMainHeader();
        initMainTabContent();

        // Clear flag true, no pull refresh and origin 0 send FetchData down its full-reload
        // branch.
        fetchDataFromServer(true, false, 0, true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Subscribes to String posts, which arrive in onEventMainThread; onDestroy unregisters the
        // subscription.
        EventBus.getDefault().register(this, String.class);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        // The tip icon mirrors the unread gift count whenever the screen returns; it is null
        // outside the main state, so the check is skipped there.
        if(mIvNewTipIcon != null){
            int amount = BackpackCallOtherModel.getUnreadGiftMsgAmount();
            if(amount > 0){
                mIvNewTipIcon.setVisibility(View.VISIBLE);
            }else{
                mIvNewTipIcon.setVisibility(View.GONE);
            }
        }
        super.onResume();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void initMainHeader() {
        initHeader();
        mPbLoading = (ProgressBar) mRootView.findViewById(R.id.pbLoading);
        mTvHeaderTitle.setVisibility(View.GONE);
        // Only the main state shows the tab switcher (left is my gift, right is backpack), the tip
        // icon and the header tab row.
        if (isMainState()) {
            mSlTab = (SwitchLayout) mRootView.findViewById(R.id.slTab);
            mSlTab.setVisibility(View.VISIBLE);
            mSlTab.setLeftTabText(getResources().getString(R.string.header_tab_my_gift));
            mSlTab.setRightTabText(getResources().getString(R.string.header_tab_backpack));
            mSlTab.setTabSelectCallBack(mTabSelectCallBack);
            mIvNewTipIcon = (ImageView) mRootView.findViewById(R.id.ivNewTipIcon);
            mRootView.findViewById(R.id.rlHeaderTab).setVisibility(View.VISIBLE);
        }
    }

    /**
     * A tab tap moves the pager (left to page 0, right to page 1); onPageSelected then calls
     * tabToLeft/tabToRight with false, so swipes also keep the switcher in step.
     */
    private SwitchLayout.TabSelectCallBack mTabSelectCallBack = new SwitchLayout.TabSelectCallBack() {
        @Override
        public void selectRightTab() {
            mVpContent.setCurrentItem(1);
        }

        @Override
        public void selectLeftTab() {
            mVpContent.setCurrentItem(0);
        }
    };

    private void initMainTabContent() {
        mVpContent = (ViewPager) mRootView.findViewById(R.id.vpContent);
        mVpContent.setAdapter(mTabContentAdapter);
        // The listener is attached only in the main state because it relies on mSlTab and
        // mIvNewTipIcon, which are set only there.
        if (isMainState()) {
            initPageChangeListener();
            mVpContent.setOnPageChangeListener(mPageChangeListener);
        }
    }

    private void initPageChangeListener() {
        mPageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {
            }

            @Override
            public void onPageSelected(int i) {
                if (mSlTab != null) {
                    // Leaving for page 0 stops gift audio; any other page hides the tip icon and
                    // clears unread gift messages.
                    if (i == 0) {
                        mSlTab.tabToLeft(false);
                        //停止礼物播放
                        AudioPlayer.getInstance().stopPlay();
                    } else {
                        mSlTab.tabToRight(false);
                        mIvNewTipIcon.setVisibility(View.GONE);
                        GiftBoxFragment.clearUnreadGiftMsg();
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        };
    }

    /**
     * isClearOldData goes to the task as its execute parameter, while isPullRefresh and
     * fromFragment go to its constructor; every call starts a new task.
     */
    public void fetchDataFromServer(boolean isClearOldData, boolean isPullRefresh, int fromFragment, boolean isNeedFailTip) {
        FetchData fetchData = new FetchData(isPullRefresh, fromFragment);
        fetchData.execute(isClearOldData);
    }

    /**
     * The type parameters are: Boolean input (clear old data), Long progress (a student's creation
     * timestamp) and Boolean result (whether data was loaded).
     */
    private class FetchData extends NdTinyHttpAsyncTask<Boolean, Long, Boolean> {
        private ErpGrowUpInfo mErpGrowUpInfo;
        private boolean mIsPullRefresh = false;
        private int mFromFragment = 0;

        FetchData(boolean isPullRefresh, int fromFragment) {
            mIsPullRefresh = isPullRefresh;
            mFromFragment = fromFragment;
        }

        @Override
        protected void onPreExecute() {
            mPbLoading.setVisibility(View.VISIBLE);
        }

        /**
         * Runs on the UI thread after doInBackground publishes a timestamp, which happens only for
         * students.
         */
        @Override
        protected void onProgressUpdate(Long... values) {
            long timeStamp = 0;
            if (values != null && values.length > 0) {
                timeStamp = values[0];
            }
            // The base is divided by 1000 before the comparison. Example: a base of
            // 1,500,000,000,000 becomes 1,500,000,000, and a timestamp of 1,400,000,000 is lower,
            // so graduate becomes true. A zero base stays zero, so only a negative timestamp would
            // set it.
            long timeBase = TimeUtils.getTimeStamp(Configuration.JUDGE_GRADUATE_TIME);
            if (timeBase != 0) {
                timeBase = timeBase / 1000;
            }
            if (timeStamp < timeBase) {
                BackpackSystemData.INSTANCE.setHasGraduate(true);
            } else {
                BackpackSystemData.INSTANCE.setHasGraduate(false);
            }
            super.onProgressUpdate(values);
        }

        @Override
        protected Boolean doInBackground(Boolean... params) {
            // Students get their creation time published so onProgressUpdate can set the graduate
            // flag; every other identity has it cleared right here.
            if (ApplicationVariable.IDENTITY.value2Enum(ApplicationVariable.INSTANCE.getCurrentUserInfo().getIdentity())
                    == ApplicationVariable.IDENTITY.STUDENT) {
                long timeStamp = BackpackSystemData.INSTANCE.getInterfaceForDifference().getStudentCreateTimeBase(ApplicationVariable.INSTANCE.getOapUid());
                publishProgress(timeStamp);
            } else {
                BackpackSystemData.INSTANCE.setHasGraduate(false);
            }
            boolean isClearOldData = params[0];
            // Coin and score are fetched on every run, whichever branch follows, and onPostExecute
            // reads them.
            mErpGrowUpInfo = BackpackSystemData.INSTANCE.getInterfaceForDifference().getCoinAndScore(mActivity);
            // Full reload: it fails if the property list or the first page of owned items (offset
            // 0, 21 entries) comes back empty. An empty received list (offset 0, 20 entries) is
            // still accepted. clearData runs only after both checks, so a failed fetch leaves the
            // old data in place.
            if (isClearOldData) {
                List<BaseItemProperty> itemPropertyList = fetchBaseItemPropertyList();
                if (itemPropertyList.isEmpty()) {
                    return false;
                }
                List<ReceiveItems> recvList = GiftBoxFragment.fetchRecvList(mActivity, 0, 20);
                List<MyItems> myItemsList = MyGiftFragment.fetchMyItemList(mActivity, 0, 21);
                if (myItemsList.isEmpty()) {
                    return false;
                }
                BackpackSystemData.INSTANCE.clearData();
                BackpackSystemData.INSTANCE.addItemProperty(itemPropertyList);
                BackpackSystemData.INSTANCE.appendReceiveItems(recvList);
                BackpackSystemData.INSTANCE.appendMyItems(myItemsList);
                // The red rose count is recomputed from the data just loaded.
                BackpackCallOtherModel.setRedRoseAmount(BackpackSystemData.INSTANCE.getRedRoseAmount());
            } else {
                // Paging: the current list size is the start offset, so with 21 owned items held,
                // origin 256 requests start 21, count 21. An empty owned page returns false. An
                // empty received page (257) still returns true. Any other origin fetches nothing
                // and succeeds.
                switch (mFromFragment){
                    case 256:
                        List<MyItems> myItemsList = MyGiftFragment.fetchMyItemList(mActivity, BackpackSystemData.INSTANCE.getMyItemSize(), 21);
                        if(myItemsList.isEmpty()){
                            return false;
                        }
                        BackpackSystemData.INSTANCE.appendMyItems(myItemsList);
                        break;
                    case 257:
                        List<ReceiveItems> receiveItemsList = GiftBoxFragment.fetchRecvList(mActivity, BackpackSystemData.INSTANCE.getReceiveItemSize(), 21);
                        if (!receiveItemsList.isEmpty()) {
                            BackpackSystemData.INSTANCE.appendReceiveItems(receiveItemsList);
                        }
                        break;
                    default:
                }
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean success) {
        	// Skips all UI updates once the activity is finishing.
        	if(mActivity.isFinishing()){
        		return ;
        	}
            MyGiftFragment myGiftFragment = mTabContentAdapter.getMyGiftFragment();
            GiftBoxFragment giftBoxFragment = mTabContentAdapter.getGiftBoxFragment();
            if (myGiftFragment != null) {
                // Coin and score are pushed to the my-gift page even when the load failed.
                myGiftFragment.refreshErpGrowUpInfo(mErpGrowUpInfo.mAvailableJF, mErpGrowUpInfo.mNdCoin);
            }
            // Both pull-to-refresh spinners are stopped whenever the run came from a pull, whether
            // it succeeded or failed.
            if (mIsPullRefresh) {
                if (myGiftFragment != null) {
                    myGiftFragment.refreshComplete();
                }
                if (giftBoxFragment != null) {
                    giftBoxFragment.refreshComplete();
                }
            }
            mPbLoading.setVisibility(View.GONE);
            // Lists are redrawn only after a successful load; the gift box is handed the whole
            // received list from the shared data.
            if(success){
                if(myGiftFragment != null){
                    myGiftFragment.notifyListData();
                }
                if(giftBoxFragment != null){
                    giftBoxFragment.initData(BackpackSystemData.INSTANCE.getReceiveItemList());
                }
            }
        }

        /**
         * Requests item types with update time 0. An invalid or unsuccessful response yields an
         * empty list, which doInBackground treats as a failed full reload.
         */
        private List<BaseItemProperty> fetchBaseItemPropertyList() {
            ServerInterface request = new ItemTypeList();
            ItemTypeList.ItemTypeListUrlParams urlParams = new ItemTypeList.ItemTypeListUrlParams();
            urlParams.mUpdateTime = 0;
            RequestResult result = request.communicate(mActivity, urlParams, null);
            ResolvedResponse response = request.resolveResponse(result);
            if (!response.isObjectValid()) {
                return new ArrayList<BaseItemProperty>();
            }
            if (response.isSuccess()) {
                return (List<BaseItemProperty>) response.getResolvedObj();
            } else {
                return new ArrayList<BaseItemProperty>(0);
            }
        }
    }

    /**
     * EventBus delivers String posts here on the main thread, and empty strings are ignored. For a
     * new gift, both child fragments must exist. If the pager is on page 0, the tip icon is shown;
     * otherwise the unread messages are cleared at once. Both lists are then redrawn from the
     * shared data.
     */
    public void onEventMainThread(String event) {
        if(!TextUtils.isEmpty(event)){
            MyGiftFragment myGiftFragment = mTabContentAdapter.getMyGiftFragment();
            GiftBoxFragment giftBoxFragment = mTabContentAdapter.getGiftBoxFragment();
            if(event.equals(RECEIVE_NEW_GIFT)){
                if(myGiftFragment != null && giftBoxFragment != null){
                    int giftBoxPage = mVpContent.getCurrentItem();
                    if(giftBoxPage == 0){
                        mIvNewTipIcon.setVisibility(View.VISIBLE);
                    }else{
                        GiftBoxFragment.clearUnreadGiftMsg();
                    }

                    myGiftFragment.notifyListData();
                    giftBoxFragment.notifyListData();
                }
            }else{
                try {
                    JSONObject jsonObject = new JSONObject(event);

                    // A missing type key throws JSONException, which the catch below logs, so the
                    // event is dropped.
                    String eventType = jsonObject.getString("string_backpack_event_type");

                    // Each array entry becomes a MyItems with -1 for any missing field, and only
                    // entries passing isObjectValid are kept. An item id not held yet is appended;
                    // a known id has its amount and server time overwritten.
                    if(eventType.equals("string_backpack_sendflower_return")){
                        List<MyItems> itemList = new ArrayList<MyItems>();
                        JSONArray jsArr = jsonObject.optJSONArray("string_backpack_event_item_ids");
                        if(jsArr != null){
                            int len = jsArr.length();
                            for(int i = 0; i < len; i++){
                                JSONObject jsTemp = jsArr.getJSONObject(i);
                                MyItems myItem = new MyItems();
                                myItem.setItemTypeId(jsTemp.optInt("string_backpack_event_item_type", -1));
                                myItem.setItemId(jsTemp.optLong("string_backpack_event_item_id", -1));
                                myItem.setAmount(jsTemp.optInt("string_backpack_event_amount", -1));
                                myItem.setDelTime(jsTemp.optLong("string_backpack_event_del_time", -1));
                                myItem.setServerTime(jsTemp.optLong("string_backpack_event_server_time", -1));
                                if(myItem.isObjectValid()){
                                    itemList.add(myItem);
                                }
                            }
                            for(MyItems myItemTemp : itemList){
                                MyItems existMyItem = BackpackSystemData.INSTANCE.getMyItem(myItemTemp.getItemId());
                                if(existMyItem == null){
                                    List<MyItems> myItemList = new ArrayList<MyItems>();
                                    myItemList.add(myItemTemp);
                                    BackpackSystemData.INSTANCE.appendMyItems(myItemList);
                                }else {
                                    existMyItem.setAmount(myItemTemp.getAmount());
                                    existMyItem.setServerTime(myItemTemp.getServerTime());
                                }
                            }
                        }

                        myGiftFragment.notifyListData();
                    }else if(eventType.equals("string_backpack_lotter_return")){
                        fetchDataFromServer(true, false, 0, false);
                    }

                } catch (JSONException e) {
                    // Malformed JSON is logged and otherwise ignored.
                    e.printStackTrace();
                }
            }
        }
    }

}
