/*
 * ImsMessage is an in-memory chat message, built either by createMessageByContact for outgoing
 * messages or filled in by parsing, that lazily works out and caches derived values such as the
 * date, group id, class id and type, describe text and audio duration. Many of these are cached in
 * fields: a value is worked out on the first read and kept for later reads. Persistence goes
 * through the DAO from getDao; after a successful insert or update, saveToDb refreshes the
 * matching recent-contact entry. checkExtraflag turns stale downloading, uploading or sending
 * states into failures when the relevant manager no longer tracks the message.
 */
package com.nd.android.u.chat.business.message;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.common.ApplicationVariable;
import com.common.Entity.ErpInfo;
import com.common.audio.AudioPlayer;
import com.quasator.gif.GifCacheManager;
import com.quasator.gif.GifPlayer;
import com.nd.android.u.Configuration;
import com.nd.android.u.chat.R;
import com.nd.android.u.chat.bean.AppContactItem;
import com.nd.android.u.chat.bean.Contact;
import com.nd.android.u.chat.bean.GroupContactItem;
import com.nd.android.u.chat.bean.RecentContactItem;
import com.nd.android.u.chat.business.audio.AudioDownloadManager;
import com.nd.android.u.chat.business.audio.AudioUploadManager;
import com.nd.android.u.chat.business.audio.FileDownloadManager;
import com.nd.android.u.chat.business.audio.FileUploadManager;
import com.nd.android.u.chat.business.image.ImageUploadManager;
import com.nd.android.u.chat.db.IDbOperation;
import com.nd.android.u.chat.db.dao.BaseMessageDao;
import com.nd.android.u.chat.manager.MessageACKManager;
import com.nd.android.u.chat.manager.UploadDownloadManager;
import com.nd.android.u.chat.ui.recent_contact.RecentContactRecords;
import com.nd.android.u.chatInterfaceImpl.ChatCallOtherModel;
import com.nd.android.u.cloud.bean.ChatGroup;
import com.nd.android.u.ims.IMSGlobalVariable;
import com.nd.android.u.ims.SynWseq;
import com.nd.android.u.ims.utils.IMSUtils;
import com.nd.android.u.utils.CommUtil;
import com.nd.android.u.utils.FileHelper;
import com.nd.android.u.utils.Log;
import com.nd.android.u.utils.RegexUtils;
import com.nd.android.u.utils.TextHelper;
import com.nd.android.u.utils.TimeUtils;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ImsMessage extends com.nd.android.u.message.entity.BaseMessage implements Serializable, IState,IDbOperation,
		Comparable<ImsMessage> {
	protected static final long serialVersionUID = -5066959183758617162L;

	/**
	 * Compared with differences of the time field, which holds seconds, so this is a 180-second
	 * threshold.
	 */
	private static final int COMBINED_TIME = 180; // 默认的时间，3分钟为单位
    private static final String IMAGE_TAG = "_img";
	public static final String SPLITTITLE = "DB30DF15-01F5-4464-B701-3026D7A24581";
	public static final String TRANS_CONNECT = "<>";
	public static final String CHINA_PARTNER = "CHINA_PARTNER";
	public static final String CHINA_PARTNER_IDEA = "CHINA_PARTNER_IDEA";
	public static final int OP_INSERT = 0;
	public static final int OP_UPDATE = 1;

    protected int msgclassify;
    public int appMessageType;
    public String appType; //包接口自定义部分：appType, erpType, content, data(汇总数据部分)
    public ErpInfo erpInfo = null;

    public boolean isPlaying; // 是否正在播放语音

    public static final boolean NOT_UPDATE_CONTACT = false;

    protected String describeText = null; // 描述消息文本
    protected String url;
    protected String uploadUrl;
    protected Date preDate;
    protected Date msgDate = null;
    protected Contact mContact;
    protected String generateId;
    /**
     * -1 means the groupKey has not been parsed yet; getClassType relies on this sentinel.
     */
    protected int classid = -1;
    protected int classType = 0; // 1-点对点；2-多人；3-课程小组
    protected String filePath;
    protected Uri uri;
    protected int extraflag = -1;
    protected String FileName = null;
    protected long FileSize = 0;
    protected String sysMsgContent = null;
    /**
     * Holds seconds once read from the audio file; getDurationFromFile sets -2 when the audio file
     * is missing.
     */
    protected int duration = -1;
    protected String fkey;
    protected List<ImageMessage> imagemsgList;
    public ArrayList<Object> dataList = new ArrayList<Object>();
	protected boolean isSendMoreUser = false;
    protected FontFormat fmt;
    /**
     * Plain public field with no logic in this file; not read by any method shown here.
     */
    public int current = 3;
    public String mvoiceJson = null;
    
    private long mFlowerDataUid;	
    private int mFlowerDataPoint;
    private int mFlowerDataExp;
    private int mFlowerDataType;
    private String title;

	/**
	 * 文字类型
	 */
	private int textType;
	
	/**
	 * 自定义色彩
	 */
	public int mchinapartnerfmt;
	
	public String mbusiness;
	
	/**
	 * Stays empty until setProgress is given a positive size.
	 */
	protected String mProgressString = "";

    public String timeString;

	protected long msgid;
	protected long multptid;
	protected int acktype;
	public static final int ACKOFFLINEMSGTPYE = -2; // 用于发送离线消息ack
	public static final int ACKAPPMSGTPYE = -3; // 用于应用消息ack
	public static final int ACKSYSGROUPMSGTPYE = -4; // 用于系统分组消息ack
	public static final int ACKOUTGROUPMSGTPYE = -5; // 用于发送节点分组消息ack
	public static final int NOACKGROUPMSGTPYE = -6; // 用于发送非班级分组消息ack
	public static final int ACKPRIVMSGTYPE = -7; // 用于不需要发送ack消息
	public static final int MYCONTACTNOACKTPTY = -8; // 我的联系人不需要ack
	public static final int ACKPSPUSERACKTPTY = -9; // 群发消息用于标识点对点ack
	public static final int ACKPSPGROUPACKTPTY = -10; // 群发消息用于标识非点对点ack

    /**
     * -1 until set; createMessageByContact fills it from SynWseq.
     */
    protected int wseq = -1;

    public boolean isDown = false;
	public boolean isFromSelf = false;
    public boolean isNeedVibrate = true;
	public boolean isUrl = false;
	public boolean isLocalMessage = false;
    public String thumbnailPath = "";

	public String getUploadUrl() {
		return uploadUrl;
	}
	
	@Override
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	
	/**
	 * 获取录音文件路径
	 * @return 录音文件
	 * @throws IOException 
	 */
	public String getAudioFileName() throws IOException {
		if(TextUtils.isEmpty(filePath)) {
			File f = FileHelper.getDefaultAudioFile(getData());
			filePath = f.getAbsolutePath();
		}
		return filePath;
	}

	public void setUploadUrl(String uploadUrl) {
		this.uploadUrl = uploadUrl;
	}
	public Date getPreDate() {
		// Falls back to the msgDate field directly rather than getMsgDate(), so this is still null
		// if msgDate was never set or computed.
		if (preDate == null) {
			preDate = msgDate;
		}
		return preDate;
	}
	public void setPreDate(Date preDate) {
		this.preDate = preDate;
	}
	
	 /**
     * 获取消息时间
     * @return
     */
    public Date getMsgDate() {
    	if(msgDate != null)
    	{
    		return msgDate;
    	} else if(msgDate == null && getTime() != 0){
    		Calendar calendar = Calendar.getInstance();
        	long time = getTime() * 1000L;
        	calendar.setTimeInMillis(time);
        	msgDate = calendar.getTime();
    	} else {
    		msgDate = Calendar.getInstance().getTime();
    	}
    	return msgDate;
    }
    
    public  String getFkey() {
		return fkey;
	}
    public void setFkey(String fkey) {
		this.fkey = fkey;
	}
    
    public List<ImageMessage> getImagemsgList() {
		return imagemsgList;
	}

	public void setImagemsgList(List<ImageMessage> imagemsgList) {
		this.imagemsgList = imagemsgList;
	}
	
	public void setFmt(FontFormat fmt) {
		this.fmt = fmt;
	}

	public int getMsgclassify() {
		return msgclassify;
	}

	public void setMsgclassify(int msgclassify) {
		this.msgclassify = msgclassify;
	}

	public FontFormat getFmt() {
		return fmt;
	}
	
	public void analyMessage(){
		AnalyMessageHelper.getInstance().analyseMessage(this);
		// isFromSelf is recomputed on every analysis by comparing the sender with the logged-in
		// user id.
		isFromSelf = ApplicationVariable.INSTANCE.getOapUid() == fromUid;
	}
	public String packToString()
	{
		return AnalyMessageHelper.getInstance().packMsg(this);
	}
	
	public String packImageToString() {
		return AnalyMessageHelper.getInstance().packMsg(this);
	}
	
	public String imgMsgToStr()
	{
		
		// Wraps the non-null images between "&<img>" and "<img>&"; an empty list still produces
		// both markers with nothing between them, while a null list yields "".
		if (imagemsgList != null) {
			StringBuffer strbuf = new StringBuffer();
			strbuf.append("&<img>");
			Iterator<ImageMessage> iter = imagemsgList.iterator();
			while (iter.hasNext())
			{
				ImageMessage imgmsg = iter.next();
				if (imgmsg != null) {
					strbuf.append(imgmsg.toString());
				}
			}
			strbuf.append("<img>&");
			return strbuf.toString();
		} else {
            Log.d("debug", "imagelist is null");
			return "";
		}
	}
	
	/**
	 * 获取消息文本信息
	 * @return
	 */
	public String getDescribeText() {
		// Computed only while the cache is null. A whitespace-only result is cached as it is, but
		// it is reported as "".
		if(describeText == null  ) {
			analyMessage();
			describeText = AnalyMessageHelper.getInstance().getNotifyMsgContent(this);
		}
		if(describeText == null || "".equals(describeText.trim())){
			return "";
		}
		return describeText;
	}

	public long getFriendId() {
		// Category 3 and discussion groups always answer with the sender; otherwise the id of
		// whichever side is not the current user is returned.
		if (category == 3) {
			return getFromUid();
		}
		if (groupType == ChatGroup.getDiscussionGroupType()) {
			return getFromUid();
		} else {
			if (getFromUid() == ApplicationVariable.INSTANCE.getOapUid())
				return getToUid();
			else
				return getFromUid();
		}
	}
	
	public long getGid() {
		long gid;
		// A numeric groupKey such as "12345" is parsed once and cached in gid. A non-numeric or
		// empty key gives 0, which is not cached, so the key is checked again on each call.
		if (this.gid != 0) {
			gid = this.gid;
		}else if (RegexUtils.isNumeric(groupKey)) {
			gid = Long.parseLong(groupKey);
			this.gid = gid;
		} else {
			//groupKey 为 sessionId或为空
			gid = 0;
		}
		
		return gid;
	}

	public Contact getContact() {
		// Built once from the message. Category 0 sets the friend id; other categories set the gid
		// plus a type code: depart 2, normal 1, discussion 4 and untid 5. An unknown group type
		// leaves the contact type unset.
		if (mContact == null) {
			mContact = new Contact();
			mContact.setUid(ApplicationVariable.INSTANCE.getOapUid());
			if (getCategory() == 0) {
				mContact.setFid(getFriendId());
			} else {
				mContact.setGid(getGid());
				if (groupType == ChatGroup.getDepartGroupType())
					mContact.setType(2);
				else if (groupType == ChatGroup.getNormalGroupType())
					mContact.setType(1);
				else if (groupType == ChatGroup.getDiscussionGroupType())
					mContact.setType(4);
				else if (groupType == ChatGroup.getUntidGroupType())
					mContact.setType(5);
			}
		}
		return mContact;
	}

	public void setContact(Contact contact) {
		this.mContact = contact;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public Uri getUri() {
		return uri;
	}

	public void setUri(Uri uri) {
		this.uri = uri;
	}

	public int getClassid() {
        // 班级组的groupKey中解析出classid，班级小组还解析出classType

        if (classid != -1) {
            return classid;
        }
    	// An empty key sets 0 here, but parsing still continues below; for groupType 10 both
    	// pattern checks then fail and classid stays 0.
    	if (groupKey == null || "".equals(groupKey)){
    		classid = 0;
    	}
		
		try {
			// Only groupType 10 is parsed; for example, "100-c-5-s" gives classid 100, the digits
			// before "-c".
			if (groupType == 10)
			{
				if(compileClassGroupType(groupKey))
				{
					int firs = groupKey.indexOf("-c");
					if (firs != -1) {
						String clstr = groupKey.substring(0, firs);
						classid = Integer.valueOf(clstr);
					}
					
				} else if(compileClassSubGroupType(groupKey)){
					// For "2-mt-7-c-100-s", "-mt-" is at index 1, so classType is "2"; "-c-" is at
					// index 6, so classid is the substring from 5 to 6, which is "7".
					int firs = groupKey.indexOf("-mt-");
					if (firs != -1) {
						String mtstr = groupKey.substring(0, firs);
						classType = Integer.valueOf(mtstr);
					}
					int secnd = groupKey.indexOf("-c-");
					if ((firs != -1) && (secnd != -1) && (firs+4) < secnd) {
						String clstr = groupKey.substring(firs+4, secnd);
						classid = Integer.valueOf(clstr);
					}
				}
			} else {
				classid = 0;
			}
		} catch (RuntimeException e) {

			e.printStackTrace();
		}
		return classid;
	}
	
	public boolean compileDepartGroupType(String key) {
		// [0-9]*-d-[0-9]*-u
		if (!TextHelper.isEmpty(key)) {
			Pattern pattern = Pattern
					.compile("^\\d+-d-\\d+-u");
			Matcher matcher = pattern.matcher(key);
			// find() with a leading ^ matches only a prefix, so trailing text after "-u" is
			// accepted. A match also resets classid and classType to 0 as a side effect.
			if (matcher.find()) {
				
				classid = 0;
				classType = 0;
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}
	
	public boolean compileClassGroupType(String key) {
//		[0-9]*-c-[0-9]*-s
		if (!TextHelper.isEmpty(key)) {
			Pattern pattern = Pattern
					.compile("^\\d+-c-\\d+-s");
			Matcher matcher = pattern.matcher(key);
			// Besides matching, a successful check resets classType to 0, which getClassid relies
			// on for plain class groups.
			if (matcher.find()) {
				classType = 0;
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
		
	}

	public boolean compileClassSubGroupType(String key) {
		// [1-3]-mt-[0-9]*-c-[0-9]*-s
		boolean flag = false;
		if (!TextHelper.isEmpty(key)) {
			Pattern pattern = Pattern
					.compile("^[1-3]-mt-\\d+-c-\\d+-s");
			Matcher matcher = pattern.matcher(key);
			if (matcher.find()) {
				flag = true;
			}
		}
		return flag;
	}

    /**
     * 获取班级小组类型，未解析时从groupKey中解析
     * @return
     */
    public int getClassType() {
        // The group key is parsed once, the first time the class id has not been read yet.
        if (classid == -1){
            getClassid();
        }
		return classType;
	}

	/**
	 * The cached text is built only for category 2; other categories cache an empty string. Types
	 * 1, 3 and 65 prefix the friend's user comment to a localized phrase, type 4 stays empty, and
	 * every other type copies content.
	 */
	public String getSystemMsgContent() {
		if(sysMsgContent != null)
		{
			return sysMsgContent;
		} else {
			StringBuffer content = new StringBuffer();
			if (category == 2) {
				switch (msgType) {
				case 1:
					content.append(ChatCallOtherModel.OrganizationEntry.getUserComment(getFriendId()));
					content.append(ApplicationVariable.INSTANCE.applicationContext.getResources().getString(
							R.string.pass_to_add_friend));
					break;
				case 3:
					content.append(ChatCallOtherModel.OrganizationEntry.getUserComment(getFriendId()));
					content.append(ApplicationVariable.INSTANCE.applicationContext.getResources().getString(
							R.string.rejected_to_add_friend));
					break;
				case 4:
					break;
				case 65:
					content.append(ChatCallOtherModel.OrganizationEntry.getUserComment(getFriendId()));
					content.append(ApplicationVariable.INSTANCE.applicationContext.getResources().getString(
							R.string.request_to_add_you_as_a_friend));
					break;
				case 10002:
				case 10003:
				case 10004:
				case 10005:
				case 10006:
				case 10007:
				case 10008:
				case 10009:
					content.append(this.content);
					break;
				default:
					content.append(this.content);
					break;
				}
			}
			sysMsgContent = content.toString();
			return sysMsgContent;
		}
	}

	@Override
	public String getGenerateId() {
		return generateId;
	}

	public void setGenerateId(String generateId) {
		this.generateId = generateId;
	}
	
	/**
	 * 是否为系统消息
	 * @return 是否为系统消息
	 */
	public boolean isSystemMsg() {
		return (category == 2);
	}

	@Override
	public int getDuration() {
		// Works on a local copy so a non-positive field can be replaced by the file reading. Note
		// that the over-1000 check looks at the field: for example, a stored 2500 becomes
		// ceil(2.5) = 3 seconds.
		int duration = this.duration; 
		if(duration <= 0) {
			duration = getDurationFromFile();
		}
		
		if(this.duration > 1000) {
			// 超过1000时按毫秒换算成秒
			duration = (int)Math.ceil(this.duration / 1000F);
		} 
		
		// Negative markers such as -1 or -2 from the file reading are reported as 0. A
		// non-positive field is read again from the file on each call.
		if (duration <= 0) {
			duration = 0;
		}
		return duration;
	}

	private int getDurationFromFile() {
        /*
        * 当无法从数据库中获取语音时长时 尝试从本地文件读取
        * */
	    if (this.duration <= 0) {
            String filePathName;
            try {
                filePathName = getAudioFileName();

            File file = new File(filePathName);
            if (file == null || !file.exists()) {
                this.duration = -2;
                Log.e("CHAT", "getDurationFromFile AudioFileNotFoundException");
                return this.duration;
            }

            this.duration = AudioPlayer.getAudioDuration(filePathName);
            if (this.duration == -1) {
                Log.e("CHAT", "getDurationFromFile AudioFileNotFoundException");
                return this.duration;
            }
            this.duration = (int)Math.ceil(this.duration / 1000F);

            if (this.duration > 120) {
                this.duration = 120;
            }
            } catch (IOException e) {
                Log.e("CHAT", "getDurationFromFile IOException");
                e.printStackTrace();
            } catch (RuntimeException e) {
                Log.e("CHAT", "getDurationFromFile RuntimeException");
                e.printStackTrace();
            }
        }
	    
        return this.duration;
	}
	
	@Override
	public int getExtraflag() {
		return extraflag;
	}

	@Override
	public void setExtraflag(int extraflag) {
		this.extraflag = extraflag;
	}

	public long getMsgid() {
		return msgid;
	}

	public void setMsgid(long msgid) {
		this.msgid = msgid;
	}
	public void setFileName(String FileName) {
		this.FileName = FileName;
	}

	public void setFileSize(long FileSize) {
		this.FileSize = FileSize;
	}

	/**
	 * 获取文件名
	 * @return
	 */
	public String getFileName() {
		return FileName;	
	}

	/**
	 * 获取文件大小
	 * @return
	 */
	@Override
	public long getFileSize() {
		return FileSize;
	}

	public long getMultptid() {
		return multptid;
	}

	public void setMultptid(long multptid) {
		this.multptid = multptid;
	}

	public int getAcktype() {
		return acktype;
	}

	public void setAcktype(int acktype) {
		this.acktype = acktype;
	}

	@Override
	public void setProgress(long current, long total) {
		// The first known total is adopted as the size, so a later, different total is ignored.
		if (FileSize == 0) {
			FileSize = total;
		}
		
		if (FileSize > 0) {
			// For example, 512 of 1024 bytes formats to "50%". Audio is held at 99% so it never
			// shows complete from progress alone.
			float p = (float)(current * 100) / FileSize;
			if(p >= 99 && getType() == MSG_AUDIO) {
				p = 99;
			}
			mProgressString = new DecimalFormat("#").format(p) + "%";
		}
		
	}
	
	@Override
	public String getProgress() {
		return mProgressString;
	}

	@Override
	public int getGroupType() {
		return groupType;
	}
	
	public boolean isNormalGroup() {
		boolean isNormalGroup = true;
		// True when either the contact type or the group type says normal group; getContact()
		// always builds a contact when none is set. The two methods below follow the same rule
		// with types 4 and 2.
		if ((getContact() == null || getContact().getType() != 1) && getGroupType() != ChatGroup.getNormalGroupType()) {
			isNormalGroup = false;
		}
		return isNormalGroup;
	}

	public boolean isDiscusstionGroup() {
		boolean isDiscusstionGroup = true;
		if ((getContact() == null || getContact().getType() != 4) && getGroupType() != ChatGroup.getDiscussionGroupType()) {
			isDiscusstionGroup = false;
		}
		return isDiscusstionGroup;
	}

	public boolean isDepartmentGroup() {
		boolean isDepartmentGroup = true;
		if ((getContact() == null || getContact().getType() != 2) && getGroupType() != ChatGroup.getDepartGroupType()) {
			isDepartmentGroup = false;
		}
		return isDepartmentGroup;
	}

	public boolean isExistInDb(){
		// getDao() returns null in this class, so this answers false unless an override supplies a
		// DAO. The lookup goes by server msgid when one is set, and by generateId otherwise.
		BaseMessageDao dao = getDao();
		if(dao == null)
			return false;

        if(msgid != 0) {
    		return dao.isExist(msgid);
        } else {
            return dao.isExist(generateId);
        }
	}

	public boolean saveToDb(int operation){
		boolean isSucc = false;
		BaseMessageDao dao = getDao();
		if(dao == null)
			return isSucc;

		// The present notification is sent before the write and regardless of whether the write
		// succeeds.
		if(getAppid() == Configuration.TASKAPPID  && getCode().equals(Configuration.PRESEND_CODE))
		{
			// 通知赠送事件
			ChatCallOtherModel.BackpackEntry.notifyNewPresentMessage(content);
		}
		if(operation == OP_INSERT){
			// A message without a server id gets a local msgid before insert so it can be keyed
			// and sorted.
			if(msgid == 0) {
				msgid = IMSGlobalVariable.getInstance().createLocalMsgid();
				Log.d("sendmessage trace", "create local msgid:"+msgid+",generateid:"+generateId);
			}
			isSucc = dao.insertMessage(this);
            if(!isSucc) {
                Log.d("debug", "insert fail:" + getData());
                return false;
            }
		}else{
			isSucc = dao.updateMessage(this);
            if(!isSucc) {
                Log.d("debug", "update fail:" + getData());
                return false;
            }
		}

		// The recent-contact entry is refreshed only after a successful write.
		updateRecentContactItem();
		return true;
	}

	private void updateRecentContactItem(){
		//最近联系人处理
		RecentContactItem.MessageType contactType= RecentContactItem.MessageType.value2Type(category);
		if (contactType != null) {
			long curUid = ApplicationVariable.INSTANCE.getOapUid();
			RecentContactItem item = RecentContactItem.getSpecificItem(contactType);
			// Seconds are converted to milliseconds for the recent-contact timestamp.
			item.setLastContactTime(time * 1000L);
			if(category == 3) {
				item.setLastMsgContent(data);
			} else {
				// Untid groups and empty content show the raw data text instead of content.
				if(TextUtils.isEmpty(content) || groupType == ChatGroup.getUntidGroupType()) {
					item.setLastMsgContent(data);
				} else {
					item.setLastMsgContent(content);
				}
			}
			item.setLastMsgState(RecentContactItem.MessageState.value2State(this.extraflag));
			item.setLastMsgId(generateId);
			item.setLastMsgContentType(msgType);
			item.setLastMsgServerId(msgid);

			item.setduration(duration);
			boolean shouldSetRead;
			// The multiple id is -8 for messages the current user sent and -7 for ACKPRIVMSGTYPE
			// messages; otherwise it is multptid. The casts for GROUP and APP assume
			// getSpecificItem returned those item types.
			switch (contactType) {
				case SYSTEM:
					shouldSetRead = true;
					item.setId("0");
					item.setMultipleId(multptid);
					break;
				case GROUP:
					if(curUid == fromUid) {
						shouldSetRead = false;
						item.setMultipleId(-8);
					} else {
						shouldSetRead = true;
						if (acktype == ACKPRIVMSGTYPE) {//此处表示不想在最近联系人里面显示某些消息
							item.setMultipleId(-7);
						} else {
							item.setMultipleId(multptid);
						}
					}
					int subType = getGroupType();
					// A group message whose subtype is invalid returns before updateList, so the
					// list is left unchanged.
					if(GroupContactItem.GroupSubtype.isValueValid(subType)) {
						item.setId(groupKey);
						((GroupContactItem)item).setSubtype(subType);
					} else {
						//如果群消息中群的类型不存在，可以认为是垃圾数据，此时不显示
						return;
					}
					break;
				case PERSON:
					if(curUid == fromUid) {
						shouldSetRead = false;
						item.setId(String.valueOf(toUid));
						item.setMultipleId(-8);
					} else if(curUid == toUid) {
						shouldSetRead = true;
						item.setId(String.valueOf(fromUid));
						item.setMultipleId(multptid);
					} else {
						return;
					}
					break;
				case APP:
					shouldSetRead = true;
					item.setId(String.valueOf(getAppid()));
					((AppContactItem)item).setCode(getCode());
					item.setMultipleId(multptid);
					break;
				default:
					return;
			}
			// shouldSetRead is true for incoming messages and false for the user's own; 50 is
			// passed through unchanged.
			RecentContactRecords.INSTANCE.updateList(item, shouldSetRead, 50);
		}
	}

	public static ImsMessage createMessageByContact(Contact contact ) {
		ImsMessage imsMessage;
		// Contact type 0 makes a UserMessage with category 0, types 1 to 4 make a GroupMessage
		// with category 1, and any other type returns null.
		switch (contact.getType()) {
		case 0:
			imsMessage = new UserMessage();
			imsMessage.category = 0;
			imsMessage.setToUid(contact.getFid());
			break;
		case 1:
		case 2:
		case 3:
		case 4:
			imsMessage = new GroupMessage();
			imsMessage.category = 1;
			imsMessage.setGroupKey(contact.getGroupKey());
			imsMessage.setGroupType(contact.getChatGroupType());
			break;
		default:
			return null;
		}
		imsMessage.mContact = contact;
		imsMessage.setMultptid(IMSGlobalVariable.getInstance().loacl_multi_id);
		// Uses the computed server time, not the device clock, plus the next write sequence. The
		// message is stamped as read, local and sent by the current user.
		imsMessage.setTime( IMSGlobalVariable.getInstance().computeServertime() );
		imsMessage.setMsgclassify(contact.getType());
		imsMessage.setIsRead(1);

		imsMessage.setContact(contact);
		imsMessage.setFromUid(ApplicationVariable.INSTANCE.getOapUid());
		imsMessage.setWseq(SynWseq.getWseq());
		imsMessage.isLocalMessage= true;
		// The generated id depends on the category, so it must be created after the switch has set
		// it.
		String generateId = CommUtil.generate(imsMessage.category);

		imsMessage.setGenerateId(generateId);
		return imsMessage;
	}

	@Override
	public String getPrimaryKeyValue() {
		// Pairs with getPrimaryKey(), which names the "generateid" column.
		return generateId;
	}

	@Override
	public ContentValues convertToContentValues() {
		return null;
	}
	public void setWseq(int wseq) {
		this.wseq = wseq;
	}

	public int getWseq() {
		return wseq;
	}

	@Override
	public void parseFromCursor(Cursor cursor) {
	}
	/**
	 * The base returns null, which makes isExistInDb and saveToDb no-ops that return false.
	 */
	public BaseMessageDao getDao() {
		return null;
	}

    //image_tag为fid的拆分标志，生成图文消息处理
    public String getImageGenerateId(int fid) {
        // For example, generateId "999" with fid 888 gives "999_img888".
        StringBuilder str = new StringBuilder();
        str.append(generateId).append(IMAGE_TAG).append(fid);
        return str.toString();
    }

    //根据msgId判断消息类型，图文消息 or 普通消息
    public static boolean isImageGenerateId(String msgId) {
        // Uses > 0, so an id that starts with "_img" does not count.
        return msgId.indexOf(IMAGE_TAG) > 0;
    }

    //生成图文消息通过生成图文消息时分隔出来的，获取原生消息。（eg.原生消息为1：999_img888<>999,通过为<>分割获取原生消息id 999）
    public static String getTransOriMessageId(String imggenerateId) {
        // Only the second segment after splitting on "<>" is returned; "a<>b<>c" gives "b". An id
        // without "<>" gives null.
        if (imggenerateId.indexOf(TRANS_CONNECT) > -1) {
            String[] ids = imggenerateId.split(TRANS_CONNECT);
            if (ids.length > 1) {
                return ids[1];
            }
        }
        return null;
    }

    public void checkExtraflag(boolean needUpdateContact) {
        // Re-analyses first so that msgType, url and filePath are current before they are checked.
        analyMessage();

        UploadDownloadManager uploadDownloadManager;
        switch (extraflag) {
            case DOWNLOADING:
                switch (msgType) {
                    case MSG_AUDIO:
                        uploadDownloadManager = AudioDownloadManager.getInstance();
                        break;
                    case MSG_FILE:
                        uploadDownloadManager = FileDownloadManager.getInstance();
                        break;
                    default:
                        return;
                }
				// A download is marked failed only when a url exists and the matching manager no
				// longer tracks it. Only the in-memory flag changes; nothing is saved here.
				if (!TextUtils.isEmpty(url) && !uploadDownloadManager.contains(url)) {
                    extraflag = DOWNLOAD_FAIL;
                    if (needUpdateContact) {
                        updateRecentContactItem();
                    }
                }
                break;
            case UPLOADING:
                switch (msgType) {
                    // Type 0 uploads go to the image upload manager. Other types leave the flag
                    // unchanged.
                    case 0:
                        uploadDownloadManager = ImageUploadManager.getInstance();
                        break;
                    case MSG_AUDIO:
                        uploadDownloadManager = AudioUploadManager.getInstance();
                        break;
					case MSG_FILE:
						uploadDownloadManager = FileUploadManager.getInstance();
						break;
					default:
						return;
				}
				// Upload managers are keyed by the local file path, not the url.
				if (!TextUtils.isEmpty(filePath) && !uploadDownloadManager.contains(filePath)) {
					extraflag = UPLOAD_FAIL;
					if (needUpdateContact) {
						updateRecentContactItem();
					}
				}
                break;
            case SENDING:
				// A sending message counts as failed only if it is in neither the ACK manager nor
				// the message pool.
				if (!MessageACKManager.getInstance().contains(generateId)
						&& !IMSUtils.isExitMessagePoolById(generateId)){
                    extraflag = SEND_FAIL;
                    if (needUpdateContact) {
                        updateRecentContactItem();
                    }
                }
                break;
            default:
				break;
        }
    }

	@Override
	public int compareTo(ImsMessage another) {
		// Orders by msgid alone, so two messages with the same msgid compare as equal even if
		// their generateIds differ.
		if(this.msgid > another.msgid) {
			return 1;
		} else if(this.msgid == another.msgid) {
			return 0;
		} else {
			return -1;
		}
	}

    public static String getStateDesc(int state) {
		// Any negative state maps to entry 5, and a state past the end gives "unknow state".
		if (state < 0) {
			return MESSAGE_STATE[5];
		} else if (state >= MESSAGE_STATE.length) {
			return "unknow state";
		} else {
			return MESSAGE_STATE[state];
		}
    }
    
    public String getTitle() {
   		return title;
   	}
   	
   	public void setTitle(String title) {
   		this.title = title; 
   	}

	public int getTextType() {
		return textType;
	}

	public void setTextType(int textType) {
		this.textType = textType;
	}

	public int getmFlowerDataPoint() {
		return mFlowerDataPoint;
	}

	public void setmFlowerDataPoint(int mFlowerDataPoint) {
		this.mFlowerDataPoint = mFlowerDataPoint;
	}

	public int getmFlowerDataExp() {
		return mFlowerDataExp;
	}

	public void setmFlowerDataExp(int mFlowerDataExp) {
		this.mFlowerDataExp = mFlowerDataExp;
	}

	public int getmFlowerDataType() {
		return mFlowerDataType;
	}

	public void setmFlowerDataType(int mFlowerDataType) {
		this.mFlowerDataType = mFlowerDataType;
	}

	public long getmFlowerDataUid() {
		return mFlowerDataUid;
	}

	public void setmFlowerDataUid(long mFlowerDataUid) {
		this.mFlowerDataUid = mFlowerDataUid;
	}
	
	public void setErpInfo(ErpInfo info) {
		// A null info is ignored. Otherwise content becomes the packed JSON and data becomes the
		// ERP content.
		if (info != null) {
			erpInfo = info;
			content = erpInfo.packToJson();
			data = erpInfo.content;
		}
	}
	
	/**
	 * 判断是否为接收到的amr格式语音文件
	 * @return 是否为接收到的amr语音
	 */
	public boolean isReceivedAudioFile() {
		String fileName = getFileName();
		// Requires a received file of type .amr that finished downloading. A match also stores the
		// file's path in filePath as a side effect.
		if(getType() == MSG_FILE && fileName.endsWith(".amr")
				&& getFromUid() != ApplicationVariable.INSTANCE.getOapUid()
				&& getExtraflag() == DOWNLOAD_SUCCESS) {
			try {
				File audioFile = FileHelper.getDefaultDownloadFile(fileName, getData());
				if(audioFile != null && audioFile.exists()) {
					setFilePath(audioFile.getAbsolutePath());
					return true;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return false;
	}
	
	/**
	 * 改变gif图片的播放状态
	 * @param isPlay true:播放，false:暂停
	 */
	public void changeGifState(boolean isPlay) {
		if (dataList == null || dataList.size() == 0) {
			return;
    	}
    	
    	// Only ImageMessage entries that have a gif player are affected. Starting a player also
    	// marks its key as in use in the gif cache.
    	for (Object o : dataList) {
			if (o instanceof ImageMessage) {
				GifPlayer player = ((ImageMessage) o).gifPlayer;
				if (player != null) {
					if (isPlay) {
						player.start();
						GifCacheManager.INSTANCE.setInuse(((ImageMessage) o).gifPlayer.getKey());
					} else {
						player.stop();
					}
				}
			}
		}
	}

	@Override
	public String getPrimaryKey() {
		return "generateid";
	}

	@Override
	public ContentValues getUpdateContentValues() {
		return null;
	}

	/**
	 * 设置时间字符串
	 * @param time 比较的时间
	 */
	public long setTimeStringByOtherTime(long time) {
		long comparedTime = time;
		// Both times are in seconds. With a reference of 1000, time 1200 (200 ≥ 180) gets a label
		// and returns 1200; a following 1300 (100 < 180) gets "" and returns 1200 again. Callers
		// pass the returned value on to the next message.
		if (this.time - comparedTime >= COMBINED_TIME) {
			timeString = TimeUtils.parseDate(new Date(this.time * 1000L), 1);
			comparedTime = this.time;
		} else {
			timeString = "";
		}
		
		return comparedTime;
	}

	/**
	 * 设置语音时长
	 * @param duration 语音时长
	 */
	public void setDuration(int duration) {
		this.duration = duration;
	}
}
