/*
 * Builds in-memory tables of smiley definitions (normal, emoji, cat and entries with no drawable)
 * from the parallel arrays in SmileyValueArray. It converts text between three forms: raw Unicode
 * emoji, delimiter-wrapped codes holding a numeric id or a tip, and SmileyImageSpan images in text
 * views and edit boxes. Lookups go through smileyMap (id to Smiley), mTipIdMaps (tip to id) and
 * mUnicodeSmileyMap (code point to Smiley), all filled once by the constructor. For display,
 * seekEmoji first turns code points into codes, filterNoResourceSmiley turns codes without a
 * drawable back into bracketed text, and the remaining codes get image spans. getEmojiToSend goes
 * the other way, from emoji codes back to UTF-8 characters.
 */
package com.common.smiley;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.common.ApplicationVariable;
import com.common.CommonUtils;
import com.common.db.CommonDaoFactory;
import com.nd.android.u.allcommon.R;
import com.nd.android.u.utils.CommUtil;
import com.nd.android.u.utils.DisplayUtil;
import com.nd.android.u.utils.Log;
import com.nd.android.u.utils.RegexUtils;
import com.nd.android.u.utils.TextHelper;
import com.nd.android.u.widget.SmileyImageSpan;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The lint check is silenced because the maps below are keyed by boxed Integer instead of using
 * SparseArray.
 */
@SuppressLint("UseSparseArrays")
public class Smileyhelper {
    public static final int          COLUMNS_CAT = 4;
    public static final int          SIZE_CAT = 8;
    public static final int          COLUMNS_OTHER = 7;
    public static final int          SIZE_OTHER = 21;
    /**
     * Type selectors accepted by getSmileyList; any other value makes it return null.
     */
    public static final int          HISTORY = 0;            // 最近使用的表情
    public static final int          NORMAL = 1;             // 兔头
    public static final int          EMOJI = 2;              // emoji
	public static final int          CAT = 3;                // 表情
	/**
	 * replaceDelSmiley writes this id into every entry whose name is "smiley_del".
	 */
	public static final int          DEL_ID = 993;           // 删除键 id

    /**
     * Returned by getIdByUnicode when a code point has no emoji entry, and by checkEmoji for
     * SP_VALUE and SP_VALUE1. It differs from NO_RESOURCE, so seekEmoji and seekEmojiArray still
     * treat such code points as smileys.
     */
    public static final int          UNKOWN_ID = 2157;       // 错误的ID
	/**
	 * The only checkEmoji result that seekEmoji and seekEmojiArray treat as plain text.
	 */
	private static final int          NO_RESOURCE = -1;       // 没有资源的
    /**
     * Negative, so getSmiley rejects it and returns null without touching the map.
     */
    private static final int          NOT_FOUND = -2;         // 没有找到的

    /**
     * Set in the constructor to the CAT_ID length; isCatID uses it to index the last cat id.
     */
    private int                       mCatSize = 0;

    private int                       mEmojiSize = 0;
	private final int                 SP_VALUE = 169;
	private final int                 SP_VALUE1 = 174;
	/**
	 * Inclusive code point range that checkEmoji passes straight to getIdByUnicode, without
	 * consulting EMOJI_VALUES.
	 */
	private final int[]               EMOJI_INTERZONE = {126980, 128709};
	/**
	 * Must stay sorted ascending: checkEmoji rejects anything below the first or above the last
	 * element before it scans for an exact match.
	 */
	private int[]                     EMOJI_VALUES = {9728, 9748, 9749, 9757, 9786, 9824, 9889, 9917, 9918, 9962, 9971, 9973, 9992, 9994, 9995, 9996, 10060, 10068, 10069, 11088, 11093};
	
	private static final String       TAG = "debug";

    /**
     * Filled in the order cat, emoji, normal, no-resource. When ids or tips repeat, the later
     * entry overwrites the earlier one in smileyMap and mTipIdMaps.
     */
    private List<Smiley>              mSmileyAllList = new ArrayList<Smiley>();              // 所有表情，obj_id+res_id+tip
	
	private List<Smiley> mNormalList = new ArrayList<Smiley>();                // 普通的表情  obj_id+res_id+tip
	private List<Smiley> mCatList = new ArrayList<Smiley>();                   // cat表情  obj_id+res_id+遮盖图名tip
	private List<Smiley> mEmojiList = new ArrayList<Smiley>();                 // emoji的表情  obj_id+res_id+unicode+tip
	
	private List<Smiley> mNoResourceSmiley = new ArrayList<Smiley>();          // 没有表情资源的id，obj_id+res_id+tip      

	
	/**
	 * Loaded lazily from the history DAO by initHistorySmiley. That call replaces the whole list,
	 * so it may also become null.
	 */
	private List<Smiley> mHistoryList = new ArrayList<Smiley>();               // 最近使用的表情 obj_di+res_id+tip 或者obj-id=-1用
	/**
	 * Filled by initSmileyMap; for a repeated tip the last entry in mSmileyAllList wins.
	 */
	private HashMap<String, Integer> mTipIdMaps = new HashMap<String, Integer>();
	/**
	 * Filled only from the emoji arrays, so getIdByUnicode never resolves a normal or cat smiley.
	 */
	private HashMap<Integer,Smiley> mUnicodeSmileyMap = new HashMap<Integer, Smiley>();

    /**
     * One emoji found by seekEmojiArray. start and end are char offsets into the full edit text,
     * with end exclusive, and local_smiley_id is the checkEmoji result.
     */
    public class EMOJI {
        public int       start;
        public int       end;
        public int       local_smiley_id;

        public EMOJI(int start, int end, int smiley_id) {
            this.start = start;
            this.end = end;
            this.local_smiley_id = smiley_id;
        }
    }
	
	/**
	 * Each category reads its SmileyValueArray arrays by the same index, so arrays in one category
	 * must be equal in length or the loop throws. The no-resource tips come from a string array
	 * resource read through ApplicationVariable's context, so that context must be set before the
	 * first construction.
	 */
	public Smileyhelper() {
		int count = SmileyValueArray.NORMAL_ID.length;
		Smiley smileyObj;
		
		// 普通表情资源
		for (int i = 0; i < count; i++) {
			smileyObj = new Smiley();
			smileyObj.id = SmileyValueArray.NORMAL_ID[i];
			smileyObj.name = SmileyValueArray.NORMAL_NAME[i];
			smileyObj.tip = SmileyValueArray.NORMAL_TIP[i];
			
			mNormalList.add(smileyObj);
		}
		
		// emoji
        mEmojiSize = SmileyValueArray.EMOJI_ID.length;
		for (int i = 0; i < mEmojiSize; i++) {
			smileyObj = new Smiley();
			smileyObj.id = SmileyValueArray.EMOJI_ID[i];
			smileyObj.name = SmileyValueArray.EMOJI_NAME[i];
			smileyObj.tip = SmileyValueArray.EMOJI_TIP[i];
			smileyObj.unicode = SmileyValueArray.EMOJI_UNICODE[i];
			smileyObj.utf8Code = SmileyValueArray.EMOJI_HEX[i];
			
			mEmojiList.add(smileyObj);
			mUnicodeSmileyMap.put(smileyObj.unicode, smileyObj);
		}
		
		// cat
        mCatSize = SmileyValueArray.CAT_ID.length;
		for (int i = 0; i < mCatSize; i++) {
			smileyObj = new Smiley();
			smileyObj.id = SmileyValueArray.CAT_ID[i];
			smileyObj.name = SmileyValueArray.CAT_NAME[i];
			smileyObj.tip = SmileyValueArray.CAT_TIP[i];
			smileyObj.gifName = SmileyValueArray.CAT_GIF_NAME[i];
			
			mCatList.add(smileyObj);
		}
		// 没有资源表情
		String[] noResourceTips = ApplicationVariable.INSTANCE.applicationContext.getResources().getStringArray(R.array.no_resource_smiley_tip);
		count = SmileyValueArray.NO_RESOURCE_ID.length;
		for (int i = 0; i < count; i++) {
			smileyObj = new Smiley();
			smileyObj.id = SmileyValueArray.NO_RESOURCE_ID[i];
			smileyObj.name = SmileyValueArray.NO_RESOURCE_NAME[i];
			smileyObj.tip = noResourceTips[i];
			mNoResourceSmiley.add(smileyObj);
		}
		// 合到一个表
		mSmileyAllList.addAll(mCatList);
		mSmileyAllList.addAll(mEmojiList);
		mSmileyAllList.addAll(mNormalList);
		mSmileyAllList.addAll(mNoResourceSmiley);
		
		// The order matters: initSmileyMap needs the merged list, and initMap puts the same
		// entries into smileyMap a second time.
		smileyMap = initSmileyMap();
		//store to hashmap
        initMap();
	    // 替换id，全局定义的DEL_ID。避免重复
        replaceDelSmiley();
	}

	private static Smileyhelper instance;
	
	/**
	 * The first call builds every table. Later calls return the same object until clearInstance
	 * resets the shared field.
	 */
	public static Smileyhelper getInstance() {
		if (instance == null) {
			instance = new Smileyhelper();
		}
		return instance;
	}
	
	/**
	 * Clears the static field, so the next getInstance rebuilds all tables from the arrays and
	 * resources.
	 */
	public void clearInstance() {
		instance = null;
	}
	
	private void initHistorySmiley() {
		mHistoryList = CommonDaoFactory.getInstance().getSmileyHistoryDao().getSmileyList();
	}
	private void replaceDelSmiley(){
		if(mSmileyAllList != null) {
			for(Smiley smiley : mSmileyAllList) {
	    		if(smiley.name.equals("smiley_del")){
	    			smiley.id = DEL_ID;
	    		}
	    	}
		}
		
	}
	private void initMap() {
		//store to hashmap
		for (Smiley smiley : mSmileyAllList) {
			smileyMap.put(smiley.id, smiley);
		}
	}
	
	/**
	 * Negative ids, including NOT_FOUND and NO_RESOURCE, return null without a map lookup.
	 */
	public Smiley getSmiley(int smileyId) {
		if (smileyId < 0 || smileyMap == null || !smileyMap.containsKey(smileyId))
			return null;
		
		return smileyMap.get(smileyId);
	}
	
	/**
	 * A name with no drawable clears the image. If decoding fails, the ImageView keeps whatever it
	 * showed before.
	 */
	public void setSmiley(Context context, ImageView imgView, String name) {
		int resId = getSmileyRid(context, name);
		
		if (resId == 0) {
			// 显示缺省图
			imgView.setImageBitmap(null);
		}
		else {
			Bitmap bm = BitmapFactory.decodeResource(context.getResources(), resId);
			
			if (bm != null)
			imgView.setImageBitmap(bm);
		}
	}
	/**
	 * getIdentifier returns 0 when no drawable has that name, and every caller here treats 0 as
	 * "missing".
	 */
	public int getSmileyRid(Context context,String name) {
        ApplicationInfo app = context.getApplicationInfo();
        return context.getResources().getIdentifier(name, "drawable", app.packageName);

	}
	
	/**
	 * Unknown ids, and names with no drawable, both yield 0.
	 */
	public int getSmileyResidById(int id) {
		Smiley smiley = getSmiley(id);
		if(smiley != null) {
            String pakcageName = ApplicationVariable.INSTANCE.applicationContext.getPackageName();
            return ApplicationVariable.INSTANCE.applicationContext.getResources().getIdentifier(smiley.name, "drawable", pakcageName);
		}
		return 0;
	}
	
	/**
	 * Same lookup as getSmileyResidById, but it uses the gifName field, which the constructor only
	 * sets for cat entries.
	 */
	public int getSmileyGifResidById(int id) {
		Smiley smiley = getSmiley(id);
		if(smiley != null) {
            String packageName = ApplicationVariable.INSTANCE.applicationContext.getPackageName();
            return ApplicationVariable.INSTANCE.applicationContext.getResources().getIdentifier(smiley.gifName, "drawable", packageName);
		}
		return 0;
	}
	
	public SpannableString getHtml(String content) {
        SpannableString spanned = new SpannableString(content);
        return getHtml(spanned, content, false);
	}
	
	/**
	 * spanned must hold the same text as content, because match offsets from content are applied
	 * to it. Each WEB_URL match is normalized by CommUtil.makeUrl and wrapped in a MyUrlSpan. Only
	 * the non-local branch clamps the span end to the spanned length.
	 */
	public SpannableString getHtml(SpannableString spanned, String content, boolean isLocalUrl) {
        if (!TextHelper.isEmpty(content)) {
            Matcher urlMatcher = RegexUtils.WEB_URL.matcher(content);
            int maxEnd = spanned.length();
            while (urlMatcher.find()) {
                int start = urlMatcher.start();
                int end = urlMatcher.end();
                String url = CommUtil.makeUrl(urlMatcher.group());
                if (!isLocalUrl) {
                    spanned.setSpan(new MyUrlSpan(url), start, Math.min(end, maxEnd), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                else {
                    // The session id is appended as a query parameter, joined with "&" when the
                    // URL already has a "?" and with "?" otherwise. For example, "x/a?b=1" becomes
                    // "x/a?b=1&sid=" plus the sid.
                    if (url.contains("?")) {
                        spanned.setSpan(new MyUrlSpan(url + "&sid=" + ApplicationVariable.INSTANCE.getSid()), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    else {
                        spanned.setSpan(new MyUrlSpan(url + "?sid=" + ApplicationVariable.INSTANCE.getSid()), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }
        }
        return spanned;
	}
	
	/**
	 * Returns the matched text as it stands, without the makeUrl normalization that getHtml
	 * applies.
	 */
	public List<String> getUrls(String content) {
		List<String> urlList = new ArrayList<String>();
		Matcher urlMatcher = RegexUtils.WEB_URL.matcher(content);
		
		while (urlMatcher.find()) {
			urlList.add(urlMatcher.group());
		}
		
		return urlList;
	}

	private Map<Integer, Smiley> smileyMap;

	/**
	 * Skips an empty or null list and returns an empty map. As a side effect it also fills
	 * mTipIdMaps, which the constructor relies on.
	 */
	public Map<Integer, Smiley> initSmileyMap(){
		Map<Integer, Smiley> smileyMap = new HashMap<Integer, Smiley>();	
		if(mSmileyAllList != null && mSmileyAllList.size() != 0) {
			for (Smiley smiley : mSmileyAllList) {
				smileyMap.put(smiley.id, smiley);
				mTipIdMaps.put(smiley.tip, smiley.id);
			}
		}
		
		return smileyMap;
	}
	
	public Map<Integer,Smiley> getSmileyMap(){
			return smileyMap;
	}
	
	public void refreshHistorySmiley() {
		initHistorySmiley();
	}
	/**
	 * The returned lists are the helper's own fields, not copies, so callers that mutate them
	 * change what later calls see.
	 */
	public List<Smiley> getSmileyList(int type){
		
		List<Smiley> smileyList = null;
		
		switch (type) {
		case HISTORY:
			// An empty history triggers a reload from the DAO on every call until the DAO returns
			// entries.
			if (mHistoryList == null || mHistoryList.size() == 0){
				initHistorySmiley();
			}
			smileyList = mHistoryList;
			break;
		case NORMAL:
			smileyList = mNormalList;
			break;
		case EMOJI:
			smileyList = mEmojiList;
			break;
		case CAT:
			smileyList = mCatList;
			break;
		default: 
			break;
		}
		return smileyList;
	}
	
	public boolean isContainSimleyId(int smileyId){
		return smileyMap.containsKey(smileyId);
	}
	
	
	/**
	 * Returns UNKOWN_ID rather than a negative value on a miss, so getSmiley can still look the
	 * result up.
	 */
	public int getIdByUnicode(int unicode){
		int id = UNKOWN_ID;
		if(mUnicodeSmileyMap.containsKey(unicode)){
			Smiley smiley = mUnicodeSmileyMap.get(unicode);
			id = smiley.id;
		}
		
		return id;
	}
    /**
     * Treats cat ids as the inclusive range from the first to the last CAT_ID, so the array must
     * be ascending. Any id inside that range counts, even if it is not listed.
     */
    public boolean isCatID(int id) {
        return id >= SmileyValueArray.CAT_ID[0] && id <= SmileyValueArray.CAT_ID[mCatSize - 1];
    }
	public boolean isEmoji(int id){
        // Same range test as isCatID, over EMOJI_ID.
        return (id >= SmileyValueArray.EMOJI_ID[0] && id <= SmileyValueArray.EMOJI_ID[mEmojiSize - 1]);
	}
	/**
	 * On a map miss it scans mSmileyAllList for a non-empty tip equal to the argument before
	 * giving up with NOT_FOUND.
	 */
	public int getSmileyIdByTip(String tip){
		if(!mTipIdMaps.containsKey(tip)){
			Log.d(TAG, "can't find [+" + tip + "]"); //容错处理
			for(Smiley smiley: mSmileyAllList){
				if(!TextUtils.isEmpty(smiley.tip) && smiley.tip.equals(tip)){
					return smiley.id;
				}
			}
			return NOT_FOUND;  // not validate smiley id
		}
		return mTipIdMaps.get(tip);
	}
	/**
	 * Walks content by code point, so a surrogate pair is handled as one unit. Each code point
	 * that checkEmoji does not map to NO_RESOURCE becomes start+id+end under TYPE_CHAT. Under
	 * other rules it becomes start+tip+end when the id has a Smiley, and start+id+end otherwise.
	 * All other characters are copied unchanged.
	 */
	public String seekEmoji(String content,int smileyRule) {
		String result="";
		char[] ach=content.toCharArray();
		int n=ach.length;
		int count=0;
		int[] acp=new int[Character.codePointCount(ach, 0, n)];
		
		String start = Smiley.getStartString(smileyRule);
		String end = Smiley.getEndString(smileyRule);
		
		for (int offset = 0;offset < n;) {
			int cp = Character.codePointAt(ach, offset);
			acp[count++]=cp;
			int id = checkEmoji(cp);
			int charCount=Character.charCount(cp);
			if (id!=NO_RESOURCE) {
				String name=id+"";
				if(smileyRule!=Smiley.TYPE_CHAT){
					Smiley smiley= Smileyhelper.getInstance().getSmiley(id);
					if(smiley!=null){
						name=smiley.tip;
					}
				}
				
				result=result + start + name +end;	
			}else {
				// Copies exactly the chars of this code point, so unpaired surrogates and BMP
				// chars pass through intact.
				String charString=content.substring(offset, offset+charCount);
				result=result+charString;
			}
			offset += Character.charCount(cp);
        }
		return  result;
	} 
	/**
	 * Example with the values above: 9700 is below EMOJI_VALUES[0] and returns NO_RESOURCE. 9750
	 * lies inside the list's span but is not a member, so it returns NO_RESOURCE after the scan. A
	 * code point inside EMOJI_INTERZONE goes straight to getIdByUnicode, and if it has no entry
	 * the result is UNKOWN_ID.
	 */
	private int checkEmoji(int cp) {
		int len;
		if (cp==SP_VALUE||cp==SP_VALUE1) {
			return UNKOWN_ID;
		}
		
		if (cp<EMOJI_INTERZONE[0]||cp>EMOJI_INTERZONE[1]) {
			len=EMOJI_VALUES.length;

			if(cp<EMOJI_VALUES[0]||cp>EMOJI_VALUES[len-1]){
				return NO_RESOURCE;
			}
			for (int i = 0; i < len; i++) {
				if(cp==EMOJI_VALUES[i]) {
					return getInstance().getIdByUnicode(cp);
				}
			}
			
			return NO_RESOURCE;	
		}
		return getInstance().getIdByUnicode(cp);
		}
	/**
	 * Uses the same code point walk as seekEmoji, but records positions instead of rewriting.
	 * Example: with offset 10 and a surrogate-pair emoji at i=2, the result is start 12 and end
	 * 14.
	 */
	private ArrayList<EMOJI> seekEmojiArray(String content,int offset) {
    	ArrayList<EMOJI> list = new ArrayList<EMOJI>();
    	
    	char[] ach = content.toCharArray();
   
        for (int i = 0, n = ach.length; i < n;) {
                final int cp = Character.codePointAt(ach, i);
                final int id = checkEmoji(cp);
                final int charCount = Character.charCount(cp);
                if (id != NO_RESOURCE) {
                	EMOJI emoji = new EMOJI(i+offset, i+offset+charCount, id);
                	list.add(emoji);
                }
                i += Character.charCount(cp);
                
        }
    	
    	return list;
    }
    /**
     * 该方法可能有效率问题，需要细分用户输入的字符串，即用户可能删除输入框内的内容
     * @param contentEdit
     * @param count
     * @param rule
     */
	public void setImageSpannable(EditText contentEdit, int offset, int count, int rule) {
		ArrayList<EMOJI> emojiList;
		// offset+count must lie within the current text or substring throws. Only that slice is
		// scanned, but the spans are placed on the whole Editable using the shifted offsets.
		Editable editableString = contentEdit.getText();
		String content = contentEdit.getText().toString();
		
		//处理
		String sub = content.substring(offset, offset+count);
		emojiList = seekEmojiArray(sub,offset);
		
		int emojiSize = emojiList.size();
        if (emojiSize == 0)
        	return ;
        
        int emojiSizeDP = Smiley.SIZE_STANDARD;
        int emojiSizePX = DisplayUtil.dip2px(ApplicationVariable.INSTANCE.applicationContext,emojiSizeDP);
        
        Context context = ApplicationVariable.INSTANCE.applicationContext;
        for (int i = 0;i < emojiSize;i++) {
        	EMOJI emoji = emojiList.get(i);
        	
        	int smileyId = emoji.local_smiley_id;
        	Smiley smiley = smileyMap.get(smileyId);
        	int imgRid;
        	if (smiley != null) {
        		imgRid = getSmileyRid(context,smiley.name);
        		// A missing drawable falls back to the default emoji_823_e336 image instead of
        		// skipping the span.
        		imgRid = ( (imgRid == 0) ? R.drawable.emoji_823_e336 : imgRid );
        	}
        	else {
        		imgRid = R.drawable.emoji_823_e336;
        	}
        	
            Drawable emoji_drawable = context.getResources().getDrawable(imgRid);  
            emoji_drawable.setBounds(0, 0, emojiSizePX, emojiSizePX);
            SmileyImageSpan imgSpan = new SmileyImageSpan(emoji_drawable, content.subSequence(emoji.start, emoji.end).toString(), 0);
            
            // The span only covers the emoji chars for display; the underlying text is not
            // changed.
            editableString.setSpan(imgSpan, emoji.start, emoji.end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
	}
		/**
		 * 
		 * @param id       smiley id 
		 * @param contentEdit
		 * @param rule     input window or show window
		 */
		public void setSpannableToEditText(int id, int drawableRid,EditText contentEdit, int rule,
				int remainMax) {
				// Inserts the code at the cursor and covers it with the drawable passed in by the
				// caller. TYPE_CHAT uses the id and SIZE_STANDARD; other rules use the tip and
				// SIZE_TEXT, so for those rules the id must resolve to a Smiley.
				Editable editableString = contentEdit.getText();
				int intcursor = contentEdit.getSelectionStart();
				
				String start = Smiley.getStartString(rule);
				String end = Smiley.getEndString(rule);
				
				Smiley smiley=getInstance().getSmiley(id);
				getInstance().isEmoji(id);
                int smileyDrawableSize = 0;
				String name;
				if (rule==Smiley.TYPE_CHAT) {
                smileyDrawableSize = Smiley.SIZE_STANDARD;
				name=id+"";
				}else {
                smileyDrawableSize = Smiley.SIZE_TEXT;
				name=smiley.tip;
				}		
				
				String code = start + name+end;
				// A positive remainMax caps the total length, and the insert is dropped whole
				// rather than cut short. Example: 135 chars plus an 8-char code is 143, which
				// exceeds 140, so nothing is inserted.
				if (remainMax > 0
						&& (contentEdit.getEditableText().toString().length() + code.length()) > remainMax) {
					return;
				}

				editableString.insert(intcursor, code);// 获取光标的当前位置，然后在此处插入文字。

				
				Drawable emoji_drawable = ApplicationVariable.INSTANCE.applicationContext.getResources()
						.getDrawable(drawableRid);
				SmileyImageSpan imgSpan = new SmileyImageSpan(emoji_drawable,
						editableString.subSequence(intcursor,
								intcursor + code.length()).toString(),0);

				int emojiSizePX = DisplayUtil.dip2px(ApplicationVariable.INSTANCE.applicationContext, smileyDrawableSize);
				emoji_drawable.setBounds(0, 0, emojiSizePX, emojiSizePX);
				editableString.setSpan(imgSpan, intcursor, intcursor
						+ code.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				// Moves the cursor past the inserted code so that the next insert follows it.
				contentEdit.setSelection(intcursor + code.length());
				contentEdit.requestFocus();

		}

	/**
	 * Weibo mode draws at SIZE_TEXT; every other mode draws at SIZE_STANDARD.
	 */
	public SpannableString getSmileySpannableString(String content,int mode){
		if(Smiley.TYPE_WEIBO==mode) {
			return getSmileySpannableString(content,mode, Smiley.SIZE_TEXT);
		}else{
			return getSmileySpannableString(content,mode, Smiley.SIZE_STANDARD);
		}

	}

	/**
	 * 将文本中的表情转换为图片显示
	 * @param content
	 * @param mode
	 * @param smileyDrawableSize
	 * @return
	 */
		public SpannableString getSmileySpannableString(String content,int mode,int smileyDrawableSize) {
			// A null input yields an empty SpannableString instead of throwing.
			if(content == null ){
				return new SpannableString("");
			}
               //按表情id，转换一次
               Context context = ApplicationVariable.INSTANCE.applicationContext;
			// Raw emoji are first turned into codes so that one tip/id pass below can span them
			// together with typed codes.
			String seekContent=seekEmoji(content,mode);
            
			//然后 按表情Tip，转换一次
			int ruleOffset = 0;
			String start = Smiley.getStartString(mode);
			String end = Smiley.getEndString(mode);

			//检查没有资源的表情，使其变为显示文字
			seekContent = filterNoResourceSmiley(context,seekContent,mode);
			SpannableString spanText = new SpannableString(seekContent);

			int indexStart = seekContent.indexOf(start, ruleOffset);
			int fend = -1;

			if (indexStart != -1) {
				// The end marker is searched from one past the start. A start with no end after it
				// leaves the text without spans.
				fend = seekContent.indexOf(end, indexStart + 1);
				if (fend == -1) {
					return spanText;
				}
			}


            while (indexStart != -1) {
			    try{
					// 逆序检测 tip
					int index = seekContent.substring(indexStart, fend).lastIndexOf(start);
					if (index != 0) {
						indexStart = indexStart + index;
					}
					int lengthstart = start.length();
					//获取表情中的newid或tip
				    String tipOrId = seekContent.substring(indexStart + lengthstart, fend);

				    // All-digit strings are read as ids; anything else is looked up as a tip.
				    int curSmileyId = getIdBySmileyStr(tipOrId);

				    int sizeForDraw = smileyDrawableSize;

				    // Codes that resolve to NOT_FOUND stay as plain text, and scanning continues
				    // after them.
				    if (curSmileyId != NOT_FOUND) {
					    // 找到对应的Smiley
                       Smiley smiley = null;
					    smiley = smileyMap.get(curSmileyId);
					    int imgRid;
                       Drawable imgDrawable;

					    if (null != smiley) {
						    imgRid = getSmileyRid(context, smiley.name);
						    //如果是找不到tip，使用默认图片
						    if (imgRid == 0) {
							    imgRid = R.drawable.emoji_823_e336;
							    Log.d(TAG, "can't find smiley source:id=" + curSmileyId + ",name=" + smiley.name);
						    }

						    imgDrawable = context.getResources().getDrawable(imgRid);

						    // Cat smileys at the standard chat size are drawn at SIZE_CAT instead.
						    if (isCatID(curSmileyId) && smileyDrawableSize == Smiley.SIZE_STANDARD) {
                               DisplayUtil.dip2px(ApplicationVariable.INSTANCE.applicationContext,Smiley.SIZE_STANDARD);
							    sizeForDraw = Smiley.SIZE_CAT;
						    }

                           // Sizes are kept in dp until here and converted to pixels just before
                           // setBounds.
                           sizeForDraw = DisplayUtil.dip2px(ApplicationVariable.INSTANCE.applicationContext, sizeForDraw);

					    } else{
						    // 找不到对应的Smiley ， 使用默认的表情来显示
						    imgDrawable = context.getResources().getDrawable(R.drawable.emoji_823_e336);
                            sizeForDraw = DisplayUtil.dip2px(ApplicationVariable.INSTANCE.applicationContext, smileyDrawableSize);
					    }

					    if (null != imgDrawable) {
                            imgDrawable.setBounds(0, 0, sizeForDraw, sizeForDraw);
						    SmileyImageSpan imgSpan = new SmileyImageSpan(imgDrawable, spanText.subSequence(
								    indexStart, fend + end.length()).toString(), 0);
						    spanText.setSpan(imgSpan, indexStart, fend + end.length(),
								    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					    }
				    }// end check if

				    // The next search starts after this end marker, so overlapping codes are never
				    // spanned twice.
				    ruleOffset = fend + end.length();
				    indexStart = seekContent.indexOf(start, ruleOffset);

				    if (indexStart == -1) {
					    return spanText;
				    }
				    fend = seekContent.indexOf(end, indexStart + 1);

				    if (fend == -1) {
					    return spanText;
				    }

			   }catch (StringIndexOutOfBoundsException e) {
				   spanText=new SpannableString(seekContent);
				    return spanText;
		   }
		}
			return spanText;

	}
    /**
     * 将没有资源的表情替换为 [tip] 文字
     * @param context 
     * @param content
     * @param rule
     */
    public String filterNoResourceSmiley(Context context, String content, int rule) {
        // Rewrites each start..end code. A code with no Smiley becomes "[" plus its inner text
        // plus "]". A Smiley with no drawable becomes "[" plus its tip plus "]". Codes with a
        // drawable are kept as they are. Example: if id 7 has tip "x" and no drawable,
        // start+"7"+end becomes "[x]". The loop stops once the next end marker comes before the
        // next start, and everything after offset is appended verbatim.
        int offset = 0;
        int smileyId = 0;

		String start = Smiley.getStartString(rule);
		String end = Smiley.getEndString(rule);
        StringBuffer Content = new StringBuffer(content);
        StringBuffer result = new StringBuffer();
        int indexStart = Content.indexOf(start, offset);
        int indexEnd = Content.indexOf(end, offset);
		while (indexStart != -1 && indexEnd != -1 && indexStart < indexEnd) {
			try{
			    String smileyStr = Content.substring(indexStart + start.length(), indexEnd);  // 第二个永远是tip 或者id，只是媒介
			    smileyId = getIdBySmileyStr(smileyStr);
                Smiley smiley = getSmiley(smileyId);

                // Copies the plain text between the previous code and this one.
                if (offset != indexStart) {
                    result.append(Content.substring(offset, indexStart));
                }


                if (smiley == null) {
                    result.append("["+smileyStr+"]");
                }
                else {
                    int smileyResid = getSmileyRid(context,smiley.name);
                    if (smileyResid > 0) {
                        result.append(start + smileyStr + end);
                    }
                    else {
                        result.append("["+smiley.tip+"]");
                    }
                }
                offset = indexEnd + end.length();
                indexStart = Content.indexOf(start, offset);
				indexEnd = Content.indexOf(end, offset);
			}catch (StringIndexOutOfBoundsException e) {
				// On an index error the untouched input is returned, not the partial result.
				return content;
			}
		}
            
        if (offset != Content.length()) {
            result.append(Content.substring(offset, Content.length()));
        }
		
		return result.toString();
	}
    
    /**
     * Digit strings that overflow int fail parseInt and stay NOT_FOUND. Empty strings also give
     * NOT_FOUND.
     */
    private int getIdBySmileyStr(String aimStr) {
        int smiieyId = NOT_FOUND;
        
        if (CommonUtils.isNumeric(aimStr)) {
        	try {
	            smiieyId = Integer.parseInt(aimStr);
	        }
	        catch (NumberFormatException e) {
	        }
        } else if(!TextUtils.isEmpty(aimStr)) {
        	// 如果是tip
        	smiieyId = getSmileyIdByTip(aimStr);
        }
        
        return smiieyId;
    }
    /**
     * Returns the start index of a whole code that ends exactly at select, so the caller can
     * delete it as one unit; otherwise it returns -1. Chat uses the literal "&<img>"/"<img>&"
     * markers and other rules use "[" and "]". Example: in "hi[smile]" with select 9, the last
     * char is "]", "[" is at 2, and 8+1==9, so it returns 2.
     */
    public int delSmileyFromEdittext(EditText editText, int select,int rule) {
    	if (editText.getText() == null) {
    		return -1;
    	}
		String content = editText.getText().toString();

		String end;
		String start;
		if (rule==Smiley.TYPE_CHAT) {
		
		// Text shorter than both markers plus one char cannot hold a code.
		if (content.length() < "<img>&".length() + "&<img>".length() + 1) {
			return -1;
		}
		end = "<img>&";
		start = "&<img>";
		}else {
			
			if (content.length() < "]".length() + "[".length() + 1) {
				return -1;
			}
			end = "]";
			start = "[";
			
		}
		
		String endLastChar = end.substring(end.length() - 1);
		if (select < 1) {
			return -1;
		}
		content = content.substring(0, select);
		String delStart = content.substring(select - 1, select);
		int totalEndlengthStartIndex = content.lastIndexOf(start);
		int totalEndlengthEndIndex = content.lastIndexOf(end);
		if (delStart.equals(endLastChar)
				&& totalEndlengthEndIndex > -1
				&& totalEndlengthStartIndex > -1
				&& totalEndlengthEndIndex > totalEndlengthStartIndex
				&& totalEndlengthEndIndex
						+ end.length() == select) {
			return totalEndlengthStartIndex;
		}
        return -1;
	}

	/**
	 * 显示 表情名称 
	 * @param src
	 * @param ruleSmiley   需要的表情模式
	 * @return
	 */
	public String showSmileyByTip(String src,int ruleSmiley) {
		
		// Empty or null input is returned as is.
		if (TextUtils.isEmpty(src)) {
			return src;
		}
		
		String start=Smiley.getStartString(ruleSmiley);
		String end=Smiley.getEndString(ruleSmiley);
		//按id，转换一次
		src=seekEmoji(src,ruleSmiley);
		        
		StringBuffer result = new StringBuffer();
		//按tip转换一次
		String[] tips = src.split(start);
		
		int tipsLen =tips.length;
		if (tipsLen > 1) {
			result.append(tips[0]);
			for (int i = 1; i < tipsLen; i++) {
				String str = tips[i];
				int endIndex = str.indexOf(end);
				// endIndex must be above 0, so an empty code such as start+end is output unchanged
				// as plain text.
				if (endIndex > 0) {
					
					String smileyStr = str.substring(0, endIndex);
					int smileyId = getIdBySmileyStr(smileyStr); 
					Smiley smiley = getSmiley(smileyId);
					
					if (smiley != null) {
						
						result.append("[");
						result.append(smiley.tip);
						result.append("]");
					
					// Text after the end marker is kept only in the known-smiley branch; the other
					// branches re-add the start marker and the whole piece.
					result.append(str.substring(endIndex + end.length()));
					} else {
						//作为普通文字输出
						result.append(start);
						result.append(str);
					}
				} else {
					//作为普通文字输出
					result.append(start);
					result.append(str);
				}
			}
			src = result.toString();
		}
		return src;
	}
	/**
	 * Uses the chat markers; the overload below lets the caller choose the rule.
	 */
	public String getEmojiToSend(String src){
			if(!TextUtils.isEmpty(src)){
				final String IMG_START_FLAG = Smiley.getStartString(Smiley.TYPE_CHAT);
				final String IMG_END_FLAG = Smiley.getEndString(Smiley.TYPE_CHAT);			
				src = getEmojiByString(src,IMG_START_FLAG,IMG_END_FLAG);		
			}
			return src;
	}
	public String getEmojiToSend(String src,int ruleSmiley){
		if(!TextUtils.isEmpty(src)){
			final String IMG_START_FLAG = Smiley.getStartString(ruleSmiley);
			final String IMG_END_FLAG = Smiley.getEndString(ruleSmiley);
			src = getEmojiByString(src,IMG_START_FLAG,IMG_END_FLAG).toString();

		}
		return src;
	}

	/**
	 * Matches codes whose inner text is a non-negative integer without leading zeros. Codes that
	 * resolve to emoji are replaced by their UTF-8 characters, and all other codes are kept. After
	 * each match the matcher is rebuilt on the remaining tail, so its offsets are relative to
	 * strTemp. Example: "a"+code+"b" becomes "a" plus the emoji plus "b".
	 */
	private String getEmojiByString(String src,String IMG_START_FLAG, String IMG_END_FLAG){

        Pattern EMOJI_PATTERN = Pattern.compile(IMG_START_FLAG+"([1-9]\\d*|0)"+IMG_END_FLAG);
        StringBuffer sbTemp = new StringBuffer();
        String strTemp = new String(src);
        Matcher m = EMOJI_PATTERN.matcher(strTemp);
			try{
			while (m.find()) {
			    String strEmoji = valueToEmoji(strTemp.substring(m.start() + IMG_START_FLAG.length(), m.end() - IMG_END_FLAG.length()));
                if(TextUtils.isEmpty(strEmoji)){
                    //表情未找到
                    sbTemp.append(strTemp.substring(0, m.end()));
                }else{
                    sbTemp.append(strTemp.substring(0, m.start()));
                    sbTemp.append(strEmoji);
                }
                strTemp = strTemp.substring(m.end());
                m = EMOJI_PATTERN.matcher(strTemp);



            }
		    src = sbTemp.append(strTemp).toString();

		}catch (IndexOutOfBoundsException e) {
				return src;
		}
			return src;
	}
	/**
	 * Only ids inside the EMOJI_ID range qualify. The smiley's utf8Code hex string is decoded to
	 * bytes and read as UTF-8, and an empty result tells getEmojiByString to leave the code in
	 * place.
	 */
	private String valueToEmoji(String strValue) {
    	int smileyId = getIdBySmileyStr(strValue); 
		
		if(!Smileyhelper.getInstance().isEmoji(smileyId)){
			return "";
		}
        	
    	Smiley smiley = getSmiley(smileyId);
		
        	if (smiley != null ) {
        		String hexCode = smiley.utf8Code;
        		try {
					return new String(TextHelper.hexStringToBytes(hexCode),"utf-8");
				} catch (UnsupportedEncodingException e) {
				}
        	}
        	

    	return "";
    }
	/**
	 * Clicking opens WebViewActivity in this package and passes the URL as the
	 * "extars_webview_url" extra, instead of the default URLSpan handling.
	 */
	class MyUrlSpan extends URLSpan {
		public MyUrlSpan(String url) {
			super(url);
		}
		@Override
		public void onClick(View widget) {
			Context context = widget.getContext();
			Intent intent = new Intent();
            intent.setClassName(context, "com.nd.android.u.cloud.activity.WebViewActivity");
            intent.putExtra("com.android.browser.application_id", context.getPackageName());
			intent.putExtra("extars_webview_url", getURL());
			context.startActivity(intent);
		}
	}
}
