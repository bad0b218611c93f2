/*
 * Holds one ERP task notification and moves it between three forms: parseFromXml fills the public
 * fields from an incoming XML message body, and packToJson and parseFromJson write the same fields
 * to a JSON string and read them back. parseFromXml walks the document and hands each app element
 * to parseMsg, which accepts only an ERP_TASK business and copies its child element texts into the
 * fields. Every method writes straight into this instance, so a parse that stops part way keeps
 * the fields it had already set. The clickable flag is carried by neither format.
 */
package com.common.Entity;

import android.text.TextUtils;

import com.nd.android.u.utils.CommUtil;
import com.nd.android.u.utils.Log;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * @Description: ERP通知消息信息
 *
 */
public class ErpInfo implements Serializable
{
	/**
	 * 待受理与待办结
	 */
	public static final int STATUS_TOACCEPT_TOFINISH = 0;
	/**
	 * 已受理与已办结
	 */
    public static final int STATUS_ACCEPTED_FINISHED = 1;
	/**
	 * 重新受理
	 */
    public static final int STATUS_REFUSE_REDO = 2;
	/**
	 * 抄送明细
	 */
    public static final int STATUS_DETAIL = 3;
    
	/**
	 * 分配人
	 */
    public static final int TYPE_ALLOCATER = 0;
	/**
	 * 受理人
	 */
    public static final int TYPE_ACCEPTER = 1;
	/**
	 * 抄送人
	 */
    public static final int TYPE_COPYTO = 2;
    
    public static final int RESULT_SUCCESS = 12;

    public static final int RESULT_FAIL = 13;

    public static final int RESULT_CANCEL = 14;
    
    private static final String TAG = "ErpInfo";

    private static final long serialVersionUID = 1L;

    /**
     * Starts at -1, which matches none of the STATUS_ constants, until a parse sets it;
     * parseFromJson sets 0 when the key is absent, because optInt defaults to 0.
     */
    public int status = -1;//对应状态

    public int type;//分配人/受理人/抄送人

    public int isNeedProject;
    
    public int level = 0;

    public int appId;

    public String appCode;

    public String taskId;

    public String content;

    public String tasktitle;

    public String projectname;

    public String projectid;

    public String bussinessId;

    public String tasktime;
    
    public String generateId;
    
    public boolean clickable = true;

    /**
     * optString and optInt give an empty string or 0 for a missing key instead of failing, so
     * {"taskId":"7"} leaves status 0, level 0 and content empty. Text that is not a JSON object
     * throws in the constructor, is printed, and leaves every field unchanged.
     */
    public void parseFromJson(String json)
    {
        try
        {
            JSONObject jo;
            jo = new JSONObject(json);
            bussinessId = jo.optString("bussinessId");
            taskId = jo.optString("taskId");
            content = jo.optString("content");
            appCode = jo.optString("appCode");
            appId = jo.optInt("appId");
            isNeedProject = jo.optInt("isNeedProject");
            type = jo.optInt("type");
            level = jo.optInt("level");
            status = jo.optInt("status");
            tasktitle = jo.optString("tasktitle");
            projectid = jo.optString("projectid");
            projectname = jo.optString("projectname");
            tasktime = jo.optString("tasktime");
            generateId = jo.optString("generateId");
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Writes the same keys parseFromJson reads, so the two round-trip; JSONObject.put leaves out a
     * null string field, which then comes back as an empty string.
     */
    public String packToJson()
    {
        String cardJson = null;
        JSONObject jo = new JSONObject();
        try
        {
            jo.put("bussinessId", bussinessId);
            jo.put("taskId", taskId);
            jo.put("content", content);
            jo.put("appCode", appCode);
            jo.put("appId", appId);
            jo.put("isNeedProject", isNeedProject);
            jo.put("type", type);
            jo.put("status", status);
            jo.put("tasktitle", tasktitle);
            jo.put("projectid", projectid);
            jo.put("projectname", projectname);
            jo.put("tasktime", tasktime);
            jo.put("level", level);
            jo.put("generateId", generateId);
            cardJson = jo.toString();
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return cardJson;
    }

    /**
     * Acts only on start tags: a body element supplies appId (CommUtil.getIntFromXml with the name
     * appid) and bussinessId (its bussid attribute), and an app element goes to parseMsg. Parser
     * and I/O errors are logged and end the scan.
     */
    public void parseFromXml(String xmlBody)
    {
        try
        {
            XmlPullParser xmlPull;
            xmlPull = XmlPullParserFactory.newInstance().newPullParser();
            InputStream in = new ByteArrayInputStream(xmlBody.getBytes());
            xmlPull.setInput(in, "UTF-8");
            int eventType = xmlPull.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT)
            {
                switch (eventType)
                {
                    case XmlPullParser.START_TAG:
                        String xmlName = xmlPull.getName();
                        if (xmlName.equalsIgnoreCase("body"))
                        {
                            appId = CommUtil.getIntFromXml(xmlPull, "appid");
                            bussinessId = xmlPull.getAttributeValue("", "bussid");
                        }
                        else if (xmlName.equalsIgnoreCase("app"))
                        {
                            boolean isErp = parseMsg(xmlPull);
                            if (isErp)
                            {
                            }
                            else
                            {
                                // An app element that is not an ERP task ends parsing at once, so
                                // no later body or app element is read.
                                return;
                            }
                        }
                        break;
                    default:
                        break;
                }
                eventType = xmlPull.next();
            }
        }
        catch (XmlPullParserException e)
        {
            Log.d(TAG, e.toString());
        }
        catch (IOException e)
        {
            Log.d(TAG, e.toString());
        }
    }

    /**
     * Called with the parser on an app start tag; the business attribute must equal ERP_TASK
     * exactly, otherwise it returns false without moving the parser.
     */
    private boolean parseMsg(XmlPullParser xmlPull) throws XmlPullParserException, IOException
    {
        String business = xmlPull.getAttributeValue("", "business");
        if (TextUtils.isEmpty(business) || !business.equals("ERP_TASK"))
        {
            return false;
        }
        int eventType = xmlPull.next();
        int xmlType;
        String xmlName = xmlPull.getName();
        // Runs until the closing app tag. getName is null on text events, but the equals check
        // runs only for END_TAG events, which carry a name, so the null is never dereferenced.
        while ((eventType != XmlPullParser.END_TAG) || (!xmlName.equals("app")))
        {
            if ((xmlName == null) || (eventType == XmlPullParser.END_TAG))
            {

            }
            else if (xmlName.equalsIgnoreCase("taskid"))
            {
                // Each field branch steps once to the element's text and reads it; the next() at
                // the loop's end then lands on that element's end tag, which the first branch
                // skips. For <taskid>42</taskid> the events are START_TAG, TEXT 42, END_TAG.
                eventType = xmlPull.next();
                taskId = xmlPull.getText();
            }
            else if (xmlName.equalsIgnoreCase("tasktitle"))
            {
                eventType = xmlPull.next();
                tasktitle = xmlPull.getText();
            }
            else if (xmlName.equalsIgnoreCase("tasktime"))
            {
                eventType = xmlPull.next();
                tasktime = xmlPull.getText();
            }
            else if (xmlName.equalsIgnoreCase("projectid"))
            {
                eventType = xmlPull.next();
                projectid = xmlPull.getText();
            }
            else if (xmlName.equalsIgnoreCase("projectname"))
            {
                eventType = xmlPull.next();
                projectname = xmlPull.getText();
            }
            else if (xmlName.equalsIgnoreCase("msg"))
            {
                // The level attribute is read before next() because attributes are only available
                // while the parser sits on the start tag.
                level = CommUtil.getIntFromXml(xmlPull, "level");
                eventType = xmlPull.next();
                content = xmlPull.getText();
            }
            else if (xmlName.equalsIgnoreCase("type"))
            {
                eventType = xmlPull.next();
                // The type and status texts must be plain integers such as 1, or Integer.parseInt
                // throws NumberFormatException.
                xmlType = Integer.parseInt(xmlPull.getText());
                type = xmlType;
            }
            else if (xmlName.equalsIgnoreCase("status"))
            {
                eventType = xmlPull.next();
                xmlType = Integer.parseInt(xmlPull.getText());
                status = xmlType;
            }
            eventType = xmlPull.next();
            xmlName = xmlPull.getName();
        }
        return true;
    }

}
