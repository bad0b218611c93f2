/*
 * Converts chat message content between its wire string and what the chat view shows.
 * analyseMessage routes an incoming ImsMessage by category, group type and message type. Plain
 * text goes to analyseContent, which splits the text from its trailing "&<img>...<img>&"
 * descriptor block and fills the message's data, dataList and image list. packMsg and packMsgNew
 * build that same layout in the other direction, so the positions written there are the ones
 * analyseContent reads back. Other helpers parse file, audio, image and format fields, rebuild or
 * copy display text, and turn bracketed smiley tips into id tags; the singleton holds only
 * constants, and every result is written into the message passed in or returned.
 */
package com.nd.android.u.chat.business.message;

import android.text.SpannableString;
import android.text.TextUtils;

import com.common.ApplicationVariable;
import com.common.CommonUtils;
import com.common.Entity.ErpInfo;
import com.common.smiley.Smiley;
import com.common.smiley.Smileyhelper;
import com.quasator.gif.GifPlayer;
import com.nd.android.u.chat.ChatConfiguration;
import com.nd.android.u.chat.R;
import com.nd.android.u.chat.app.customapp.CustomAppManager;
import com.nd.android.u.chat.manager.UploadDownloadManager;
import com.nd.android.u.cloud.bean.ChatGroup;
import com.nd.android.u.utils.CommUtil;
import com.nd.android.u.utils.FileHelper;
import com.nd.android.u.utils.Log;
import com.nd.android.u.utils.TextHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class AnalyMessageHelper
{
    private static final String TAG = "AnalyMessageHelper";
    
    /**
     * Created eagerly when the class loads, and the private constructor leaves getInstance as the
     * only way to reach it. packMsgConverToId, hasSmileyEnd and analyMessageByJSON are static and
     * need no instance.
     */
    private static AnalyMessageHelper instance = new AnalyMessageHelper();
    
    /**
     * The offline file, online file, directory and audio tags each wrap a colon-separated payload;
     * the analyse* parsers use the first and last occurrence of the same tag to cut that payload
     * out.
     */
    private static final String FILE_TAG = "<offlinefile>";
    
    private static final String ONLINEFILE_TAG = "< file>";
    
    private static final String DIRECTORY_TAG = "<directory>";
    
    private static final String AUDIO_TAG = "<audio>";
    
    /**
     * Separates the fields of a file payload and of each image descriptor (type, position, key).
     */
    private static final String DATA_SEPARATOR = ":";
    
    /**
     * The opening and closing format markers are the same text; analyseContent tells them apart by
     * the "&" placed before the opening one and after the closing one.
     */
    private static final String FMGSTART = "<fmt>";
    
    private static final String FMTEND = "<fmt>";
    
    /**
     * The image markers are also identical: "&" + IMGSTART opens the descriptor block and IMGEND +
     * "&" closes it, which is why the methods build imgstart and imgend locally instead of using
     * these constants bare.
     */
    private static final String IMGSTART = "<img>";
    
    private static final String IMGEND = "<img>";
    
    private AnalyMessageHelper()
    {
        
    }
    
    public static AnalyMessageHelper getInstance()
    {
        return instance;
    }
    
    /**
     * 解析消息，转换消息类型。
     */
    public void analyseMessage(ImsMessage message)
    {
        // Does nothing for a null message or empty content. Category 3 goes to CustomAppManager,
        // and the raw content becomes the data unless processJson returns 1. Other messages are
        // only touched when their group type differs from ChatGroup.getUntidGroupType(): type 101
        // is parsed as an ErpInfo, type 0 goes through analyseContent, audio gets a localized
        // label, and any other type is left as received.
        if(message != null){
            String content = message.getContent();
            if(!TextUtils.isEmpty(content)){
                if( message.getCategory() == 3){
                    int processRes = CustomAppManager.getInstance().processJson(message.getAppid(), message.getCode(), content, message); 
                    if(1 != processRes){
                        message.setData(content);
                    }
                } else {
                    if(message.getGroupType() != ChatGroup.getUntidGroupType()){
                        if(message.getType() == 101){          
                            // The ErpInfo is parsed from the raw content, its task title becomes
                            // the display data, and it takes the message's generateId so both
                            // carry the same id.
                            message.erpInfo = new ErpInfo();
                            message.erpInfo.parseFromJson(message.content);
                            message.data = message.erpInfo.tasktitle;
                            message.erpInfo.generateId = message.generateId;
                        } else {
                            
                            switch(message.getType()){
                                case 0:
                                    analyseContent(message, content);
                                    break;
                                case ImsMessage.MSG_AUDIO:
                                    message.setData(ApplicationVariable.INSTANCE.applicationContext.getString( R.string.chat_audio));
                                    break;
                                default:
                                    break;
                            }
                            
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Parses text + "&<img>" + descriptors + "<img>&", where each descriptor is
     * "*type:position:key" and position indexes into the text part. It fills data with a summary
     * string and dataList with text runs and ImageMessage items in display order. A malformed
     * piece falls back to setDefaultData with the whole content.
     */
    private void analyseContent(ImsMessage message, String content){
        
        String originalContent = content;
        // Carriage returns become newlines so that later splits and positions see one kind of line
        // break; the unmodified text is kept only for the HTML check.
        content = content.replace('\r', '\n');
        
        // Everything from "&<fmt>" onward is cut off, but only when a closing "<fmt>&" comes after
        // it; a lone opening marker stays in the text.
        int fkindex = content.indexOf("&" + FMGSTART);
        int fkendindex = content.indexOf(FMTEND + "&");
        if (fkindex > -1 && fkendindex > fkindex)
        {
            content = content.substring(0, fkindex);
        }
        

        final String IMAGE_TEXT = ApplicationVariable.INSTANCE.applicationContext.getString( R.string.image_info);
        
        String imgstart = "&" + IMGSTART;
        String imgend = IMGEND + "&";
        StringBuffer finalData = new StringBuffer(); 
        ArrayList<Object> dataList = new ArrayList<Object>();
        // isUrl is decided from the original content, before format stripping, and later chooses
        // between HTML and plain smiley rendering.
        message.isUrl = CommonUtils.isHtml(originalContent);
        // An empty descriptor block, as packMsg writes when there are no images, is removed and
        // the rest is shown as plain text.
        if (content.indexOf(imgstart + imgend) > -1)
        {
            content = content.replace(imgstart + imgend, "");
            setDefaultData(message, content);
        }
        else if (content.indexOf(imgstart) > -1 && content.indexOf(imgend) > -1)
        {
            // Splitting on "&<img>" puts the text before the block in datas[0] and the descriptors
            // in datas[1]; anything after a second "&<img>" is not read.
            String datas[] = content.split(imgstart);  
            int len = datas.length;
            if(len <=1 ){
                setDefaultData(message, content);
            }else{
                String txt = datas[0];
                String imgs = datas[1];
                // Descriptors start with "*", so imgsarr[0] is the empty string before the first
                // one and the loop starts at 1. A block without any "*" leaves len at 1 and falls
                // through to the default data.
                String imgsarr[] = imgs.split("\\*");
                len = imgsarr.length;
                if(len>1){
                    int position = 0;
                    int oldposition = 0;
                    int type = 257;
                    int id = 257;
                    String url = "";
                    String imgFields[];
                    List<ImageMessage> list = new ArrayList<ImageMessage>();
                    int imgindex = 0;
                    // Example: for "ab cd&<img>*258:2:k<img>&", txt is "ab cd" and the one
                    // descriptor gives type 258, position 2, key "k". "ab" is added before the
                    // image, oldposition becomes 3 so the placeholder space at index 2 is skipped,
                    // and "cd" is added after the loop.
                    for (int i=1;i<len;i++)
                    {
                        String imgdata = imgsarr[i];
                        if(i==len-1){
                            // Only the last descriptor carries the closing "<img>&", so it is
                            // stripped from that one alone before the fields are split.
                            imgdata = imgdata.replace(imgend, "");
                        }
                        imgFields = imgdata.split(":");
                        int imgFieldCount = imgFields.length;
                        if(imgFieldCount<=1){
                            setDefaultData(message, content);
                            // Returning right after setDefaultData discards the partly built local
                            // lists, so the message never holds a half-parsed result.
                            return ;
                        }else{
                            try{
                                type = Integer.parseInt(imgFields[0]);
                                position = Integer.parseInt(imgFields[1]);
                                if (position != 0)
                                {
                                    // substring throws if position goes backwards or past the end
                                    // of txt; the catch below turns that into default data.
                                    String text = txt.substring(oldposition, position);
                                    addStringToList(dataList, text, finalData);
                                }
                                // The +1 skips the single placeholder character that packMsg
                                // writes in place of each image.
                                oldposition = position+1;
                                // Type 257 carries a smiley id. Known ids become ImageMessage
                                // items with a GIF player built from a bundled resource; unknown
                                // ids stay in the text as an "&<img>id<img>&" tag.
                                if(type == 257){
                                    id = Integer.parseInt(imgFields[2]);
                                    if (Smileyhelper.getInstance().isCatID(id))
                                    {
                                        ImageMessage msg = new ImageMessage();
                                        // imgindex counts only the ImageMessage objects actually
                                        // created, so the n-th image gets the n-th generate id
                                        // from the message, whatever unknown smileys lie in
                                        // between.
                                        String generateid = message.getImageGenerateId(imgindex);
                                        msg.setGenerateId(generateid);
                                        imgindex++;
                                        int resId = Smileyhelper.getInstance().getSmileyGifResidById(id);
                                        msg.gifPlayer = new GifPlayer(resId);
                                        finalData.append(imgstart + imgFields[2] + imgend);
                                        msg.setPosition(position);
                                        msg.setType(type);
                                        msg.setImgurl(String.valueOf(id));
                                        dataList.add(msg);
                                        list.add(msg);
                                    }
                                    else
                                    {
                                        addStringToList(dataList, imgstart + imgFields[2] + imgend, finalData);
                                    }
                                }else{
                                    ImageMessage msg = new ImageMessage();
                                    String generateid = message.getImageGenerateId(imgindex);
                                    msg.setGenerateId(generateid);
                                    imgindex++;
                                    // Images sent by the current user that have a local file path
                                    // start as uploading; all others start as downloading.
                                    if(message.fromUid == ApplicationVariable.INSTANCE.getOapUid() && !TextUtils.isEmpty(message.getFilePath())){
                                        msg.setExtraflag(ImsMessage.UPLOADING);
                                    }else{
                                        msg.setExtraflag(ImsMessage.DOWNLOADING);
                                    }
                                    msg.setImgurl(imgFields[2]);
                                    
                                    // The key becomes a download URL that is looked up in the
                                    // image loader's disk cache. A GIF player is attached only
                                    // when the URL or the cached file is a GIF and the cached
                                    // bitmap file is usable; otherwise the item has no player yet.
                                    url = UploadDownloadManager.getPicShareServiceDownUrl(imgFields[2]);
                                    String path = ImageLoader.getInstance().getDiscCacheFileAbsPath(ChatConfiguration.chatOptions, url);
                                    if((CommUtil.isGifPicture(url)|| CommonUtils.isGifFile(path)) && CommonUtils.isBitmapFileAvaiable(path))
                                    {
                                        msg.gifPlayer = new GifPlayer(path);
                                    }
                                    msg.setPosition(position);
                                    msg.setType(type);
                                    // Non-smiley images appear in the summary string as the
                                    // localized image label.
                                    msg.text = IMAGE_TEXT;
                                    finalData.append(IMAGE_TEXT);
                                    list.add(msg);
                                    dataList.add(msg);
                                }
                            }catch(Exception e){
                                // Any failure inside a descriptor, such as a non-numeric type or a
                                // missing third field, abandons the whole parse and falls back to
                                // the plain content.
                                setDefaultData(message, content);
                                return ;
                            }
                        }
                    }
                    
                    // Text after the last image is added here, because the loop only adds the text
                    // that comes before each image.
                    if (oldposition < txt.length())
                    {
                        String text = txt.substring(oldposition);
                        addStringToList(dataList, text, finalData);
                    }
                    
                    
                    // setImagemsgList is called only when at least one image or known smiley was
                    // created.
                    if(list.size()>0)
                    {
                        message.setImagemsgList(list);
                    }
                    message.setData(finalData.toString());
                    message.dataList = new ArrayList<Object>();
                    
                    // Each merged text run becomes a SpannableString with smileys rendered,
                    // wrapped as HTML when isUrl is set; ImageMessage items pass through
                    // unchanged, so dataList keeps the display order.
                    for (int i=0, size = dataList.size();i<size;i++)
                    {
                        Object obj = dataList.get(i);
                        if(obj instanceof String){
                            SpannableString ss = Smileyhelper.getInstance().getSmileySpannableString((String)obj, 0);
                            if(message.isUrl){
                                ss = Smileyhelper.getInstance().getHtml(ss, (String)obj, false);
                            }
                            message.dataList.add(ss);
                        }else{
                            message.dataList.add(obj);
                        }
                    }
                    
                }else{
                    setDefaultData(message, content);
                }
                
            }
        }
        else
        {
            setDefaultData(message, content);
        }
    }
    
    /**
     * Fallback for every parse failure: the whole content becomes both the data and a single
     * dataList entry, rendered as HTML or as smiley text depending on isUrl, which must already be
     * set.
     */
    private void setDefaultData(ImsMessage message, String content){
        message.setData(content);
        message.dataList = new ArrayList<Object>();
        if(message.isUrl){
            message.dataList.add(Smileyhelper.getInstance().getHtml(content));
        }else{
            message.dataList.add(Smileyhelper.getInstance().getSmileySpannableString(content, 0));
        }
    }
    
    
    
    
    /*最新封装信息字符串接口*/
    public String packMsg(ImsMessage msg)
    {
        // Does the reverse of analyseContent by building the text and the descriptor block in
        // separate buffers and joining them with the format string. Each ImageMessage records the
        // current text length as its position and adds one space as its placeholder, which
        // analyseContent's position + 1 then skips. Example: dataList ["hi", image 258 key "k1",
        // "yo"] gives "hi yo&<img>*258:2:k1<img>&" followed by FontFormat.getString().
        StringBuffer bufferText = new StringBuffer();
        StringBuffer bufferImage = new StringBuffer();
        String imgstart = "&" + IMGSTART;
        String imgend = IMGEND + "&";
        bufferImage.append(imgstart);
        // Without a dataList the plain data string is packed, so inline smiley tags in it still
        // become descriptors through packMsgNew.
        if(msg.dataList == null || msg.dataList.size() == 0){
            packMsgNew(msg.getData(), bufferText, bufferImage);
        }else{
            int len = msg.dataList.size();
            for(int i=0; i<len;i++)
            {
                Object obj = msg.dataList.get(i);
                if(obj instanceof String){
                    packMsgNew((String)obj, bufferText, bufferImage);
                }else if(obj instanceof ImageMessage){
                    bufferImage.append("*" + ((ImageMessage)obj).getType() + DATA_SEPARATOR + bufferText.length() + DATA_SEPARATOR
                            + ((ImageMessage)obj).getImgurl());
                    bufferText.append(" ");
                }else if(obj instanceof SpannableString){
                    packMsgNew(obj.toString(), bufferText, bufferImage);
                }
            }
        }
        
        // The block is always closed; with no images the result contains "&<img><img>&", which
        // analyseContent strips.
        bufferImage.append(imgend);
        return bufferText.toString() + bufferImage.toString() + FontFormat.getString();
    }
    
    /*封装字符串，稍有改动*/
    public void packMsgNew(String data, StringBuffer bufferText, StringBuffer bufferImage)
    {
        // Appends data to the two buffers and turns each inline "&<img>id<img>&" tag into a
        // type-257 descriptor whose position is the text length at that point. Example:
        // "a&<img>12<img>&b" splits into "a" and "12<img>&b"; "a" goes to the text, then
        // "*257:1:12" is written and " b" appended, leaving the text "a b".
        String imgstart = "&" + IMGSTART;
        String imgend = IMGEND + "&";
        int type = 257;
        
        if(data.indexOf(imgend)>-1 && data.indexOf(imgstart)>-1)
        {
            String segments[] = data.split(imgstart);
            String imgParts[];
            int len = segments.length;
            if(len<=1)
            {
                bufferText.append(data);
            }
            else
            {
                for(int i=0;i<len;i++)
                {
                    String imgdata = segments[i];
                    if(!TextUtils.isEmpty(imgdata))
                    {
                        if(imgdata.indexOf(imgend)>-1)
                        {
                            imgParts = imgdata.split(imgend);
                            // A tag with nothing after it still gets its placeholder space; text
                            // after a second "<img>&" in the same segment is not copied.
                            if(imgParts.length>1)
                            {
                                bufferImage.append("*" + type + ":" + bufferText.length() + ":" + imgParts[0]);
                                bufferText.append(" " + imgParts[1]);
                            }
                            else
                            {
                                bufferImage.append("*" + type + ":" + bufferText.length() + ":" + imgParts[0]);
                                bufferText.append(" ");
                            }
                        }
                        else
                        {
                            // Segments without a closing marker, including the text before the
                            // first tag, are copied as plain text without their marker.
                            bufferText.append(imgdata);
                        }
                    }
                }
            }
        }
        else
        {
            bufferText.append(data);
        }
    }
    
    private void addStringToList(ArrayList<Object> dataList, String content, StringBuffer finalData)
    {
        finalData.append(content);
        int listLen = dataList.size();
        if (listLen == 0)
        {
            dataList.add(content);
        }
        else
        {
            Object obj = dataList.get(listLen - 1);
            if (obj instanceof String)
                dataList.set(listLen - 1, (String) obj + content);
            else
                dataList.add(content);
        }
    }
    
    /**
     * JSON格式
     */
    public static JSONObject analyMessageByJSON(String data)
    {
        // Returns null for null or empty input and, after printing the stack trace, for text the
        // JSONObject constructor rejects, so callers must check for null.
        JSONObject json = null;
        if ((data == null) || ("".equals(data)))
            return null;
        try
        {
            json = new JSONObject(data);
        }
        catch (JSONException e1)
        {
            e1.printStackTrace();
        }
        catch (RuntimeException e)
        {
            e.printStackTrace();
        }
        return json;
    }
    
    /**
     * 表情标签替换
     */
    public SpannableString displayContent(ImsMessage msg)
    {
        // Rebuilds the content with smiley tags reinserted at their recorded positions and
        // converts the text to a SpannableString. jumpLen counts the characters already inserted,
        // so positions that refer to the original text are shifted to match. dispSpannable is
        // replaced on each conversion, so the result is the last converted piece, or null when
        // nothing is converted. A null content makes the length check below throw, and the outer
        // catch then returns null.
        try
        {
            SpannableString dispSpannable = null;
            int jumpLen = 0;
            int currIndex = 0;
            String middleContent = null;
            String content = msg.getContent();
            // Drops one trailing newline. The length check is needed because lastIndexOf returns
            // -1 on an empty string, which would equal length() - 1.
            if (content != null && content.length() != 0 && content.lastIndexOf("\n") == content.length() - 1)
            {
                content = content.substring(0, content.length() - 1);
            }
            
            List<ImageMessage> imgMsglist = msg.getImagemsgList();
            if (imgMsglist != null && imgMsglist.size() != 0)
            {
                for (ImageMessage temImageMsg : imgMsglist)
                {
                    try
                    {
                        switch (temImageMsg.getType())
                        {
                            case 257:
                            {
                                String smilyId = "&" + IMGSTART + temImageMsg.getImgurl()
                                        + IMGEND + "&";
                               
                                
                                if (content != null && !content.equals(""))
                                {
                                    // Example: for content "ab" and a smiley at position 1 with
                                    // key "5", the 13-character tag "&<img>5<img>&" is inserted to
                                    // give "a&<img>5<img>&b", and jumpLen becomes 13 for the next
                                    // image. A position past the end inserts nothing but still
                                    // raises jumpLen.
                                    if (temImageMsg.getPosition() + jumpLen < content.length())
                                    {
                                        content = content.substring(0, temImageMsg.getPosition() + jumpLen) + smilyId
                                                + content.substring(temImageMsg.getPosition() + jumpLen);
                                    }else if(temImageMsg.getPosition() + jumpLen == content.length())
                                    {
                                        content = content.substring(0, temImageMsg.getPosition() + jumpLen) + smilyId;
                                    }
                                }
                                else
                                {
                                    content = smilyId;
                                }
                                jumpLen += smilyId.length();
                            }
                                break;
                          
                            // For these image types, the text from currIndex up to the image is
                            // converted and currIndex moves to the image's shifted position; any
                            // other type is ignored.
                            case 256:
                            case 258:
                            case 259:
                            {
                                if (content != null && !content.equals(""))
                                {
                                    if (temImageMsg.getPosition() + jumpLen < content.length()
                                            && currIndex < temImageMsg.getPosition() + jumpLen)
                                    {
                                        middleContent = content.substring(currIndex, temImageMsg.getPosition() + jumpLen);
                                        currIndex = jumpLen + temImageMsg.getPosition();
                                        dispSpannable = Smileyhelper.getInstance().getSmileySpannableString(middleContent, 0);
                                    }
                                    else
                                    {
                                        currIndex = jumpLen + temImageMsg.getPosition();
                                    }
                                }
                            }
                                break;
                        }
                    }
                    catch (StringIndexOutOfBoundsException e)
                    {
                		// The break in this catch leaves the for loop, so images after an
                		// out-of-range position are not processed.
                		Log.e(TAG, "显示消息格式不对" + content);
                        break;
                    }
                }
            }
            if (currIndex < content.length())
            {
            	// Object replacement characters are removed from the remaining text only after
            	// currIndex was applied to the text that still contained them.
                middleContent = content.substring(currIndex);
                middleContent = middleContent.replace("\uFFFC", "");
                dispSpannable = Smileyhelper.getInstance().getSmileySpannableString(middleContent, 0);
            }
            return dispSpannable;
        }
        catch (RuntimeException e)
        {
            e.printStackTrace();
            return null;
        }
    }
    
    
    /**
     * True when data starts with "<img>", without a leading "&".
     */
    public boolean isImageStr(String data){
        Pattern pattern = Pattern.compile("^<img>");
        Matcher matcher = pattern.matcher(data);
        return matcher.find();
    }
    
    /**
     * True when data starts with "<fmt>" followed by four colon-terminated digit runs, e.g.
     * "<fmt>1:0:12:255:".
     */
    public boolean isFmtStr(String data){
        Pattern pattern = Pattern.compile("^\\<fmt>\\d+\\:\\d+\\:\\d+\\:\\d+\\:");
        Matcher matcher = pattern.matcher(data);
        return matcher.find();
    }

    /**
     * Parses "type:position:key", where type is exactly three digits. With exactly three fields,
     * e.g. "258:4:abc", all three are set. With more fields the pattern still matches, and an
     * ImageMessage with no fields set is returned; empty or non-matching input gives null.
     */
    public ImageMessage compileImageMessage(String imginfo){
        if(TextHelper.isEmpty(imginfo)){
            return null ;
        }
        Pattern pattern = Pattern.compile("^\\d{3}\\:\\d+\\:");
        Matcher matcher = pattern.matcher(imginfo);
        if( matcher.find()){
            ImageMessage image = new ImageMessage();
            String[] imgs = imginfo.split("\\:");
            if(imgs != null && imgs.length == 3){
                image.setType(Integer.valueOf(imgs[0]));
                image.setPosition(Integer.valueOf(imgs[1]));
                image.setImgurl(imgs[2]);
            }
            return image;
        }
        return null;
    }
    
    /**
     * Parses "mask:effects:size:color:face"; e.g. "1:0:12:255:face" sets mask "1", effects "0",
     * point size 12, color 255 and face "face". Fields after the fifth are ignored, and input that
     * does not match the five-field pattern gives null.
     */
    public FontFormat compileFontFormat(String fmtinfo){
        if(TextHelper.isEmpty(fmtinfo)){
            return null ;
        }
        Pattern pattern = Pattern.compile("^\\d+\\:\\d+\\:\\d+\\:\\d+:\\w+");
        Matcher matcher = pattern.matcher(fmtinfo);
       if( matcher.find()){
           String[] fmts = fmtinfo.split("\\:");
           int len = fmts.length;
           FontFormat fmt = new FontFormat();
           for(int i=0;i<len;i++){
               switch(i){
                   case 0:
                       fmt.setDwMask(fmts[i]);
                       break;
                   case 1:
                       fmt.setDwEffects(fmts[i]);
                       break;
                   case 2:
                       fmt.setDwPointSize(Integer.valueOf(fmts[i]));
                       break;
                   case 3:
                       fmt.setCrTextColor(Integer.valueOf(fmts[i]));
                       break;
                   case 4:
                       fmt.setSzFaceName(fmts[i]);
                       break;
               }
           }
           return fmt;
       }
       return null;
    }
    
    
    /**
     * 将源文本的表情名字替换成表情id标签
     */
    public  static String packMsgConverToId(String inputtxt){
        // Replaces "[tip]" with "<img>id<img>" when the smiley helper knows the tip; e.g.
        // "hi[tip]x" with id 7 becomes "hi<img>7<img>x". Unknown tips are written back unchanged,
        // pieces without a closing "]" get their "[" back, and input with no "[" is returned as
        // is.
        String MESSAGE_TAG = "<img>";
        String START = "[";
        String END = "]";
        String conserts[] =inputtxt.split("\\[");
        if(conserts != null && conserts.length>=2){
            String trailingText = null;
            int len = conserts.length;
            StringBuffer subbuf = new StringBuffer();
            StringBuffer strbuf = new StringBuffer();
            for(int i=0;i<len;i++){
                if(hasSmileyEnd(conserts[i]) ){
                    int smiledindex = conserts[i].indexOf(END);
                    String smiledId = conserts[i].substring(0,smiledindex);
                    int emtionId = Smileyhelper.getInstance().getSmileyIdByTip(smiledId);
                    //没有对应的表情id时保留原文本
                    if(emtionId == -1){
                       subbuf.append(START + smiledId +END);
                    }else{
                        subbuf.append(MESSAGE_TAG + emtionId + MESSAGE_TAG);
                    }
                    if((smiledindex + END.length() ) != conserts[i].length()){
                        trailingText = conserts[i].substring(smiledindex + END.length());
                        subbuf.append(trailingText);
                    }
                    if(trailingText != null && !"".equals(trailingText)){
                        trailingText = "";
                    }
                    strbuf.append(subbuf);
                    subbuf.delete(0, subbuf.length());
                }else{
                    // The first piece came before any "[", so it is appended without one being
                    // restored.
                    if(i!=0){
                        strbuf.append(START+conserts[i]);
                    }else{
                        strbuf.append(conserts[i]);
                    }
                    
                }
            }
            inputtxt = strbuf.toString();
        }
        return inputtxt;
    }
    
    /**
     * True when the piece begins with zero or more word characters followed by "]". Java's \w here
     * covers only ASCII letters, digits and underscore, so a tip containing other characters is
     * left as text.
     */
    public static boolean hasSmileyEnd(String data){
        Pattern pattern = Pattern.compile("^\\w*\\]");
        Matcher matcher = pattern.matcher(data);
        return matcher.find();
    }
    
    /**
     * 对消息中分片字段分解并且组装
     */
    public String packMsg(String data)
    {
        data = packMsgConverToId(data);
        String imgstart = "&" + IMGSTART;
        String imgend = IMGEND + "&";
        StringBuffer newbuf = new StringBuffer();
        int type = 257;

        String segments[] = data.split(imgstart);
        if(segments != null && segments.length>=2){
            int len = segments.length;
            int index = 0;
            boolean flg = true;
            int lastdex = -1;
            StringBuffer subbuf = new StringBuffer();
            StringBuffer strbuf = new StringBuffer();
            String trailingText = null;
            for(int i=0;i<len;i++){
                if(hasImgEnd(segments[i])){
                    int smiledindex = segments[i].indexOf(imgend);
                    subbuf.append("\uFFFC");
                    index = index + subbuf.length();
                    if((smiledindex + imgend.length() ) != segments[i].length()){
                        trailingText = segments[i].substring(smiledindex + imgend.length());
                        subbuf.append(trailingText);
                    }
                    int smiledId = Integer.valueOf(segments[i].substring(0, smiledindex));
                    int smiledndex = index-1;
                    // Only the first descriptor carries the opening "&<img>"; lastdex remembers
                    // the latest one so that it alone gets the closing marker after the loop.
                    if(flg == true){
                        segments[i] = imgstart +"*" + type + DATA_SEPARATOR + smiledndex + DATA_SEPARATOR + smiledId;
                        lastdex = i;
                        flg = false;
                    }else{
                        segments[i] = "*" + type + DATA_SEPARATOR + smiledndex 
                                      + DATA_SEPARATOR + smiledId;
                        lastdex = i;
                    }

                    if(trailingText != null && !"".equals(trailingText) ){
                        // subbuf holds the placeholder plus the trailing text, so adding its
                        // length minus one counts only the trailing text, since the placeholder
                        // was already counted.
                        index = index + subbuf.length()-1;
                        trailingText = "";
                    }
                    strbuf.append(subbuf);
                    subbuf.delete(0, subbuf.length());
                    
                }
                else{
                    // A segment that is not a tag goes back into the text with its "&<img>" marker
                    // restored, and its slot is emptied so that only descriptors remain after
                    // segments[0].
                    if(i!=0){
                        index =index + (imgstart+segments[i]).length();
                        strbuf.append(imgstart+segments[i]);
                       
                        segments[i] = "";
                    }else{
                        index = index+segments[i].length();
                    }
                }
            }
            if(lastdex != -1){
                segments[lastdex] = segments[lastdex] + imgend;
            }
            // All rebuilt text is appended to the first segment, so joining the array gives the
            // whole text followed by the descriptors in order. When no tag was found, no block is
            // opened or closed, and the result is the text with its markers restored plus the
            // format string.
            segments[0] = segments[0]+strbuf.toString();
            for(String str:segments){
                newbuf.append(str);
            }
            data = newbuf.toString() + FontFormat.getString();
        }else {
            data = data + FontFormat.getString(); 
        }
        return data;
    }
    
    /**
     * True when the segment starts with a run of digits immediately followed by "<img>&".
     */
    public boolean hasImgEnd(String data){
        Pattern pattern = Pattern.compile("^\\d+<img>&");
        Matcher matcher = pattern.matcher(data);
        return matcher.find();
    }
    
    /**
     * Video, audio and file messages get a localized label; all other types show their data.
     */
    public String getNotifyMsgContent(ImsMessage msg){
        String content ;
        if(msg.getType() == ImsMessage.MSG_VIDEO){
            content = ApplicationVariable.INSTANCE.applicationContext.getString(R.string.chat_vidio);
        }else if(msg.getType() == ImsMessage.MSG_AUDIO){
            content = ApplicationVariable.INSTANCE.applicationContext.getString(R.string.chat_audio);
        }else if(msg.getType() == ImsMessage.MSG_FILE){
            content = ApplicationVariable.INSTANCE.applicationContext.getString(R.string.chat_file);
        }else{
        	content = msg.getData();
        }
        return content;
    }
    
    /**
     * A known id yields the inline tag built from the smiley's own id; an unknown one yields a
     * bracketed label with the number.
     */
    public String getSmileyTip(int emtionId){
       Smiley s =  Smileyhelper.getInstance().getSmiley(emtionId);
       if(s != null){
           return "&" + IMGSTART + s.id + IMGEND + "&";
       }else{
           return "[" + "表情" + emtionId + "]";
       }
    }
    
    
       
    /**
     * For other types, text pieces are concatenated and images are written as inline
     * "&<img>key<img>&" tags. Without a dataList the data string is returned, and items of other
     * classes are skipped.
     */
    public String getCopyTextContent(ImsMessage msg){
        String content = "";
        if(msg.getType() == ImsMessage.MSG_VIDEO){
            content = ApplicationVariable.INSTANCE.applicationContext.getString(R.string.chat_vidio);
        }else if(msg.getType() == ImsMessage.MSG_AUDIO){
            content = ApplicationVariable.INSTANCE.applicationContext.getString(R.string.chat_audio);
        }else if(msg.getType() == ImsMessage.MSG_FILE){
            content = ApplicationVariable.INSTANCE.applicationContext.getString(R.string.chat_file);
        }else if(msg.dataList == null){
            return msg.getData();
        }else{
            for(Object obj:msg.dataList){
                if(obj instanceof String){
                    content = content + obj;
                }else if(obj instanceof SpannableString){
                    content = content + ((SpannableString)obj).toString();
                }else if(obj instanceof ImageMessage){
                    content = content + "&" + IMGSTART + ((ImageMessage)obj).getImgurl() + IMGEND + "&";
                }
            }
        }
        return content;
    }
     
    /**
     * Cuts out the payload between the first tag, at postion, and the last one. Once all tags are
     * removed, the last tag's index moves back by one tag length and becomes the payload end.
     * Example: in "<offlinefile>a:10:k:99<offlinefile>" the last tag starts at 22, giving end 9 in
     * "a:10:k:99", whose fields are name, size, key and owner. The payload needs four fields and a
     * numeric size, or the exception reaches the caller.
     */
    private int analyseOfflineFile(int postion, String content, ImsMessage msg)
    {
        int type = ImsMessage.MSG_FILE;
        int positionFlag = content.lastIndexOf(FILE_TAG);
        content = content.replace(FILE_TAG, "");
        positionFlag = positionFlag - FILE_TAG.length();
        String dataInfo = content.substring(postion, positionFlag);
        msg.setType(type);
        String[] _list = dataInfo.split(DATA_SEPARATOR);
        String filename = FileHelper.getFilename(_list[0]);
        /*文件大小*/
        long filesize = Long.parseLong(_list[1]);
        /*下载码*/
        String fkey = _list[2];
        /*文件所属者*/
        String fileowner = _list[3];
        msg.setFileName(filename);
        msg.setFileSize(filesize);
        msg.setFkey(fkey);
        // The data becomes a download URL on the share file service, with the owner as uid and the
        // key as k.
        String downpath = String.format("%sofs/down.php?uid=%s&k=%s", ChatConfiguration.getShareFileServiceUrl(),
                fileowner, fkey);
        msg.setData(downpath);
        return type;
    }
    
    /**
     * Follows the same payload rules as analyseOfflineFile, and the owner must also parse as a
     * long.
     */
    private int analyseAudio(int postion, String content, ImsMessage msg)
    {
        int type = ImsMessage.MSG_AUDIO;
        msg.setType(type);
        int positionFlag = content.lastIndexOf(AUDIO_TAG);
        content = content.replace(AUDIO_TAG, "");
        positionFlag = positionFlag - AUDIO_TAG.length();
        String dataInfo = content.substring(postion, positionFlag);
        String[] _list = dataInfo.split(DATA_SEPARATOR);
        String filename = FileHelper.getFilename(_list[0]);
        /*文件大小*/
        long filesize = Long.parseLong(_list[1]);
        /*下载码*/
        String fkey = _list[2];
        /*文件所属者*/
        String fileowner = _list[3]; 
        long ownerid = Long.parseLong(fileowner);
        msg.setFileSize(filesize);
        msg.setFkey(fkey);
        String downpath = String.format("%sofs/down.php?uid=%s&k=%s", ChatConfiguration.getShareFileServiceUrl(),
                fileowner, fkey);
        msg.setData(downpath);
        msg.setFileName(filename);
        // For the current user's own audio, the local path is resolved from the message's existing
        // URL and the URL is kept; for anyone else's, the download URL is stored. If the path
        // lookup throws IOException, it is printed and the path stays unset.
        if(ownerid == ApplicationVariable.INSTANCE.getOapUid()){
            try
            {
                File file = FileHelper.getDefaultAudioFile(msg.getUrl());
                msg.setFilePath(file.getPath());
            }
            catch (IOException e)
            {
                e.printStackTrace();  
            }            
        }else{
            msg.setUrl(downpath);
        }
        return type;
    }
    
    /**
     * Only the file name from the payload is used; the type becomes 0 and the data a localized
     * sent or received line. An extraflag of 1 selects the sent text and is reset to 0, so a
     * repeat call gives the received text.
     */
    private int analyseOnlineFile(int postion, String content, ImsMessage msg){
    	int type = 0;
    	msg.setType(type);
    	int positionFlag = content.lastIndexOf(ONLINEFILE_TAG);
        content = content.replace(ONLINEFILE_TAG, "");
        positionFlag = positionFlag - ONLINEFILE_TAG.length();
        String dataInfo = content.substring(postion, positionFlag);
        String[] _list = dataInfo.split(DATA_SEPARATOR);
        String fileName = FileHelper.getFilename(_list[0]);
        int extraflag = msg.getExtraflag();
        if(extraflag == 1){
        	msg.setData(ApplicationVariable.INSTANCE.applicationContext.getString(R.string.chat_online_file_send, fileName));
        	msg.setExtraflag(0);
        }else{
        	msg.setData(ApplicationVariable.INSTANCE.applicationContext.getString(R.string.chat_online_file_receive, fileName));
        }
    	return type;
    }
    
    /**
     * Handles directory tags in the same way as analyseOnlineFile, using the same two localized
     * strings.
     */
    private int analyseDirectory(int postion, String content, ImsMessage msg){
    	int type = 0;
    	msg.setType(type);
    	int positionFlag = content.lastIndexOf(DIRECTORY_TAG);
        content = content.replace(DIRECTORY_TAG, "");
        positionFlag = positionFlag - DIRECTORY_TAG.length();
        String dataInfo = content.substring(postion, positionFlag);
        String[] _list = dataInfo.split(DATA_SEPARATOR);
        String fileName = FileHelper.getFilename(_list[0]);
        int extraflag = msg.getExtraflag();
        if(extraflag == 1){
        	msg.setData(ApplicationVariable.INSTANCE.applicationContext.getString(R.string.chat_online_file_send, fileName));
        	msg.setExtraflag(0);
        }else{
        	msg.setData(ApplicationVariable.INSTANCE.applicationContext.getString(R.string.chat_online_file_receive, fileName));
        }
    	return type;
    }
    
    /**
     * Checks the tags in the order offline file, audio, online file, directory, and the first one
     * found decides. It returns the resulting type, or 0 when none is found. The first two tags
     * match anywhere, while online file and directory tags only match at an index greater than
     * zero.
     */
    public int analyseString(String data, ImsMessage msg)
    {
        int postionFlag = 0;
        int type = 0;
        postionFlag = data.indexOf(FILE_TAG);
        if (postionFlag >= 0)
        {
            type = analyseOfflineFile(postionFlag, data, msg);
        }
        else if((postionFlag = data.indexOf(AUDIO_TAG)) >= 0){
            type = analyseAudio(postionFlag, data, msg);
        }else
        {
        	postionFlag = data.indexOf(ONLINEFILE_TAG);
        	if(postionFlag > 0)
        	{
        		type = analyseOnlineFile(postionFlag, data, msg);
        	}
        	 else
             {
        		 postionFlag = data.indexOf(DIRECTORY_TAG);
        		 if(postionFlag > 0)
        		 {
        			 type = analyseDirectory(postionFlag, data, msg); 
        		 }
             }     	
        }
        return type;
    }
}
