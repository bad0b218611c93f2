/*
 * Converts between XML message payloads and message entities. analysePublicNumberMessage and
 * analyseAppMessage pull-parse an entity's oriMessage and fill its fields, and the create*Message
 * methods build outgoing XML strings. The public-number parse reads the type value first, then
 * hands the parser at body to one parse*Msg helper. That helper consumes events up to its
 * section's closing tag and returns, and the outer loop carries on from there. The builders share
 * the inject* helpers for writing tags and getString for stripping the serializer's declaration
 * header. Both parse entry points return at once when displayContent is already set.
 */
package com.nd.android.u.message.messageUtils;

import android.text.TextUtils;
import android.util.Xml;

import com.common.ApplicationVariable;
import com.common.smiley.Smiley;
import com.nd.android.u.chat.R;
import com.nd.android.u.ims.IMSGlobalVariable;
import com.nd.android.u.message.entity.BaseAppMessage;
import com.nd.android.u.message.entity.PublicNumberMessage;
import com.nd.android.u.utils.CommUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

/**
 * 公共号可识别消息类型
 * 0:文本
1:文本
2:图片
3:语音
4:视频
5:图文(多组)
6:点击菜单提交事件
7:视频
<br></br>
消息为xml格式 格式如下
<msg>
<time>
发送消息的时间
</time>
<type>
消息类型
</type>
<body></body>
</msg>

<type></type>   body(内容主体)
0：文本,1：文本,2：图片,3：语音,4：视频,5：图文(多组),6：点击菜单提交事件,7：视频

</p>
 */
public class XmlMessageAnalyser {
	/**
	 * Prefixes put in front of a file id in the src attribute of outgoing media elements.
	 */
	public static final String SFSHEADER_AUDIO = "SFSA://";
	public static final String SFSHEADER_IMG = "SFSP://";
	public static final String SFSHEADER_VIDEO = "SFSV://";
	public static final String SFS_UID = "&uid=";
	public static final String MSG = "msg";
	/**
	 * Tag and attribute names. Sender, receiver, time, type, span, mood, audio, video, img and app
	 * are matched ignoring case. Id, body, contents, item, title, picurl, summary, event and
	 * eventkey are matched exactly, so their case in incoming XML matters.
	 */
	private static final String TIME = "time";
	private static final String SPAN = "span";
	
	private static final String IMG = "img";
	private static final String VIDEO = "video";
	private static final String AUDIO = "audio";
	private static final String SRC = "src";
	private static final String HREF = "href";
	private static final String BODY = "body";
	private static final String DURA = "dura";
	private static final String ALT = "alt";
	
	private static final String CONTENT = "contents";
	private static final String ITEM = "item";
	private static final String MOOD = "mood";
	private static final String TYPE = "type";
	
	private static final String SENDER = "sender";
	private static final String RECEIVER = "receiver";
	private static final String ID = "id";
	
	private static final String EVENT = "event";
	private static final String EVENT_KEY = "eventkey";
	private static final String APP = "app";
	private static final String BUSINESS = "business";
	private static final String PSP_EVENT = "PSP_EVENT";
	public static final String PICURL = "picurl";
	public static final String SUMMARY = "summary";

	public static final String TITLE = "title";
	
	/**
	 * Values of the body fmt attribute: text and image share 0, audio and video share 1, and event
	 * is 3. These are the same numbers the create methods write as literals.
	 */
	private class BODY_FMT {
		public static final int TEXT = 0;
		public static final int AUDIO = 1;
		public static final int IMG = 0;
		public static final int VIDEO = 1;
		public static final int EVENT = 3;
	}
	

	
	//序列化器输出的xml声明头，生成消息时会被去掉
	private static final String UTF8_HEAD = "<?xml version='1.0' encoding='utf-8' ?>";
	
	
	/**
	 * 解析PublicNumberMessage实体类的oriMessage数据域，并生成displayMEssage数据域。
	 * @param pnMessage
	 */
	public static void analysePublicNumberMessage(PublicNumberMessage pnMessage){
		// A non-null displayContent means the message was already parsed. The text, video and
		// complex parsers always set it, so those messages parse once. Audio and picture set it
		// only when their element is found, and the event parser never sets it, so those can be
		// parsed again.
		if (pnMessage.displayContent != null)
			return;
		try {
			
			
			String xml = pnMessage.oriMessage;
			// Only this exact spelling becomes a newline before parsing; other spellings such as
			// <br/> reach parseTextMsg as br elements.
			xml = xml.replace("<br />", "\n");
			
			XmlPullParser pullParser = XmlPullParserFactory.newInstance()
					.newPullParser();
			InputStream inStream = new ByteArrayInputStream(xml.getBytes());
			
			pullParser.setInput(inStream, "UTF-8");
			int event = pullParser.getEventType();
			String nodeName = "";
			// Each pass handles the current event and then advances. A body parser leaves the
			// parser on its closing tag, so the next() at the bottom moves past it.
			while (event != XmlPullParser.END_DOCUMENT) {
				switch (event) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.END_DOCUMENT:
					break;
				case XmlPullParser.END_TAG:
					nodeName = pullParser.getName();
					if (nodeName.equals(ITEM)) {
					}
					break;
				case XmlPullParser.START_TAG:
					nodeName = pullParser.getName();
					if (nodeName != null) {
						if (nodeName.equalsIgnoreCase(SENDER)) { // 获取sender值
							// Sender, receiver and time are filled only while still 0, so values
							// already on the entity win over the XML; id and type always
							// overwrite.
							if(pnMessage.uidFrom==0){
								pnMessage.uidFrom = CommUtil.parseLong(pullParser.nextText());
							}
						} else if (nodeName.equalsIgnoreCase(RECEIVER)) { // 获取receiver值
							if(pnMessage.uidTo==0){
								pnMessage.uidTo = CommUtil.parseLong(pullParser.nextText());
							}
						} else if (nodeName.equalsIgnoreCase(TIME)) { // 获取time值
							if(pnMessage.createDate==0){
								pnMessage.createDate = CommUtil.parseLong(pullParser.nextText());
							}
						} else if (nodeName.equals(ID)) { // 获取id值
							pnMessage.innerId = CommUtil.parseLong(pullParser.nextText());
						} else if (nodeName.equalsIgnoreCase(TYPE)) { // 获取type值
							// Type must come before body, because the body dispatch reads
							// messageContentType. If body comes first, whatever type the entity
							// already holds decides, e.g. 0 parses the body as text.
							pnMessage.messageContentType = CommUtil.parseInt(pullParser.nextText());
						} else if (nodeName.equals(BODY)) {
							// Any other type value runs no body parser. The outer loop then walks
							// the body's children itself and only picks up sender, time, id or
							// type tags among them.
							switch (pnMessage.messageContentType) {
							case 0:
							case 1:
								parseTextMsg(pullParser, pnMessage);
								break;
							case 2:
								parsePictureMsg(pullParser, pnMessage);
								break;
							case 3:
								parseAudioMsg(pullParser, pnMessage);
								break;
							case 4:
							case 7:
								parseVedioMsg(pullParser, pnMessage);
								break;
							// parseComplexMsg stops at </contents> rather than </body>; the outer
							// loop steps over the remaining tags.
							case 5:
								parseComplexMsg(pullParser, pnMessage);
								break;
							case 6:
								parseEventMsg(pullParser, pnMessage);
								break;
								
							}// end of switch
						}
						
						
					}

					break;
				}
				// 手动向前走
				event = pullParser.next();
			}

		} catch (XmlPullParserException e) {
			// Parse errors are only printed. Fields filled before the failure stay set, and
			// displayContent may stay null, so a later call parses again.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 解析文本消息，将文本、表情和换行拼接到displayContent数据域。
	 * 
	 * @param pullParser
	 * @param pnMessage
	 */
	private static void parseTextMsg(XmlPullParser pullParser,
			PublicNumberMessage pnMessage) throws XmlPullParserException,
			IOException {
		// Starts on the event after <body> and stops at </body>. Text events have a null name and
		// are skipped, so loose text directly inside body is dropped and only span content is
		// kept.
		int event = pullParser.next();
		String nodeName = pullParser.getName();

		// Reset to empty so the appends below start clean; an empty body still marks the message
		// as parsed.
		pnMessage.displayContent = "";
		
		while (!(event == XmlPullParser.END_TAG && nodeName.equals(BODY))) {
			if (nodeName != null) {
				if (event != XmlPullParser.END_TAG) {
					if (nodeName.equalsIgnoreCase(SPAN)) {
						// Moves onto the span's text. The null check covers an empty span, where
						// the next event is not text, and the following </span> is skipped as an
						// end tag.
						pullParser.next();
						if (pullParser.getText() != null)
							pnMessage.displayContent += pullParser
									.getText();
					} else if (nodeName.equalsIgnoreCase(MOOD)) {
						// A mood wraps one empty child named by the type prefix plus an id, e.g.
						// <mood type="s"><s21/></mood>. next() reaches <s21>, removing "s" leaves
						// "21", and &<img>21<img>& is appended.
						String moodType = pullParser.getAttributeValue("",
								TYPE);
						pullParser.next();
						nodeName = pullParser.getName();
						String moodString = nodeName.replace(moodType, "");
						moodString = "&<img>"+moodString+"<img>&";
						pnMessage.displayContent += moodString;
					} else if (nodeName.equalsIgnoreCase("br")) {
						pnMessage.displayContent += "\n";
					}

				}
			}

			event = pullParser.next();
			nodeName = pullParser.getName();
		}



	}

	/**
	 * 解析语音消息，获得语音url的值（文件下载在外部进行).
	 * 
	 * @param pullParser
	 * @param pnMessage
	 */
	private static void parseAudioMsg(XmlPullParser pullParser,
			PublicNumberMessage pnMessage) throws XmlPullParserException,
			IOException {

		// Runs to </body> and reads only the audio element. displayContent becomes the localized
		// audio label there, so a body without audio leaves it null.
		int event = pullParser.next();
		String nodeName = pullParser.getName();
		while (!(event == XmlPullParser.END_TAG && nodeName.equals(BODY))) {
			if (nodeName != null) {
				if (event != XmlPullParser.END_TAG) {
					if (nodeName.equalsIgnoreCase(AUDIO)) {
						pnMessage.displayContent = ApplicationVariable.INSTANCE.applicationContext
										.getString(R.string.chat_audio);
						// The src is stored as written, prefix included.
						pnMessage.url = pullParser.getAttributeValue("", SRC);
						String sDuration = pullParser.getAttributeValue("", DURA);
						pnMessage.duration = CommUtil.parseInt(sDuration);
					}

				}
			}
			event = pullParser.next();
			nodeName = pullParser.getName();
		}

	}

	/**
	 * 解析视频消息，获得视频url和时长，返回给外部,文件下载在外部进行。
	 */
	private static void parseVedioMsg(XmlPullParser pullParser,
			PublicNumberMessage pnMessage) throws XmlPullParserException,
			IOException {
		int event = pullParser.next();
		String nodeName = pullParser.getName();
		// The video label is set before the loop, so displayContent is filled even if no video
		// element appears.
		pnMessage.displayContent = ApplicationVariable.INSTANCE.applicationContext
				.getString(R.string.chat_vidio);
		while (!(event == XmlPullParser.END_TAG && nodeName.equals(BODY))) {
			if (nodeName != null) {
				if (event != XmlPullParser.END_TAG) {
					if (nodeName.equalsIgnoreCase(VIDEO)) {
						// src and dura come from the video element's attributes; the src keeps its
						// prefix.
						pnMessage.url = pullParser.getAttributeValue("", SRC);
						String sDuration = pullParser.getAttributeValue("",
								DURA);
						pnMessage.duration = CommUtil.parseInt(sDuration);
					}

				}
			}
			event = pullParser.next();
			nodeName = pullParser.getName();
		}
	}

	/**
	 * 解析复杂消息，各项内容解析后保存到complexInfos里，并以第一项的title作为displayContent（PublicNumberMessage实体类里面的数据域）。
	 */
	private static void parseComplexMsg(XmlPullParser pullParser,
			PublicNumberMessage pnMessage) throws XmlPullParserException,
			IOException {
		// Runs from after <body> to </contents>. The list is cleared first so it holds only this
		// body's items, and the generic label stands until an item title replaces it.
		int event = pullParser.next();
		String nodeName = pullParser.getName();
		PublicNumberMessage.ComplexInfo complexInfo;
		pnMessage.complexInfos.clear();
		pnMessage.displayContent = ApplicationVariable.INSTANCE.applicationContext
				.getString(R.string.chat_complex);
		
		while (!(event == XmlPullParser.END_TAG && nodeName.equals(CONTENT))) {
			if (nodeName != null) {
				if (event != XmlPullParser.END_TAG) {
					if (nodeName.equals(ITEM)) {
						// The item's href is read from its start tag before parseComplexMsgItem
						// moves the parser past it.
						complexInfo = new PublicNumberMessage.ComplexInfo();
						complexInfo.href = pullParser.getAttributeValue("", HREF);
						// parseComplexMsgItem consumes through </item>, so the next() below moves
						// on to the following sibling.
						parseComplexMsgItem(pullParser,complexInfo);
						pnMessage.complexInfos.add(complexInfo);
					}

				}
			}
			event = pullParser.next();
			nodeName = pullParser.getName();

		}
		
		if (!pnMessage.complexInfos.isEmpty()) {//在pullParser走到</contents>后，如果complexInfos不为空，则将第一个complexInfo的title内容作为复杂信息的概要
			pnMessage.displayContent = pnMessage.complexInfos.get(0).title;
		}
	}

	/**
	 * 解析复杂消息的一个消息单元，将title、picurl、summary保存到complexInfo里，然后返回给上一层解析方法，即 parseComplexMsg()。
	 */
	private static void parseComplexMsgItem(XmlPullParser pullParser,PublicNumberMessage.ComplexInfo complexInfo) throws XmlPullParserException, IOException {
		
		// Runs to </item>. Each field takes the event right after its start tag; unknown names are
		// passed over.
		int event = pullParser.next();
		String nodeName = pullParser.getName();

		while (!(event == XmlPullParser.END_TAG && nodeName.equals(ITEM))) {
			if (nodeName != null) {
				if (event != XmlPullParser.END_TAG) {
					if (nodeName.equals(TITLE)) {
						pullParser.next();
						complexInfo.title = pullParser.getText();
					} else if (nodeName.equals(PICURL)) {
						pullParser.next();
						complexInfo.picurl = pullParser.getText();
					} else if (nodeName.equals(SUMMARY)) {
						pullParser.next();
						complexInfo.summary = pullParser.getText();
					}
				}
			}
			event = pullParser.next();
			nodeName = pullParser.getName();
		}
	}

	/**
	 * 解析图片消息displaycontent数据域，并取出里面的img url数据域,文件的下载在外部进行
	 */
	private static void parsePictureMsg(XmlPullParser pullParser,
			PublicNumberMessage pnMessage) throws XmlPullParserException,
			IOException {
		// Runs to </body>. When an img appears, displayContent becomes the localized image label
		// plus any alt text, e.g. label followed by sunset.
		int event = pullParser.next();
		String nodeName = pullParser.getName();
		
		while (!(event == XmlPullParser.END_TAG && nodeName.equals(BODY))) {
			if (nodeName != null) {
				if (event != XmlPullParser.END_TAG) {
					if (nodeName.equalsIgnoreCase(IMG)) {
						pnMessage.displayContent = ApplicationVariable.INSTANCE.applicationContext
								.getString(R.string.chat_img);
						// The src is stored with its prefix; a later img in the same body
						// overwrites both fields.
						pnMessage.url = pullParser.getAttributeValue("", SRC);
						String altText = pullParser.getAttributeValue("", ALT);
						if(!TextUtils.isEmpty(altText)){
							pnMessage.displayContent += altText;
							
						}
						
					}

				}
			}
			event = pullParser.next();
			nodeName = pullParser.getName();
		}

	}
	

	
	
	/**
	 * Reads event and eventkey only inside an app element whose business attribute is exactly
	 * PSP_EVENT. The inner loop ends on </app>, and the outer one continues toward </body>.
	 * displayContent is not set here.
	 */
	private static void parseEventMsg(XmlPullParser pullParser,PublicNumberMessage pnMessage) throws XmlPullParserException, IOException {
		int event = pullParser.next();
		String nodeName = pullParser.getName();
		
		while (!(event == XmlPullParser.END_TAG && nodeName.equals(BODY))) {
			if (nodeName != null) {
				if (event != XmlPullParser.END_TAG) {
					if (nodeName.equalsIgnoreCase(APP)) {
						String business = pullParser.getAttributeValue("", BUSINESS);
						if(business.equals(PSP_EVENT)){//说明是事件
							event = pullParser.next();
							nodeName = pullParser.getName();
							// Nested scan bounded by </app>, so event tags outside the app element
							// are ignored.
							while (!(event == XmlPullParser.END_TAG && nodeName.equals(APP))) {
								if (nodeName != null) {
									if (event != XmlPullParser.END_TAG) {
										if(nodeName.equals(EVENT)){
											pullParser.next();
											pnMessage.eventName = pullParser.getText(); 
										}else if(nodeName.equals(EVENT_KEY)){
											pullParser.next();
											pnMessage.eventKey = pullParser.getText();
										}
									}
								}
								event = pullParser.next();
								nodeName = pullParser.getName();
							}
						}

					}

				
				}
			}
			event = pullParser.next();
			nodeName = pullParser.getName();
		}		
	}
	
	/**
	 * 生成text消息的xml
	 * params :
	 * datas:图文混排
	 * datas.get(index):文本，或者Smiley
	 * 
	 * */
	public static String createTextMessage(ArrayList<Object> datas, long pspId){
//		<msg>
//			<time>发送消息的时间</time>
//			<type>消息类型</type>
//			<body fmt=消息主体的格式>
//				<span>纯文本消息内容</span>
//				<mood type="s"><s21 /></mood>
//			</body>
//		</msg>
		XmlSerializer xmlSerializer = Xml.newSerializer();
		
		// Builds a type 1 message with body fmt 0. Each String item gives a span, each Smiley
		// gives a mood element, and any other item gives a span of its toString(). Null or empty
		// datas gives one empty span.
		StringWriter writer = new StringWriter();

		try {

			xmlSerializer.setOutput(writer);

			xmlSerializer.startDocument("utf-8", null);

			xmlSerializer.startTag("", MSG);
			
			// Time here is device time in whole seconds, while the other builders use
			// computeServertime().
			injectText(xmlSerializer,TIME,String.valueOf(System.currentTimeMillis()/1000) );

			injectText(xmlSerializer, TYPE, "1");

			// Body is left open so the following elements nest inside it until the endTag below.
			injectAttribute(xmlSerializer,BODY,"fmt","0");
			
			if(datas==null||datas.size()==0){
				injectTag(xmlSerializer, SPAN);
			}else{
				int count = datas.size();
				for(int i=0;i<count;i++){
					Object d = datas.get(i);
					if(d instanceof String){
						injectText(xmlSerializer, SPAN, (String)d);
					}else if(d instanceof Smiley){
						// A smiley with id 21 becomes <mood type="s"><s21 /></mood>, the form
						// parseTextMsg turns back into &<img>21<img>&.
						String text = "s"+((Smiley)d).id;
						injectAttribute(xmlSerializer, MOOD, TYPE, "s");
						injectTag(xmlSerializer, text);
						xmlSerializer.endTag("", "mood");
					}else{
						injectText(xmlSerializer, SPAN, d.toString());
					}
				}
			}
			
			xmlSerializer.endTag("", "body");
			xmlSerializer.endTag("", "msg");

			xmlSerializer.endDocument();

		} catch (IllegalArgumentException e) {

			// Serializer errors are printed and the method still returns whatever was written up
			// to the failure.
			e.printStackTrace();

		} catch (IllegalStateException e) {

			e.printStackTrace();

		} catch (IOException e) {

			e.printStackTrace();

		}
		
		// getString strips the XML declaration so the result starts at <msg>.
		return getString(writer);
	}
	
	
	
	
	/**
	 * 生成图片消息的xml
	 * 
	 * */
//     <msg>
//			<time>发送消息的时间</time>
//			<type>消息类型</type>
//			<body fmt="0">
//				<img src="SFSP://文件的ID" />
//			</body>
//		</msg>
	public static String createImgMessage(String furl, long pspId){
		XmlSerializer xmlSerializer = Xml.newSerializer();
		
		StringWriter writer = new StringWriter();

		try {

			xmlSerializer.setOutput(writer);

			xmlSerializer.startDocument("utf-8", null);

			xmlSerializer.startTag("", MSG);
			
			injectText(xmlSerializer,TIME,String.valueOf(IMSGlobalVariable.getInstance().computeServertime()) );

			injectText(xmlSerializer, TYPE, "2");

			injectAttribute(xmlSerializer,BODY,"fmt","0");
			
			// Opening img and closing it immediately yields an empty element carrying only src.
			injectAttribute(xmlSerializer, XmlMessageAnalyser.IMG,XmlMessageAnalyser.SRC,XmlMessageAnalyser.SFSHEADER_IMG+furl);
			xmlSerializer.endTag("", XmlMessageAnalyser.IMG);
			
			xmlSerializer.endTag("", "body");
			xmlSerializer.endTag("", "msg");

			xmlSerializer.endDocument();

		} catch (IllegalArgumentException e) {

			e.printStackTrace();

		} catch (IllegalStateException e) {

			e.printStackTrace();

		} catch (IOException e) {

			e.printStackTrace();

		}
		
		return getString(writer);
	}
	
	/**
	 * 生成语音消息的xml
	 *
     	<msg>
			<time>发送消息的时间</time>
			<type>消息类型</type>
			<body fmt="1">
			<audio src="SFSA://文件的ID&uid=用户id" 
				dura="语音时长"/>
			</body>
		</msg>*/
	public static String createAudioMessage(String furl, int duration, long pspId){
		XmlSerializer xmlSerializer = Xml.newSerializer();
		
		StringWriter writer = new StringWriter();

		try {

			xmlSerializer.setOutput(writer);

			xmlSerializer.startDocument("utf-8", null);

			xmlSerializer.startTag("", MSG);
			
			injectText(xmlSerializer,TIME,String.valueOf(IMSGlobalVariable.getInstance().computeServertime()) );

			injectText(xmlSerializer, TYPE, "3");

			injectAttribute(xmlSerializer,BODY,"fmt","1");
			// The uid is read at call time from the application state and appended after the &uid=
			// separator.
			long uid = ApplicationVariable.INSTANCE.getOapUid();
			// The two arrays are paired by index, so their order must match.
			injectAttributes(xmlSerializer, XmlMessageAnalyser.AUDIO, new String[]{XmlMessageAnalyser.SRC,XmlMessageAnalyser.DURA}, new String[]{
					XmlMessageAnalyser.SFSHEADER_AUDIO + furl+SFS_UID+uid, String.valueOf(duration)});
			xmlSerializer.endTag("", XmlMessageAnalyser.AUDIO);
			
			xmlSerializer.endTag("", "body");
			xmlSerializer.endTag("", "msg");

			xmlSerializer.endDocument();

		} catch (IllegalArgumentException e) {

			e.printStackTrace();

		} catch (IllegalStateException e) {

			e.printStackTrace();

		} catch (IOException e) {

			e.printStackTrace();

		}
		
		return getString(writer);


	}
	
	/**
	 * 生成视频消息的xml
	 
	 <msg>
			<time>发送消息的时间</time>
			<type>消息类型</type>
			<body fmt="1">
			<video src="SFSA://文件的ID&uid=用户id"
				dura="视频时长" img="缩略图"/>
			</body>
		</msg>
	 */
	public static String createVideoMessage(String furl, int duration, long pspId,String thmb){
		// Builds a type 4 message with body fmt 1 and one video element carrying src, dura and an
		// img attribute holding the thumbnail value passed as thmb.
		XmlSerializer xmlSerializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		
		try {
			xmlSerializer.setOutput(writer);
			xmlSerializer.startDocument("utf-8", null);
			xmlSerializer.startTag("", MSG);
			injectText(xmlSerializer,TIME,String.valueOf(IMSGlobalVariable.getInstance().computeServertime()) );
			injectText(xmlSerializer, TYPE, "4");
			injectAttribute(xmlSerializer,BODY,"fmt","1");
			long uid = ApplicationVariable.INSTANCE.getOapUid();
			injectAttributes(xmlSerializer, XmlMessageAnalyser.VIDEO,new String[]{XmlMessageAnalyser.SRC,XmlMessageAnalyser.DURA,XmlMessageAnalyser.IMG}, new String[]{
					XmlMessageAnalyser.SFSHEADER_AUDIO + furl+SFS_UID+uid, String.valueOf(duration),thmb});	
			xmlSerializer.endTag("", XmlMessageAnalyser.VIDEO);
			xmlSerializer.endTag("", "body");
			xmlSerializer.endTag("", "msg");

			xmlSerializer.endDocument();

		} catch (IllegalArgumentException e) {

			e.printStackTrace();

		} catch (IllegalStateException e) {

			e.printStackTrace();

		} catch (IOException e) {

			e.printStackTrace();

		}
		
		return getString(writer);
	}
	
	/**
	 * 生成菜单事件消息的xml，包含event和eventkey
	 */
	public static String createEventMessage(String event_, String eventKey){
		// Builds a type 6 message with body fmt 3 and an app element whose business is PSP_EVENT,
		// holding event and eventkey. This is the shape parseEventMsg reads back.
		XmlSerializer xmlSerializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();

		try {

			xmlSerializer.setOutput(writer);

			xmlSerializer.startDocument("utf-8", null);

			xmlSerializer.startTag("", MSG);
			
			injectText(xmlSerializer,TIME,String.valueOf(IMSGlobalVariable.getInstance().computeServertime()) );

			injectText(xmlSerializer, TYPE, "6");

			injectAttribute(xmlSerializer,BODY,"fmt","3");
			injectAttribute(xmlSerializer,APP,"business","PSP_EVENT");
			
			injectText(xmlSerializer, EVENT, event_);
			injectText(xmlSerializer, EVENT_KEY, eventKey);
			xmlSerializer.endTag("", APP);
			
			xmlSerializer.endTag("", "body");
			xmlSerializer.endTag("", "msg");

			xmlSerializer.endDocument();

		} catch (IllegalArgumentException e) {

			e.printStackTrace();

		} catch (IllegalStateException e) {

			e.printStackTrace();

		} catch (IOException e) {

			e.printStackTrace();

		}
		
		return getString(writer);
	}
	
	
	/**
	 * Opens the tag and sets one attribute but leaves the tag open. The caller must add children
	 * or call endTag, and XmlSerializer allows attributes only before any child content.
	 */
	private static void injectAttribute(XmlSerializer xmlSerializer,String tag,String attr,String attrContent) throws IllegalArgumentException,
			IllegalStateException, IOException{
		xmlSerializer.startTag("", tag);
		
		xmlSerializer.attribute("", attr, attrContent);
	}
	
	/**
	 * Writes attrs[i] with attrContents[i] in order, so attrContents must be at least as long as
	 * attrs; the tag is left open like injectAttribute.
	 */
	private static void injectAttributes(XmlSerializer xmlSerializer,String tag,String[] attrs,String[] attrContents) throws IllegalArgumentException,
			IllegalStateException, IOException{
		xmlSerializer.startTag("", tag);
		int count = attrs.length;
		for(int i=0;i<count;i++){
		xmlSerializer.attribute("", attrs[i], attrContents[i]);
		}
	}
	
	/**
	 * Writes a complete element with escaped text content, e.g. <type>3</type>.
	 */
	private static void injectText(XmlSerializer xmlSerializer,String tag,String content) throws IllegalArgumentException,
			IllegalStateException, IOException{
		xmlSerializer.startTag("", tag);
		
		xmlSerializer.text(content);
		xmlSerializer.endTag("", tag);
	}
	
	/**
	 * Writes an element with no content, which the serializer emits in self-closing form.
	 */
	private static void injectTag(XmlSerializer xmlSerializer,String tag) throws IllegalArgumentException,
			IllegalStateException, IOException{
		xmlSerializer.startTag("", tag);
		
		xmlSerializer.endTag("", tag);
	}

	
	/**
	 * A null writer gives an empty string; otherwise the writer's text is returned without the
	 * declaration header.
	 */
	private static String getString(StringWriter stringWriter){
		String result = "";
		if(stringWriter!=null){
			result = stringWriter.toString();
			if (result.contains(UTF8_HEAD)){
				result = result.replace(UTF8_HEAD, "");
			} 
		}
		return result;
		
	}
	
	/**
	 * 解析BaseAppMessage实体类的oriMessage数据域，取出应用id、业务代码和权限码，app节点交给消息自身解析。
	 * @param appMsg
	 */
	public static void analyseAppMessage(BaseAppMessage appMsg){
		// Same once-only guard as analysePublicNumberMessage, keyed on displayContent.
		if (appMsg.displayContent != null)
			return;
		try {
			
			
			String xml = appMsg.oriMessage;
			xml = xml.replace("<br />", "\n");
			
			XmlPullParser pullParser = XmlPullParserFactory.newInstance()
					.newPullParser();
			InputStream inStream = new ByteArrayInputStream(xml.getBytes());
			
			pullParser.setInput(inStream, "UTF-8");
			int event = pullParser.getEventType();
			String nodeName = "";
			while (event != XmlPullParser.END_DOCUMENT) {
				switch (event) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.END_DOCUMENT:
					break;
				case XmlPullParser.END_TAG:
					nodeName = pullParser.getName();
					if (nodeName.equals(ITEM)) {
					}
					break;
				case XmlPullParser.START_TAG:
					nodeName = pullParser.getName();
					if (nodeName == null) {
						break;
					}
					nodeName = pullParser.getName();
					// The app id, business code and permission code are read from the body start
					// tag's attributes; the body's children are then scanned by this loop.
					if (nodeName.equalsIgnoreCase("body")) {
						appMsg.appId = CommUtil.getIntFromXml(pullParser,"appid");
						appMsg.bussinessId = pullParser.getAttributeValue("", "bussid");
						appMsg.appCode = pullParser.getAttributeValue("", "permcode");
//						[body fmt=应用事件类型]
//						[app appid=应用id  bussid=业务代码  permcode="应用权限码"]
//							应用消息文本
//						[/app]
//						[/body]
						break;
					}
					// Start tags other than body and app are ignored.
					if (!nodeName.equalsIgnoreCase(APP)) {
						break;
					}
					// analyseXmlDetail gets the parser positioned on <app> and may advance it. A
					// false result ends the whole parse at once, while true lets this loop
					// continue from wherever the parser was left.
					if(!appMsg.analyseXmlDetail(pullParser))return;

					break;
				}
				// 手动向前走
				event = pullParser.next();
			}

		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	
}
