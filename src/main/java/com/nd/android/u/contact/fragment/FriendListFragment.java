/*
 * Shows the signed-in user's friends either as an expandable list grouped by friend group or as a
 * grid of avatars, and lets a pinch gesture switch between the two. refresh() is the central path:
 * it re-reads the groups held by ContactGlobalVariable, rebuilds the flat mFids list and the two
 * adapters, and then picks which view is visible from mState. A network resync runs in
 * UpdateFrinedListTask, and its listener calls refresh() when it succeeds; the EventBus string
 * event and synFriendHandler also lead to refresh(). mState is read from ContactGlobalVariable
 * when the view is built and written back in onPause, so the chosen layout survives between
 * sessions. While the list scrolls, a floating header keeps showing the name and size of the group
 * whose rows are at the top.
 */
package com.nd.android.u.contact.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.ApplicationVariable;
import com.common.ProductTypeDef;
import com.common.http.HttpException;
import com.nd.android.concurrent.NdExecutors;
import com.nd.android.u.Configuration;
import com.nd.android.u.cloud.MotionEventManager;
import com.nd.android.u.cloud.bean.OapFriendGroup;
import com.nd.android.u.cloud.bean.OapUser;
import com.nd.android.u.cloud.data.SysParam;
import com.nd.android.u.contact.R;
import com.nd.android.u.contact.activity.SearchUnitMemberActivity;
import com.nd.android.u.contact.activity.SearchUserActivity;
import com.nd.android.u.contact.adapter.FriendGroupAdapter;
import com.nd.android.u.contact.adapter.ImageAdapter;
import com.nd.android.u.contact.business.ContactGlobalVariable;
import com.nd.android.u.contact.business.SynOapFriendGroupPro;
import com.nd.android.u.contact.business.backgroundRable.ObtainFriendRable;
import com.nd.android.u.contact.cache.UserCacheManager;
import com.nd.android.u.contact.contactInterfaceImpl.ContactCallOtherModel;
import com.nd.android.u.contact.dataStructure.SelectedMemberQueue;
import com.nd.android.u.contact.dialog.UserFunctionAlertDialog;
import com.nd.android.u.menu.MenuItemhelper;
import com.nd.android.u.menu.PopGridViewMenu;
import com.nd.android.u.task.GenericTask;
import com.nd.android.u.task.TaskAdapter;
import com.nd.android.u.task.TaskListener;
import com.nd.android.u.task.TaskParams;
import com.nd.android.u.task.TaskResult;
import com.nd.android.u.utils.ToastUtils;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class FriendListFragment extends Fragment
{
    /**
     * EventBus payload that onEventMainThread accepts as a request to call refresh(); any other
     * string posted is ignored.
     */
    public static final String FRIEND_LIST_REFRESH = "friend_list_refresh";
    /**
     * mState takes only this value or SHOW_LISTVIEW; changeView flips between the two, and
     * refresh() uses it to choose which view is visible.
     */
    public static final int SHOW_GRIDVIEW = 1;
    public static final int SHOW_LISTVIEW = 0;

    /**
     * Gesture handler attached to both the grid and the list; a pinch followed by lifting the
     * finger toggles the layout, and a plain tap on the grid opens the tapped friend.
     */
    private class EventManager extends MotionEventManager
    {
        /**
         * Last scale reported by onZoom; onUp reads it to decide whether the pinch was inward
         * (below 1).
         */
        float mScale;
        /**
         * Grid cell under the last finger-up, or -1 when the list is showing or no cell was hit;
         * it indexes mFids.
         */
        private int mPosition;

        public EventManager(View view)
        {
            super(view);
        }

        @Override
        protected boolean onClick()
        {
            // The bounds check guards against a stale position after mFids has been rebuilt
            // smaller by refresh().
            if (mState == FriendListFragment.SHOW_GRIDVIEW && mPosition != -1 && mPosition < mFids.size())
            {
                OapUser user = UserCacheManager.getInstance().getUser(mFids.get(mPosition));
                if (user == null)
                    return true;
                
                // Tapping another user opens a chat with them; tapping one's own entry opens one's
                // own profile instead. The list's child click follows the same rule.
                if (user.getFid() != ApplicationVariable.INSTANCE.getCurrentUser().getUid())
                {
                    ContactCallOtherModel.ChatEntry.toChatActivity(getActivity(), -99, user.getFid());
                }
                else
                {
                    ContactCallOtherModel.WeiboEntry.toTweetProfileActivity(getActivity(), user.getFid());
                }
            }
            
            return super.onClick();
        }

        @Override
        protected boolean onUp(float x, float y)
        {
            // A zoom marks the gesture as a view change, so its finger-up is not also recorded as
            // a tap position. The flag is cleared here whether or not the view changed; for
            // example, a scale of 0.8 toggles the layout, while a scale of 1.3 only clears the
            // flag.
            if (mbChangeView)
            {
                if (mScale < 1)
                {
                    changeView();
                }
                mbChangeView = false;
            }
            else
            {
                if (mState == FriendListFragment.SHOW_GRIDVIEW)
                    mPosition = gvFriends.pointToPosition((int) x, (int) y);
                else
                    mPosition = -1;
            }
            return super.onUp(x, y);
        }

        @Override
        protected boolean onZoom(float scale, float source)
        {
            mScale = scale;
            mbChangeView = true;
            return super.onZoom(scale, source);
        }

    }

    /**
     * Background resync: fetches the friend groups for the current uid and then rebuilds the
     * in-memory group lists. Only an HttpException turns into FAILED; the listener shows a toast
     * in that case.
     */
    private class UpdateFrinedListTask extends GenericTask
    {
        @Override
        public TaskResult _doInBackground(TaskParams... params)
        {
            try
            {
                SynOapFriendGroupPro.getInstance().loadOapFriendGroups(ApplicationVariable.INSTANCE.getCurrentUser().getUid());
                ContactGlobalVariable.getInstance().initFriendGroups();
            }
            catch (HttpException e)
            {
                e.printStackTrace();
                return TaskResult.FAILED;
            }
            return TaskResult.OK;
        }
    }

    /**
     * Static, and holding the fragment through a WeakReference, so that queued messages do not
     * keep a destroyed fragment alive; every message, whatever its contents, triggers refresh() on
     * a fragment that is still reachable.
     */
    public static class synFriendHandler extends Handler
    {
        private final WeakReference<FriendListFragment> mFragment;

        public synFriendHandler(FriendListFragment fragment)
        {
            mFragment = new WeakReference<FriendListFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg)
        {
            FriendListFragment fragment = mFragment.get();
            if (fragment != null)
            {
                fragment.refresh();
            }
        }
    }
    
    /**
     * Resting top margin of the floating group header; the scroll logic goes back to this value
     * whenever the header is not being pushed up.
     */
    private static final int MARGINTOP = 0;

    private TextView addFriendText;

    /**
     * Set to -1 and compared with the current values in onScroll, but never updated, so the header
     * is recomputed on every scroll callback.
     */
    private int preFirstVisibleItem = -1;

    private int preTotalItem = -1;

    /**
     * Height difference between the first two visible rows, measured once (-1 means not measured
     * yet) and reused to push the floating header up as the last child of a group scrolls away.
     */
    private int heightDistance = -1;

    /**
     * True when the top visible row lies inside an expanded group's range rather than exactly on a
     * group header row.
     */
    private boolean flag = false;

    /**
     * True when the top visible row is the last row of its group, so the next group header is
     * about to reach the top.
     */
    private boolean end = false;

    /**
     * Group the header should show next: equal to theGroupExpandPosition while that group's rows
     * still occupy the top, or one past it once they run out.
     */
    private int nextGid = -1;

    private OapFriendGroup friendGroup;

    private RelativeLayout.LayoutParams layoutParams;

    private ExpandableListView listView;

    private FriendGroupAdapter friendGroupAdapter;

    private ProgressDialog m_dialog;

    private View view;

    private LinearLayout supernatantLayout;

    private TextView supernatantNameText, supernatantCountText;

    private Handler parentHandler;

    private LinearLayout promptLayout;

    /**
     * Group whose name the floating header shows; also the group that is collapsed when the header
     * is tapped. -1 means no such group.
     */
    private int theGroupExpandPosition = -1;

    /**
     * When true, tapping a friend toggles them in SelectedMemberQueue instead of opening chat,
     * long clicks are ignored, and no group is expanded by default.
     */
    private boolean selectModule = false;
    
    private PopGridViewMenu popGridViewMenu;
    
    private AdapterView.OnItemClickListener onMenuItemClickListener;
    
    private ArrayList<Long> mFids=new ArrayList<Long>();

    /**
     * Holds the SHOW_GRIDVIEW or SHOW_LISTVIEW layout choice; it is overwritten by the stored
     * choice in initComponent and saved in onPause.
     */
    private int mState=0;
    
    private Animation mZoomIn;
    
    private Animation mZoomOut;
    
    private boolean mbChangeView=false;

    public boolean isSelectModule()
    {
        return selectModule;
    }

    public void setSelectModule(boolean selectModule)
    {
        this.selectModule = selectModule;
    }

    private GenericTask mUpdateFrinedListTask;

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Starts the friend-obtain work on a background pool as soon as the activity exists;
        // refresh() reads SysParam's obtain-friend state, which drives the prompt text when no
        // friends are loaded yet.
        NdExecutors.getBackgroundThreadPool().execute(new ObtainFriendRable());
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        menu.add(getResources().getString(R.string.refresh)).setIcon(R.drawable.refresh);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Registered on every view creation and unregistered in onDestroyView.
        EventBus.getDefault().register(this);
        view = inflater.inflate(R.layout.friends_list, container, false);
        initComponent();
        initEvent();
        // A retained fragment keeps its adapters after its view is destroyed, so the new views get
        // the old adapters back instead of waiting for refresh() to build them.
        if (friendGroupAdapter != null)
        {
            listView.setAdapter(friendGroupAdapter);
            gvFriends.setAdapter(mImageAdapter);
        }
        refresh();
        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Any options item starts a resync; the only item this fragment adds is the refresh entry.
        updateFriendList();
        return super.onOptionsItemSelected(item);
    }

    private ImageAdapter mImageAdapter;
    private GridView gvFriends;
    private void initComponent()
    {
        listView = (ExpandableListView) view.findViewById(R.id.friendlist_friend_list);

        listView.setGroupIndicator(getResources().getDrawable(R.drawable.expander_ic_folder));
        listView.setCacheColorHint(0);
        listView.setDivider(null);
        supernatantLayout = (LinearLayout) view.findViewById(R.id.main_friendlist_supernatant);
        supernatantNameText = (TextView) view.findViewById(R.id.main_friendlist_supernatant_name);
        supernatantCountText = (TextView) view.findViewById(R.id.main_friendlist_supernatant_count);
        layoutParams = (RelativeLayout.LayoutParams) supernatantLayout.getLayoutParams();

        promptLayout = (LinearLayout) view.findViewById(R.id.friends_list_layout_prompt);
        addFriendText = (TextView) view.findViewById(R.id.friends_list_tx_add);

        List<com.nd.android.u.menu.MenuItem> menuitemList = MenuItemhelper.getInstance().getMenuItemList(getActivity(), R.raw.main_friendlist_menu);
        popGridViewMenu = new PopGridViewMenu(getActivity(), menuitemList);
        initMenuEvent();
        popGridViewMenu.setPopMenuEventListener(onMenuItemClickListener);
        
        gvFriends=(GridView)view.findViewById(R.id.gvFriend);
        // Restores the layout last saved in onPause before refresh() decides which view to show.
        mState=ContactGlobalVariable.getInstance().getFriendListShowState(getActivity());
        // The manager objects are not kept in fields; nothing here refers to them after they are
        // built.
        new EventManager(gvFriends);
        new EventManager(listView);
        mZoomIn=AnimationUtils.loadAnimation(this.getActivity(),R.anim.zoomin);
        mZoomOut=AnimationUtils.loadAnimation(this.getActivity(),R.anim.zoomout);
    }

    public void refresh()
    {
        // refresh() can be reached from the handler, EventBus or a task callback after the
        // fragment is detached, and every later step needs the activity.
        if (getActivity() == null)
            return;
        ContactGlobalVariable.getInstance().initFriendGroups();
        List<OapFriendGroup> groups = ContactGlobalVariable.getInstance().getFriendGroupList();
        // Treated as empty when the group holder or its list is missing, or when there are no
        // groups and the friend count is also 0; a holder with friends but no groups still goes on
        // to build the views.
        if (ContactGlobalVariable.getInstance().getFriendGroups() == null || (ContactGlobalVariable.getInstance().getFriendGroups().getFriendGroupList() == null)
                || (ContactGlobalVariable.getInstance().getFriendGroups().getFriendGroupList().size() <= 0 && ContactGlobalVariable.getInstance().getFriendGroups()
                        .getCountFriend() <= 0))
        {
            supernatantLayout.setVisibility(View.GONE);
            // An obtain-friend state of 3 shows the loading text; otherwise the text depends on
            // the product build, and only PRODUCT_91UND makes the underlined text clickable,
            // through addFriendText's listener.
            if (SysParam.getInstance().getObtainFriend() == 3)
            {
                addFriendText.setText(Html.fromHtml("<u>" + getString(R.string.hard_loading) + "</u>"));
            }
            else
            {
                if (Configuration.PRODUCT == ProductTypeDef.Product.PRODUCT_91UND)
                {
                    addFriendText.setText(Html.fromHtml("<u>" + getString(R.string.no_friend) + "</u>"));
                }
                else
                {
                    addFriendText.setText(getString(R.string.no_data_now));
                }
            }
            promptLayout.setVisibility(View.VISIBLE);
            return;
        }
        if (friendGroupAdapter == null)
        {
            friendGroupAdapter = new FriendGroupAdapter(getActivity(), groups);
            friendGroupAdapter.setSelectModule(this.selectModule);
            friendGroupAdapter.setHandler(this.parentHandler);
            listView.setAdapter(friendGroupAdapter);
        }
        // Rebuilds the flat friend-id list in group order, so grid position n is the nth fid
        // across all groups; for example, groups holding [5,7] and [9] give grid positions 0, 1
        // and 2 for fids 5, 7 and 9. The grid's tap and long-click handlers index this list
        // directly.
        mFids.clear();
        for (OapFriendGroup oapFriendGroup : groups)
        {
            mFids.addAll(oapFriendGroup.getFidList());
        }
        friendGroupAdapter.refresh(groups);
        if(mImageAdapter==null)
        {
            // The screen width is handed to ImageAdapter when the adapter is first created and is
            // not read again on later refreshes.
            WindowManager wm=this.getActivity().getWindowManager();
            Display display=wm.getDefaultDisplay();
            int width=display.getWidth();
            mImageAdapter=new ImageAdapter(getActivity(),width);
            mImageAdapter.setList(mFids);
            gvFriends.setAdapter(mImageAdapter);
        }
        mImageAdapter.notifyDataSetChanged();
        if (!friendGroupAdapter.isSelectModule())
            // when friendlist in select mode, default any group not expended
            onGroupExpanded(0);
        supernatantLayout.setVisibility(View.GONE);
        promptLayout.setVisibility(View.GONE);
        if(mState==SHOW_GRIDVIEW)
        {
            listView.setVisibility(View.GONE);
            gvFriends.setVisibility(View.VISIBLE);
        }else
        {
            listView.setVisibility(View.VISIBLE);
            gvFriends.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        refresh();
    }

    /**
     * Expands the group at index only when the list exists and the adapter has that many groups,
     * so an out-of-range index does nothing.
     */
    @SuppressWarnings("deprecation")
    private void onGroupExpanded(int index)
    {
        if (index >= 0)
        {
            if (listView != null)
            {
                if (friendGroupAdapter.getGroupCount() > index)
                {
                    listView.expandGroup(index);
                }
            }
        }
    }

    public void updateFriendList()
    {
        // At most one resync runs at a time; a request while one is RUNNING is dropped rather than
        // queued.
        if ((mUpdateFrinedListTask == null || mUpdateFrinedListTask.getStatus() != AsyncTask.Status.RUNNING))
        {
            mUpdateFrinedListTask = new UpdateFrinedListTask();
            mUpdateFrinedListTask.setListener(mUpdateFriendListTaskListener);
            TaskParams params = new TaskParams();
            mUpdateFrinedListTask.execute(params);
        }
    }

    private void initEvent()
    {
        listView.setOnScrollListener(onScrollListener);
        supernatantLayout.setOnClickListener(onClickListener);
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener()
        {
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id)
            {
                long fid = (Long) friendGroupAdapter.getChild(
                        childPosition, groupPosition);
                OapUser user = UserCacheManager.getInstance().getUser(fid);
                if (user == null)
                    return true;
                if (selectModule)
                {
                    // toggle decides whether the fid goes into or out of the selection; on true
                    // the parent handler is sent message 52, otherwise only the rows are redrawn.
                    if (SelectedMemberQueue.getInstance().toggle(user.getFid(), parentHandler))
                    {
                        if (parentHandler != null)
                        {
                            parentHandler.sendEmptyMessage(52);
                        }
                    }
                    else
                    {
                        friendGroupAdapter.notifyDataSetChanged();
                        return false;
                    }
                }
                else
                {
                    if (user.getFid() != ApplicationVariable.INSTANCE.getCurrentUser().getUid())
                    {
                        ContactCallOtherModel.ChatEntry.toChatActivity(getActivity(), -99, user.getFid());
                    }
                    else
                    {
                        ContactCallOtherModel.WeiboEntry.toTweetProfileActivity(getActivity(), user.getFid());
                    }
                }
                return false;
            }
        });
        // The link only acts in the PRODUCT_91UND build, which matches the only branch in
        // refresh() that underlines the no-friend text.
        addFriendText.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                if (Configuration.PRODUCT == ProductTypeDef.Product.PRODUCT_91UND)
                {
                    Intent intent = new Intent(getActivity(), SearchUserActivity.class);
                    startActivity(intent);
                }
            }
        });
        listView.setOnItemLongClickListener(onListViewLongClick);
        gvFriends.setOnItemLongClickListener(onGridViewLongClick);
    }
    
    
    /**
     * The list rows carry their fid in the view tag; rows without a tag, such as group headers,
     * return true, which consumes the long click so that nothing else happens.
     */
    private AdapterView.OnItemLongClickListener onListViewLongClick = new AdapterView.OnItemLongClickListener()
    {
        @Override
        public boolean onItemLongClick(AdapterView<?> arg0, View view, int position, long arg3)
        {
            if (!selectModule)
            {
                if(view.getTag()!=null)
                {
                    long fid=(Long)view.getTag();
                    OapUser user=UserCacheManager.getInstance().getUser(fid);
                    if(user!=null)
                    {
                        AlertDialog.Builder builder = new UserFunctionAlertDialog(getActivity(), user);
                        AlertDialog overa = builder.create();
                        overa.show();
                    }
                    return false;
                }
                return true;
            }
            return false;
        }

    };
    
    /**
     * Grid positions map straight onto mFids, the same order refresh() builds; in select mode the
     * long click does nothing.
     */
    private AdapterView.OnItemLongClickListener onGridViewLongClick = new AdapterView.OnItemLongClickListener()
    {
        @Override
        public boolean onItemLongClick(AdapterView<?> arg0, View view, int position, long arg3)
        {
            if (!selectModule)
            {
                long fid=mFids.get(position);
                OapUser user=UserCacheManager.getInstance().getUser(fid);
                if(user!=null)
                {
                    AlertDialog.Builder builder = new UserFunctionAlertDialog(getActivity(), user);
                    AlertDialog overa = builder.create();
                    overa.show();
                }
                return false;
                
            }
            return false;
        }
    };

    /**
     * Tapping the floating header hides it and collapses the group it was showing.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener()
    {
        @SuppressWarnings("deprecation")
        public void onClick(View arg0)
        {
            supernatantLayout.setVisibility(View.GONE);
            layoutParams.topMargin = MARGINTOP;
            listView.collapseGroup(theGroupExpandPosition);
        }
    };

    private TaskListener mUpdateFriendListTaskListener = new TaskAdapter()
    {
        @Override
        public void onPreExecute(GenericTask task)
        {
            // A cancelable progress dialog covers the resync; onPostExecute dismisses it whatever
            // the result.
            onBegin(null, getResources().getString(R.string.waiting_for_refresh));
            super.onPreExecute(task);
        }

        @Override
        public void onPostExecute(GenericTask task, TaskResult result)
        {
            if (m_dialog != null)
            {
                m_dialog.dismiss();
            }
            if (TaskResult.OK == result)
            {
                refresh();
            }
            else
            {
                ToastUtils.displayTimeLong(getActivity(), "刷新列表失败");
            }
        }
    };

    // Keeps a floating header above the list showing the expanded group at the top of the visible area
    private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener()
    {
        // Runs only when scrolling stops, repeats the top-row search from onScroll, and shows the
        // header when the top rows belong to an expanded group with children.
        public void onScrollStateChanged(AbsListView view, int scrollState)
        {
            switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				int firstViewId = listView.getFirstVisiblePosition();
				// viewId adds up the child rows of the expanded groups already passed, so group
				// i's header sits at flat position viewId + i. For example, if group 0 is expanded
				// with 3 children, group 1's header is at position 3 + 1 = 4.
				int viewId = 0;
				for (int i = 0; i < listView.getExpandableListAdapter().getGroupCount(); i++) {
					if (firstViewId == viewId + i) {
						theGroupExpandPosition = i;
						if (listView.isGroupExpanded(i) && listView.getExpandableListAdapter().getChildrenCount(i) > 0) {
							nextGid = theGroupExpandPosition;
							end = false;
							break;
						} else {
							end = true;
							nextGid = theGroupExpandPosition + 1;
							break;
						}
					} else if (listView.isGroupExpanded(i)) {
						// The top row falls inside group i, between its header and its last child
						// at viewId + i + childCount; if it is exactly the last child, the next
						// group is about to take the top.
						if (firstViewId <= viewId + i
								+ listView.getExpandableListAdapter().getChildrenCount(i)) {
							theGroupExpandPosition = i;
							if (firstViewId == viewId + i + listView.getExpandableListAdapter().getChildrenCount(i)) {
								nextGid = theGroupExpandPosition + 1;
								end = true;
								break;
							} else {
								nextGid = theGroupExpandPosition;
								end = false;
								break;
							}
						} else {
							viewId = viewId + listView.getExpandableListAdapter().getChildrenCount(i);
						}
					}
				}
				if (theGroupExpandPosition == nextGid) {
					friendGroup = ((OapFriendGroup) listView.getExpandableListAdapter().getGroup(theGroupExpandPosition));
					showLinearLayout(friendGroup);
				}
				friendGroupAdapter.refresh();
				break;
			}
        }

        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
        {
            // Skips the work until the list has an adapter, since the search reads group and child
            // counts from it.
            if (listView.getExpandableListAdapter() != null)
                if (preFirstVisibleItem != firstVisibleItem || totalItemCount != preTotalItem)
                {
                    int viewId = 0;
                    for (int i = 0; i < listView.getExpandableListAdapter().getGroupCount(); i++) {
                        if (firstVisibleItem == viewId + i) {
                            theGroupExpandPosition = i;
                            if (listView.isGroupExpanded(i) && listView.getExpandableListAdapter().getChildrenCount(i) > 0) {
                                nextGid = theGroupExpandPosition;
                                end = false;
                            } else {
                                end = true;
                                nextGid = theGroupExpandPosition + 1;
                            }
                            flag = false;
                            break;
                        } else if (listView.isGroupExpanded(i)) {
                            if (firstVisibleItem <= viewId + i
                                    + listView.getExpandableListAdapter().getChildrenCount(i)) {
                                theGroupExpandPosition = i;
                                if (firstVisibleItem == viewId + i + listView.getExpandableListAdapter().getChildrenCount(i)) {
                                    nextGid = theGroupExpandPosition + 1;
                                    end = true;
                                } else {
                                    nextGid = theGroupExpandPosition;
                                    end = false;
                                }
                                flag = true;
                                break;
                            } else {
                                viewId = viewId + listView.getExpandableListAdapter().getChildrenCount(i);
                            }
                        }
                    }
                    // Stays -1 when the loop found no group for the top row, and then the header
                    // is left as it is.
                    if (theGroupExpandPosition != -1) {
                        if (flag || theGroupExpandPosition == nextGid) {
                            friendGroup = ((OapFriendGroup) listView.getExpandableListAdapter().getGroup(theGroupExpandPosition));
                            showLinearLayout(friendGroup);
                            // The header is pushed up once the last child row of the group scrolls
                            // past its height: for example, with a first row top of -10 and a
                            // heightDistance of 5, the sum is -5, which is below 0, so topMargin
                            // becomes -5.
                            if (flag && end) {
                                if (heightDistance == -1 && listView.getChildAt(1) != null && listView.getChildAt(0) != null) {
                                    heightDistance = listView.getChildAt(0).getHeight()
                                            - listView.getChildAt(1).getHeight();
                                }
                                if (heightDistance + listView.getChildAt(0).getTop() < 0) {
                                    layoutParams.topMargin = listView.getChildAt(0).getTop()
                                            + heightDistance + MARGINTOP;
                                }
                            } else {
                                layoutParams.topMargin = MARGINTOP;
                                supernatantLayout.setLayoutParams(layoutParams);
                            }
                        } else {
                            hideLinearLayout();
                        }
                    }
                }
        }
    };

    private void onBegin(String title, String msg)
    {
        // ProgressDialog.show already displays the dialog; the dialog is kept in m_dialog so that
        // the task listener and onDestroy can dismiss it.
        m_dialog = ProgressDialog.show(getActivity(), title, msg, true);
        m_dialog.setCancelable(true);
        m_dialog.show();
    }

    private void hideLinearLayout()
    {
        // Only a visible header resets the group index, so repeated calls while it is hidden
        // change nothing.
        if (supernatantLayout.getVisibility() == View.VISIBLE)
        {
            supernatantLayout.setVisibility(View.GONE);
            theGroupExpandPosition = -1;
        }
    }

    private void showLinearLayout(OapFriendGroup friendGoup)
    {
        // Repositions the header at its resting margin and fills in the group name and the friend
        // count in brackets, showing [0] when the fid list is null.
        if (friendGoup != null)
        {
            if (layoutParams == null)
                layoutParams = (RelativeLayout.LayoutParams) supernatantLayout
                        .getLayoutParams();
            supernatantLayout.setVisibility(View.VISIBLE);
            layoutParams.topMargin = MARGINTOP;
            supernatantLayout.setLayoutParams(layoutParams);
            supernatantNameText.setText(friendGroup.getName());
            if (friendGroup.getFidList() != null)
            {
                supernatantCountText.setText("["
                        + friendGroup.getFidList().size() + "]");
            }
            else
            {
                supernatantCountText.setText("[" + 0 + "]");
            }
        }
    }

    

    @Override
    public void onDestroyView()
    {
        // Pairs with the register call in onCreateView, so each view lifetime has exactly one
        // registration.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onDestroy()
    {
        // The dialog and a running resync are torn down here, so onPostExecute does not try to
        // refresh a destroyed fragment.
        if (m_dialog != null)
        {
            m_dialog.dismiss();
        }
        if (mUpdateFrinedListTask != null
                && mUpdateFrinedListTask.getStatus() == AsyncTask.Status.RUNNING)
        {
            mUpdateFrinedListTask.cancel(true);
        }
        super.onDestroy();
    }
    
    
    /**
     * Called from outside on a key press to open this fragment's pop-up grid menu.
     */
    public void onKeyDown()
    {
        popGridViewMenu.showMenuWindow();
    }

    public void initMenuEvent()
    {
        onMenuItemClickListener = new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Positions follow the item order loaded from main_friendlist_menu: user search,
                // unit-member search, resync, and returning to the main frame, which happens only
                // when the activity has a parent.
                switch (position)
                {
                    case 0:
                    {
                        Intent intent = new Intent(getActivity(), SearchUserActivity.class);
                        getActivity().startActivity(intent);
                    }
                        break;
                    case 1:
                    {
                        Intent intent = new Intent(getActivity(), SearchUnitMemberActivity.class);
                        getActivity().startActivity(intent);
                    }
                        break;
                    case 2:
                    {
                        updateFriendList();
                    }
                        break;
                    case 3:
                    {
                        if (getActivity().getParent() != null)
                        {
                            ContactCallOtherModel.toMainFrameActivty(getActivity());
                        }
                    }
                        break;
                }
                // Called after every item, as well as from onKeyDown.
                popGridViewMenu.showMenuWindow();
            }

        };
    }
    
    /**
     * Must be set before the first refresh() that builds the adapter, because the handler is only
     * copied into FriendGroupAdapter when that adapter is created; the child-click path reads the
     * field directly.
     */
    public void setHandler(Handler parentHandler)
    {
        this.parentHandler = parentHandler;
    }

    /**
     * Swaps which view is visible, starts the zoom animations on both views, and flips mState; the
     * new state is persisted in onPause.
     */
    private void changeView()
    {
        if(mState==FriendListFragment.SHOW_GRIDVIEW)
        {
            gvFriends.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            gvFriends.startAnimation(mZoomIn);
            listView.startAnimation(mZoomOut);
            mState=SHOW_LISTVIEW;
        }else
        {
            gvFriends.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            gvFriends.startAnimation(mZoomOut);
            listView.startAnimation(mZoomIn);
            mState =SHOW_GRIDVIEW;
        }
    }

    @Override
    public void onPause()
    {
        ContactGlobalVariable.getInstance().setFriendListShowState(getActivity(),mState);
        super.onPause();
    }
    
    /**
     * EventBus calls this on the main thread for String events, which is why it can touch the
     * views through refresh().
     */
    public void onEventMainThread(String msg)
    {
        if (!TextUtils.isEmpty(msg) && msg.equals(FRIEND_LIST_REFRESH))
        {
            refresh();
        }
    }

}
