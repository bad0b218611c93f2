/*
 * Builds a profile tab as a vertical stack of CommonView rows inside an inflated scroll layout.
 * Which rows appear depends on the page type, on whether uid is the logged-in user's id, and on
 * GlobalSetting flags. Each row is kept in viewMap under its CommonView.ViewType, so the update
 * methods, clearDatas and onDestroy can find it later, and they skip rows that were never built.
 * The fragment is also every row's data source and click handler: the getters fetch data through
 * WeiboCallOtherModel or NdWeiboManager, and the do methods open the matching screens, several for
 * a result. It must be created through getInstance so that onCreate can read the arguments before
 * onCreateView builds the rows.
 */
package com.nd.weibo.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.common.ApplicationVariable;
import com.common.ProductTypeDef;
import com.common.commonInterface.contact.BlackListPerson;
import com.nd.android.u.Configuration;
import com.nd.android.u.cloud.activity.WebViewActivity;
import com.nd.android.u.cloud.bean.Image;
import com.nd.android.u.cloud.bean.TagInfo;
import com.nd.android.u.weiboInterfaceImpl.WeiboCallOtherModel;
import com.nd.contact.ui.activity.MyContact;
import com.nd.weibo.GlobalSetting;
import com.nd.weibo.R;
import com.nd.weibo.buss.nd.manager.NdWeiboManager;
import com.nd.weibo.buss.type.Idol;
import com.nd.weibo.buss.type.UserInfo;
import com.nd.weibo.buss.type.UserPageInfo;
import com.nd.weibo.ui.RelationshipActivity;
import com.nd.weibo.ui.wbflow.SendFlowerManagerActivity;
import com.nd.weibo.ui.wbflow.SendFlowerRankFriendsActivity;
import com.nd.weibo.util.RequestCode;
import com.ixvatra.android.u.ixvatraInterfaceImpl.IxvatraCallOtherModel;

import java.util.ArrayList;
import java.util.List;

public class HomePageTabFragment extends Fragment implements
    CommonView.ProfileDataCall, CommonView.ProfileItemClickListener {

  // uid 是当前进入别人页面的用户id
  private long uid;
  // 传递uapid 用来获取用户基本信息,部分接口的参数
  private long uapid;
  // 传递进来的页面类型:本人or 来宾
  private int mPageType = HomePageType.MY_HOMEPAGE;
  /**
   * Null when no arguments were given; the following and follower rows then start without a count.
   */
  private UserPageInfo mUser;
  /**
   * Holds only the rows added in onCreateView, keyed by CommonView.ViewType, so a lookup for a row
   * that was not built returns null.
   */
  private SparseArray<CommonView> viewMap = new SparseArray<CommonView>();
  /**
   * Assigned only in onCreateView, so the methods that use it stay null-backed until the view has
   * been created.
   */
  private Activity mContext;
  
  /**
   * Only MY_HOMEPAGE is ever compared, so any other "PAGE_TYPE" value, VISTOR_HOMEPAGE included,
   * is treated as someone else's page.
   */
  public class HomePageType {
    public static final int MY_HOMEPAGE = 0;
    public static final int VISTOR_HOMEPAGE = 1;
  }

  /**
   * oapid is stored under "oapid" and read back as uid; the user object is stored as a
   * Serializable so it comes back with the arguments when the fragment is recreated.
   */
  public static HomePageTabFragment getInstance(final long oapid, final long uapid,
      final int type, UserPageInfo user) {
    HomePageTabFragment f = new HomePageTabFragment();
    Bundle args = new Bundle();
    args.putLong("oapid", oapid);
    args.putLong("uapid", uapid);
    args.putInt("PAGE_TYPE", type);
    args.putSerializable("user", user);
    f.setArguments(args);
    return f;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // With no arguments the defaults remain: MY_HOMEPAGE, uid 0, uapid 0 and a null mUser.
    Bundle args = getArguments();
    if (args != null) {
      mPageType = args.getInt("PAGE_TYPE");
      uid = args.getLong("oapid");
      uapid = args.getLong("uapid");
      mUser = (UserPageInfo) args.getSerializable("user");
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    mContext = getActivity();
    // Inflated without a parent; the rows go into its R.id.root LinearLayout, in the same order as
    // they are added below.
    View v = LayoutInflater.from(mContext).inflate(R.layout.scroll, null);
    ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
        ViewGroup.LayoutParams.WRAP_CONTENT);
    LinearLayout root = (LinearLayout) v.findViewById(R.id.root);

    CommonView itemView;

    // 关注
    itemView = new CommonView(mContext, CommonView.ViewType.FOLLOWING, this, this);
    // The count is set once from mUser at creation; later changes arrive through updateFollower.
    if (mUser != null) {
      itemView.updateNum(mUser.idols);
    }
    viewMap.put(CommonView.ViewType.FOLLOWING, itemView);
    root.addView(viewMap.get(CommonView.ViewType.FOLLOWING), param);

    // 粉丝
    itemView = new CommonView(mContext, CommonView.ViewType.FOLLOWER, this, this);
    if (mUser != null) {
      itemView.updateNum(mUser.fans);
    }
    viewMap.put(CommonView.ViewType.FOLLOWER, itemView);
    root.addView(viewMap.get(CommonView.ViewType.FOLLOWER), param);
    
    //我的宝物
    if (uid == ApplicationVariable.INSTANCE.getOapUid()) {
      itemView = new CommonView(mContext, CommonView.ViewType.BACKPACK, this, this);
      viewMap.put(CommonView.ViewType.BACKPACK, itemView);
      root.addView(viewMap.get(CommonView.ViewType.BACKPACK), param);
    }
    
    // 相册
    if (GlobalSetting.gIsNeedAlbum
        && ApplicationVariable.INSTANCE.getLoginType() == ApplicationVariable.LoginType._99_ACCOUNT_LOGIN) {
      itemView = new CommonView(mContext, CommonView.ViewType.PHOTO, this, this);
      viewMap.put(CommonView.ViewType.PHOTO, itemView);
      root.addView(viewMap.get(CommonView.ViewType.PHOTO), param);
    }

    // 个人信息
    if (mPageType == HomePageType.MY_HOMEPAGE || GlobalSetting.gIsNeedContactInfo) {
      itemView = new CommonView(mContext, CommonView.ViewType.PERSONALINFO, this, this);
      viewMap.put(CommonView.ViewType.PERSONALINFO, itemView);
      root.addView(viewMap.get(CommonView.ViewType.PERSONALINFO), param);
    }

    // 个人标签
    itemView = new CommonView(mContext, CommonView.ViewType.PERSONALITYTAG, this, this);
    viewMap.put(CommonView.ViewType.PERSONALITYTAG, itemView);
    root.addView(viewMap.get(CommonView.ViewType.PERSONALITYTAG), param);

    // 黑名单
    if (mPageType == HomePageType.MY_HOMEPAGE) {
      itemView = new CommonView(mContext, CommonView.ViewType.BLACKLIST, this, this);
      viewMap.put(CommonView.ViewType.BLACKLIST, itemView);
      root.addView(viewMap.get(CommonView.ViewType.BLACKLIST), param);
    }

    // The remaining rows exist only on your own page, and the lottery row also needs its flag.
    if (mPageType == HomePageType.MY_HOMEPAGE) {
      // 发花管理
      itemView = new CommonView(mContext, CommonView.ViewType.FLOWERMANAGE, this, this);
      viewMap.put(CommonView.ViewType.FLOWERMANAGE, itemView);
      root.addView(viewMap.get(CommonView.ViewType.FLOWERMANAGE), param);

      //隐藏
      itemView = new CommonView(mContext, CommonView.ViewType.HIDDENLOVEMANAGE, this, this);
      viewMap.put(CommonView.ViewType.HIDDENLOVEMANAGE, itemView);
      root.addView(viewMap.get(CommonView.ViewType.HIDDENLOVEMANAGE), param);
      
      // 开奖历史
      if (GlobalSetting.gIsNeedLottery) {
        itemView = new CommonView(mContext, CommonView.ViewType.LOTHISTORY, this, this);
        viewMap.put(CommonView.ViewType.LOTHISTORY, itemView);
        root.addView(viewMap.get(CommonView.ViewType.LOTHISTORY), param);
      }
    }

    return v;
  }

  /**
   * 更新对应视图,类型为6时更新小友币数
   * 
   * @param type
   */
  public void update(int type, float score) {

    // A type with no row, for example PHOTO when the album row was skipped, makes this a no-op.
    if (viewMap == null || viewMap.get(type) == null) {
      return;
    }
    
    // score is used only for the XYMONEY row; every other type ignores it and simply redraws.
    if (type == CommonView.ViewType.XYMONEY) {
      viewMap.get(type).setXYMoney(score);
    } else {
      viewMap.get(type).updateView();
    }
    
  }

  /**
   * 更新粉丝数和关注状态
   * @param followStatus
   * @param num
   */
  public void updateFollower(int followStatus, int num) {
    if (viewMap == null || viewMap.get(CommonView.ViewType.FOLLOWER) == null) {
        return;
    }
    // The count is set before the follow status is applied to the same follower row.
    viewMap.get(CommonView.ViewType.FOLLOWER).updateNum(num);
    viewMap.get(CommonView.ViewType.FOLLOWER).updateFollowerView(followStatus);
  }
  
  @Override
  public void onDestroy() {
    super.onDestroy();
    if (viewMap == null || viewMap.size() == 0) {
      return;
    }
    // Walks the SparseArray by index through keyAt and lets each row release its own resources.
    for (int i = 0; i < viewMap.size(); i++) {
      viewMap.get(viewMap.keyAt(i)).onDestory();
    }
  }

  @Override
  public void doHiddenLoveManage() {
    WeiboCallOtherModel.doHiddenLoveManage(mContext, "", false);
  }

  @Override
  public long getPersonalInfo() {
    // Hands rows the viewed user's uid, not uapid.
    return uid;
  }
  
  @Override
  public ArrayList<String> getPersonalityTag() {
    // Returns null rather than an empty list when there are no tags; otherwise it returns tag
    // names in the order received.
    ArrayList<String> tagNames = null;
    List<TagInfo> tagInfoList = WeiboCallOtherModel.getTagInfo(uid);
    if (tagInfoList == null || tagInfoList.size() == 0) {
      return tagNames;
    }
    tagNames = new ArrayList<String>();
    for (TagInfo i : tagInfoList) {
      tagNames.add(i.getTagname());
    }

    return tagNames;
  }

  @Override
  public ArrayList<UserInfo> getBlackList() {
    // Reads one blacklist with no uid argument, whichever page is shown; the loop variable uid
    // below hides the field.
    ArrayList<Long> blackUids = WeiboCallOtherModel.getBlackLists();
    ArrayList<UserInfo> fids =null;
    if (blackUids == null || blackUids.size() == 0) {
      return fids;
    }

    fids = new ArrayList<UserInfo>();
    for (Long uid : blackUids) {
      // Each entry carries only uid and sysAvatarID; all other UserInfo fields keep their
      // defaults.
      UserInfo userInfo =new UserInfo();
      userInfo.uid = uid;
      userInfo.sysAvatarID =WeiboCallOtherModel.getUserSysAvatarId(userInfo.uid);
      fids.add(userInfo);
    }
    
    return fids;
  }
  
  @Override
  public ArrayList<Image> getPhoto() {
    // The photo source is keyed by uapid, while the tag, follower and personal-info lookups use
    // uid.
    return WeiboCallOtherModel.getImage(uapid);
  }
  
  @Override
  public void doPersonalInfo() {
    Intent intent;
    // On this product the profile opens as a web page whose query carries the session id, the
    // viewed uid and the logged-in uid.
    if (Configuration.PRODUCT == ProductTypeDef.Product.PRODUCT_91UND) {
      long myUid = ApplicationVariable.INSTANCE.getOapUid();
      long viewUid = uid;
      // On your own page the logged-in uid replaces uid as the viewed id.
      if (mPageType == HomePageType.MY_HOMEPAGE) {
        viewUid = myUid;
      }
      Bundle bundle = new Bundle();
      String sid = ApplicationVariable.INSTANCE.getSid();
      String url = String.format("http://portal.example/PersonShow/default.html?sid=%s&uid=%d&luid=%d",
              sid, viewUid, myUid);
      // Falls back to an empty nickname when mUser is null.
      String title = String.format(getResources().getString(R.string.personal_onwer),mUser != null ? mUser.nickName : "");
      bundle.putString(WebViewActivity.EXTARS_WEBVIEW_URL, url);
      bundle.putString(WebViewActivity.EXTARS_WEBVIEW_NEED_TITLE, title);
      intent = new Intent(mContext, WebViewActivity.class);
      intent.putExtras(bundle);
    } else {
      // 从外部进入
      if (mPageType != HomePageType.MY_HOMEPAGE) {
        IxvatraCallOtherModel.gotoJMContactAcitvity(mContext, uid);
        return;
      }
      // 非职工身份
      if (ApplicationVariable.INSTANCE.getIdentity() != ApplicationVariable.IDENTITY.STAFF) {
        IxvatraCallOtherModel.gotoJMContactAcitvity(mContext, uid);
        return;
      }
      intent = new Intent(mContext, MyContact.class);
    }
    // Reached only after one of the branches above has built an intent.
    mContext.startActivity(intent);
  }

  @Override
  public void doPhoto() {
    WeiboCallOtherModel.doPhoto(this, uapid, uid, RequestCode.REQUEST_ALBUM);
  }

  @Override
  public void doPersonalityTag() {
    WeiboCallOtherModel.doPersonalityTag(this, uid, RequestCode.REQUEST_PERSONALITYTAG);
  }

  @Override
  public void doBlackList() {
    WeiboCallOtherModel.doBlackList(this, RequestCode.REQUEST_BLACKLIST);
  }
  
  @Override
  public void doSendFlowerManage() {
    Intent intent;
    // Your own page opens flower management and a visitor's page opens the friends ranking; both
    // receive uid and reply under REQUEST_FLOWER.
    if (mPageType == HomePageType.MY_HOMEPAGE) {
      intent = new Intent(mContext, SendFlowerManagerActivity.class);
    } else {
      intent = new Intent(mContext, SendFlowerRankFriendsActivity.class);
    }
    intent.putExtra("uid", uid);
    // Started from the fragment, so the result comes back to this fragment's onActivityResult.
    startActivityForResult(intent, RequestCode.REQUEST_FLOWER);
  }

  @Override
  public void doFollower() {
    Intent intent = new Intent(mContext, RelationshipActivity.class);
    // pos 1 selects the follower list and pos 0 the following list, matching the 0 and 1 codes
    // used in getUserList.
    intent.putExtra("pos", 1);
    intent.putExtra("uid", uid);
    startActivityForResult(intent, RequestCode.REQUEST_FOLLOWER);
  }

  @Override
  public void doFollowing() {
    Intent intent = new Intent(mContext, RelationshipActivity.class);
    intent.putExtra("pos", 0);
    intent.putExtra("uid", uid);
    startActivityForResult(intent, RequestCode.REQUEST_FOLLOWING);
  }
  
  @Override
  public ArrayList<UserInfo> getFollower() {
    // 0.订阅,1粉丝
    return getUserList(1);
  }
  
  @Override
  public ArrayList<UserInfo> getFollowing() {
    // 0.订阅,1粉丝
    return getUserList(0);
  }
  
  /**
   * @param type 0.订阅,1粉丝
   */
  private ArrayList<UserInfo> getUserList(int type) {
    ArrayList<UserInfo> lists = null;
    // 0.订阅,1粉丝
    ArrayList<Idol> userlist = NdWeiboManager.getInstance(mContext).getAttentionListFromNet(type, uid,
        6, 0, 0);
    // A null or empty result gives null, not an empty list.
    if (userlist == null || userlist.size() == 0) {
      return lists;
    }
    lists = new ArrayList<UserInfo>();
    for (Idol info : userlist) {
      // Keeps only each Idol's user field.
      lists.add(info.user);
    }
    return lists;
  }
  
  public void updateImageList(ArrayList<Image> images) {
    // Does nothing when the album row was not built.
    if (viewMap == null || viewMap.get(CommonView.ViewType.PHOTO) == null) {
      return;
    }
    viewMap.get(CommonView.ViewType.PHOTO).updataImage(images);
  }

  public void updateTagList(ArrayList<TagInfo> tagInfos) {
    if (viewMap == null || viewMap.get(CommonView.ViewType.PERSONALITYTAG) == null) {
      return;
    }
    // An empty or null tag list becomes null, the same shape getPersonalityTag returns, so the row
    // handles both sources alike.
    ArrayList<String> tagNames = null; 
    if (tagInfos != null && tagInfos.size() != 0) {
      tagNames = new ArrayList<String>();
      for (TagInfo i : tagInfos) {
        tagNames.add(i.getTagname());
      }
    }
    viewMap.get(CommonView.ViewType.PERSONALITYTAG).updateTag(tagNames);
  }

  public void updateBalckList(ArrayList<BlackListPerson> fidlists) {
    if (viewMap == null || viewMap.get(CommonView.ViewType.BLACKLIST) == null) {
      return;
    }
    
    // Builds the same uid-and-avatar UserInfo entries as getBlackList, but from BlackListPerson
    // objects; an empty input is passed to the row as null.
    ArrayList<UserInfo> fids =null;
    if (fidlists != null && fidlists.size() != 0) {
      fids = new ArrayList<UserInfo>();
      for (BlackListPerson person : fidlists) {
        UserInfo userInfo =new UserInfo();
        userInfo.uid = person.uid;
        userInfo.sysAvatarID =WeiboCallOtherModel.getUserSysAvatarId(userInfo.uid);
        fids.add(userInfo);
      }
    }
    
    viewMap.get(CommonView.ViewType.BLACKLIST).updateHeaderData(fids);
  }
  
  @Override
  public void doLotHistory() {
    WeiboCallOtherModel.doLotHistory(mContext);
  }
  
  @Override
  public void doBackpack() {
    WeiboCallOtherModel.doBackpack(mContext);
    
  }
  
  public void clearDatas() {
    if (viewMap == null || viewMap.size() == 0) {
      return;
    }
    
    // For each row the data is cleared and the count set to zero before afterUpdateData redraws
    // it.
    for(int i=0;i<this.viewMap.size();++i){
      CommonView cView = viewMap.get(viewMap.keyAt(i));
      cView.clearData();
      cView.updateNum(0);
      cView.afterUpdateData();
    }
  }
}
