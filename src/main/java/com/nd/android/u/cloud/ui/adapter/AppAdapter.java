/*
 * Backs a grid of market apps where each cell shows either an app group (icon and label from its
 * menu type) or a single app, plus a numeric badge read from AppCornerMarkCacheManager. Each badge
 * lookup passes this adapter as the cache callback, and refresh() then rebinds every visible cell.
 * setAppList swaps in a new list and rebuilds up to four FlowTag user entries from HR or contact
 * scope ids. exchange swaps two cells and records the target index as holdPosition, and getView
 * keeps that cell invisible until showDropItem(true).
 */
package com.nd.android.u.cloud.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.commonInterface.BaseCommonStruct;
import com.common.commonInterface.CIConst;
import com.common.commonInterface.CommonInterfaceManager;
import com.nd.android.u.cloud.bean.OapApp;
import com.nd.android.u.cloud.bean.OapUser;
import com.nd.android.u.cloud.cache.AppCornerMarkCacheManager;
import com.nd.android.u.cloud.cache.ProfileAppMenuCacheCallback;
import com.nd.android.u.cloud.view.widge.waterfall.FlowTag;
import com.nd.android.u.contact.business.OapDepartManager;
import com.nd.android.u.contact.business.SynOapApp;
import com.nd.android.u.contact.cache.UserCacheManager;
import com.nd.android.u.image.SimpleHeadImageLoader;
import com.nd.android.u.oap.xy.R;

import java.util.ArrayList;
import java.util.Vector;

/**
 * 市场应用
 * 
 * 
 */
public class AppAdapter extends BaseAdapter implements ProfileAppMenuCacheCallback {
    private static final String TAG = "AppAdapter";

    /**
     * Icon variant key passed to both SynOapApp icon URL builders in getView.
     */
    public static final String F64 = "f64";

    /**
     * Upper bound on the FlowTags that getHRTestScope builds.
     */
    private final int HR_ENTRANCE_IMG_COUNT = 4;

    public Vector<OapApp> mAppList = null;
    private Context mContext;
    private HREntranceAdapter mHRAdapter;
    /**
     * Index of the cell that getView hides while showItem is false; -1 hides nothing until
     * exchange sets it.
     */
    private int holdPosition = -1;
    private boolean showItem = false;
    /**
     * Read only by getItem and set through setIsEntrance.
     */
    private boolean mbHRRecognizeEntrance = false;
    /**
     * Rebuilt by getHRTestScope; stays as it was (null at first) when both scope queries return
     * nothing.
     */
    private ArrayList<FlowTag> mlistHRMates;

    /**
     * View holder for an app item.
     */
    class Holder {
        ImageView image;
        RelativeLayout mLayoutFace;
        TextView name, countText;
        RelativeLayout mlayoutEntrance;
        ImageView mivEntrance;
        GridView mGridViewEntrance;
    }

    public Vector<OapApp> getAppList() {
        return mAppList;
    }

    /**
     * Replaces the reference without notifying, so a shown grid redraws only after refresh() or
     * another notify; the HR mates are rebuilt on every call.
     */
    public void setAppList(Vector<OapApp> appList) {
        this.mAppList = appList;
        getHRTestScope();
    }

    public AppAdapter(Context context) {
        mContext = context;
        mAppList = new Vector<OapApp>();
    }

    /**
     * Asks the HR module for scope user ids, which come back as a Long list in obj2 of the struct;
     * an empty result falls back to the contact module, and if that is empty too, mlistHRMates is
     * left untouched.
     */
    private void getHRTestScope() {
        BaseCommonStruct common = new BaseCommonStruct();
        CommonInterfaceManager.INSTANCE.CommonInterfaceID(CIConst.HRSR_MODELID, CIConst.HRSR_GET_TEST_SCEOPE_60001, common);
        ArrayList<Long> listHRTestScope = (ArrayList<Long>) common.obj2;
        if (listHRTestScope == null || listHRTestScope.isEmpty()) { // fall back to the second scope list
            // Reuses the same struct, so obj2 now holds the contact module's unit user ids
            // instead.
            CommonInterfaceManager.INSTANCE.CommonInterfaceID(CIConst.CONTACT_MODELID, CIConst.CONTACT_GET_UNIT_USERS_10302, common);
            listHRTestScope = (ArrayList<Long>) common.obj2;
        }
        if (listHRTestScope == null || listHRTestScope.isEmpty()) return;

        mlistHRMates = new ArrayList<FlowTag>();
        // The list size capped at HR_ENTRANCE_IMG_COUNT: 7 ids give 4 tags, 3 ids give 3.
        int iMax = Math.min(HR_ENTRANCE_IMG_COUNT, listHRTestScope.size());

        for (int i = 0; i < iMax; ++i) {
            FlowTag flowTag = new FlowTag();
            flowTag.uid = listHRTestScope.get(i);
            // Each tag takes the comment, signature and system avatar from the user cache and a
            // department name resolved from the user's department id.
            OapUser user = UserCacheManager.getInstance().getUser(listHRTestScope.get(i));
            flowTag.mUserNameText = user.getComment();
            flowTag.mSignText = user.getSignature();
            flowTag.sysAvatarId = user.getSysavatar();
            int deptid = OapDepartManager.getInstance().getDeptid(listHRTestScope.get(i));
            flowTag.departName = OapDepartManager.getInstance().getDepartNameByDeptId(deptid);
            mlistHRMates.add(flowTag);
        }
    }

    public void showDropItem(boolean showItem) {
        this.showItem = showItem;
    }

    public void setIsEntrance(boolean bVal) {
        this.mbHRRecognizeEntrance = bVal;
    }

    // 交换数据
    public void exchange(int startPosition, int endPositin) {
        // Set before the swap so the next getView pass draws the moved cell as an invisible gap.
        holdPosition = endPositin;
        // imax becomes the smaller index and imin the larger; exchange(5, 2) sets holdPosition to
        // 2 and swaps items 2 and 5, and only holdPosition depends on the argument order.
        int imax = startPosition > endPositin ? endPositin : startPosition;
        int imin = startPosition > endPositin ? startPosition : endPositin;
        // Reads mAppList directly so the entrance offset does not apply, matching the indices
        // that set() writes.
        OapApp endObject = mAppList.get(imin);
        OapApp startObject = mAppList.get(imax);
        mAppList.set(imax, endObject);
        mAppList.set(imin, startObject);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the grid asks for no cells.
        return mAppList == null ? 0 : mAppList.size();

    }

    @Override
    public Object getItem(int position) {
        // The entrance takes no position of its own (getCount and getView add none), so with the
        // flag on positions map to the same indices; an empty list yields null.
        if (mbHRRecognizeEntrance) {
            return mAppList == null || mAppList.isEmpty() ? null : mAppList.get(position);
        }
        return mAppList == null ? null : mAppList.get(position);

    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Holder holder;
        // Inflates views and caches them in a Holder only for a new cell; a recycled cell reuses
        // the Holder kept in its tag.
        if (convertView == null) {
            holder = new Holder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.app_item, null);
            holder.mLayoutFace = (RelativeLayout) convertView.findViewById(R.id.layout_face);
            holder.image = (ImageView) convertView.findViewById(R.id.app_img);
            holder.name = (TextView) convertView.findViewById(R.id.app_name);
            holder.countText = (TextView) convertView.findViewById(R.id.app_msg_count);
            holder.mlayoutEntrance = (RelativeLayout) convertView.findViewById(com.nd.album.R.id.layout_recognize_entrance);
            holder.mGridViewEntrance = (GridView) convertView.findViewById(com.nd.album.R.id.grid_recognize_entrance);
            holder.mivEntrance = (ImageView) convertView.findViewById(com.nd.album.R.id.iv_recognize_entrance);
            convertView.setTag(holder);
        }
        holder = (Holder) convertView.getTag();

        // Resetting both blocks on every bind keeps a recycled cell from carrying entrance state
        // over.
        holder.mlayoutEntrance.setVisibility(View.GONE);
        holder.mLayoutFace.setVisibility(View.VISIBLE);

        int appCount = 0;

        OapApp app = mAppList.get(position);
        // A group entry keys its icon and badge by menutype and shows the type name.
        if (app.displayType) {// 应用分组
            SimpleHeadImageLoader.display(holder.image, app.menutype, SynOapApp.getMenuTypeIconUrl(
                                        app.menutype, F64));
            holder.name.setText(app.getTypename());

            // Passing this registers the adapter as the callback whose refresh() rebinds the grid;
            // the returned count is the value cached now.
            appCount = AppCornerMarkCacheManager.getInstance().getAppTypeCornerMarkByService(app.menutype, this);
        } else {
            SimpleHeadImageLoader.display(holder.image, app.getUid(), app.getAppid(), app.getCode(),
                SynOapApp.getMenuIconUrl(app.getAppid(), app.getCode(), F64));
            holder.name.setText(app.getName());
            AppCornerMarkCacheManager.getInstance().setRefresh(true);
            appCount = AppCornerMarkCacheManager.getInstance().getCornerMarkByService(app.getAppid(), app.getCode(), this);
        }
        // Zero hides the badge; any other value is shown as its decimal text.
        if (appCount == 0) {
            holder.countText.setVisibility(View.GONE);
            holder.countText.setText(appCount + "");
        } else {
            holder.countText.setVisibility(View.VISIBLE);
            holder.countText.setText(appCount + "");
        }

        // Visibility is set in both branches because recycled views may come back invisible from
        // an earlier hold.
        if (position == holdPosition && !showItem) {
            convertView.setVisibility(View.INVISIBLE);
        } else {
            convertView.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    @Override
    public void refresh() {
        notifyDataSetChanged();
    }
}
