/*
 * Static helpers for the weibo screens. They turn tweet text into a SpannableString with clickable
 * mention, URL and hashtag spans, measure and shorten tweets by a weighted character count, format
 * timestamps relative to now, and wire up dialogs, local broadcasts, the posting service and a tap
 * listener. resolveAll chains the span steps: it applies smileys to the display text with mention
 * markup removed, then resolveAt, resolveUrl and resolveHashtags each add spans to that same
 * SpannableString, matching against its current text so offsets agree. processLongTweet gets its
 * cut index from getWordCount, then uses findAt, findUrl and findHashtag to move the cut before a
 * mention tag, URL or hashtag that crosses it. No static state is mutable; ShowInputTouchListener
 * keeps its gesture coordinates per instance.
 */
package com.nd.weibo.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.smiley.Smileyhelper;
import com.nd.android.u.cloud.activity.WebViewActivity;
import com.nd.android.u.utils.CommUtil;
import com.nd.android.u.utils.RegexUtils;
import com.nd.android.u.utils.ToastUtils;
import com.nd.android.u.weiboInterfaceImpl.WeiboCallOtherModel;
import com.nd.android.u.widget.WbAtView;
import com.nd.weibo.R;
import com.nd.weibo.buss.PostTweetService;
import com.nd.weibo.buss.type.TopicInfo;
import com.nd.weibo.buss.type.TopicInfoList;
import com.nd.weibo.buss.type.WbAtInfo;
import com.nd.weibo.ui.HashtagsListActivity;
import com.nd.weibo.ui.TweetListAdapterBase;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.regex.Matcher;

import org.apache.commons.lang.time.FastDateFormat;

public class Utils {

    public static final int TYPE_ND_TWEET = 0;
    public static final int TYPE_SINA_TWEET = 1;
    public static final int TYPE_UNKNOWN_TWEET = -1;
    /**
     * Weighted limit checked by processLongTweet; the two-argument getWordCount passes the same
     * value, 140, as a literal.
     */
    public static final int MAX_SIZE_OF_TWEET = 140;

    /**
     * Size argument handed to Smileyhelper each time smiley spans are built.
     */
    public static final int SMILEY_SIZE = 18;

    /**
     * Only static members exist, so instances are never needed.
     */
    private Utils() {
    }

    /**
     * The order matters: smileys go on first, and each later step matches against ss.toString() so
     * its offsets fit the text already spanned. sourceContent still goes to resolveAt because the
     * user ids live only in the mention markup that getOnlyAtContent strips.
     */
    public static SpannableString resolveAll(Context context, String sourceContent) {
        String onlyAtContent = WbAtView.getOnlyAtContent(sourceContent);

        SpannableString ss = Smileyhelper.getInstance().getSmileySpannableString(onlyAtContent, 1,
                SMILEY_SIZE);

        ss = resolveAt(ss.toString(), sourceContent, ss);

        ss = resolveUrl(context, ss.toString(), ss);

        return resolveHashtags(ss.toString(), ss);
    }

    /**
     * Builds the same smiley rendering as resolveAll but adds no link spans; context is not used.
     */
    public static SpannableString resolveSmiley(Context context, String sourceContent) {

        return Smileyhelper.getInstance().getSmileySpannableString(sourceContent, 1, SMILEY_SIZE);
    }

    /**
     * 解析#话题
     * 
     * @param sourceContent
     *            原始字符串
     * @param result
     *            SpannableString
     */
    public static SpannableString resolveHashtags(String sourceContent, SpannableString result) {
        // When a SpannableString is passed in, sourceContent must be its exact text, or the match
        // offsets land on the wrong characters.
        if (result == null) {
            result = new SpannableString(sourceContent);
        }
        Matcher m = RegexUtils.HASHTAGS_PATTERN.matcher(sourceContent);
        while (m.find()) {
            String hashtagsMatch = m.group();
            // substring(0, length) returns the whole match, so the span URL keeps the hashtag
            // delimiters; onClick later strips the first and last character.
            String subHashtagsMatch = hashtagsMatch.substring(0, hashtagsMatch.length());
            result.setSpan(new URLSpanNoUnderline(subHashtagsMatch, URLSpanNoUnderline.SpanType.HASHTAGS), m.start(),
                    m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return result;
    }

    public static SpannableString resolveAt(String onlyAtContent, String sourceContent, SpannableString result) {
        int start = 0;
        // The id list is parsed from the marked-up source, while the spans are placed on the
        // display text; an empty source gives an empty list.
        ArrayList<WbAtInfo> wbAtInfoList = getNameIdList(sourceContent);

        if (result == null) {
            result = new SpannableString(sourceContent);
        }

        // If there is no display text, the spannable is returned with no mention spans added.
        if (TextUtils.isEmpty(onlyAtContent)) {
            return result;
        }

        if (wbAtInfoList.size() > 0) {
            for (WbAtInfo info : wbAtInfoList) {
                // The search resumes after the previous hit, so repeated names map in order to
                // successive occurrences. For example, two tags for the same name with ids 5 and 9
                // link the first visible occurrence to 5 and the second to 9. A name that is not
                // found leaves start unchanged and gets no span.
                int index = onlyAtContent.indexOf(info.atName, start);

                if (index != -1) {
                    start = index + info.atName.length();
                    // The uid is boxed into the span's extra object, and onClick reads it back
                    // only if it is a Long.
                    result.setSpan(new URLSpanNoUnderline(info.atName, URLSpanNoUnderline.SpanType.AT,
                            Long.valueOf(info.atUid)), index, start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        return result;
    }

    /**
     * For each mention tag, the name comes from the mention pattern applied to the whole tag and
     * the uid from the tag's opening part. A tag where either is missing is skipped. If the uid
     * text is not a decimal long, Long.valueOf throws NumberFormatException.
     */
    protected static ArrayList<WbAtInfo> getNameIdList(String sourceContent) {
        ArrayList<WbAtInfo> wbAtInfoList = new ArrayList<WbAtInfo>();

        if (TextUtils.isEmpty(sourceContent)) {
            return wbAtInfoList;
        }

        Matcher m = RegexUtils.AT_M_TAG_PATTERN.matcher(sourceContent);
        while (m.find()) {
            String strM = m.group();
            Matcher beginM = RegexUtils.M_TAG_BEGIN_PATTERN.matcher(strM);
            if (beginM.find()) {
                String strBegin = beginM.group();

                Matcher uidM = RegexUtils.AT_UID_PATTERN.matcher(strBegin);
                Matcher atM = RegexUtils.AT_PATTERN.matcher(strM);

                if (atM.find() && uidM.find()) {
                    WbAtInfo wbAtInfo = new WbAtInfo();
                    wbAtInfo.atName = atM.group();
                    wbAtInfo.atUid = Long.valueOf(uidM.group());

                    wbAtInfoList.add(wbAtInfo);
                }
            }
        }

        return wbAtInfoList;
    }

    /**
     * Each URL match gets two spans over the same range: a clickable one holding the URL
     * normalized by CommUtil.makeUrl, and a UrlImageSpan that draws a rendered label in place of
     * the URL text. A view is inflated and rasterized once per match.
     */
    public static SpannableString resolveUrl(Context context, String sourceContent, SpannableString result) {

        if (result == null) {
            result = new SpannableString(sourceContent);
        }

        Matcher m = RegexUtils.WEB_URL.matcher(sourceContent);
        while (m.find()) {
            result.setSpan(new URLSpanNoUnderline(CommUtil.makeUrl(m.group()), URLSpanNoUnderline.SpanType.URL),
                    m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            result.setSpan(new UrlImageSpan(getImageSpanDrawble(context, false, null)), m.start(), m.end(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return result;
    }

    /**
     * 给于社区部分字符设置 @某人
     * 
     * @param sourceContent
     *            原始字符串
     */
    public static SpannableString resolveAt(String sourceContent) {
        // Plain mention pattern with no uid lookup; the spans get type UNKNOW, so they take the
        // default link color and clicking them does nothing.
        SpannableString result = new SpannableString(sourceContent);
        Matcher m = RegexUtils.AT_PATTERN.matcher(sourceContent);

        while (m.find()) {
            result.setSpan(new URLSpanNoUnderline(m.group()), m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return result;
    }

    /**
     * Rasterizes a label TextView into a drawable for URL image spans. Text defaults to the
     * wblst_url_text resource when content is null, and press selects the pressed or normal
     * background.
     */
    public static Drawable getImageSpanDrawble(Context context, boolean press, String content) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        TextView textView = (TextView) inflater.inflate(R.layout.wblst_url_textview, null);
        if (content == null) {
            textView.setText(R.string.wblst_url_text);
        } else {
            textView.setText(content);
        }

        if (press) {
            textView.setBackgroundResource(R.drawable.wblst_url_bg_press);
        } else {
            textView.setBackgroundResource(R.drawable.wblst_url_bg_normal);
        }

        // init textview
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        // An inflated view with no parent has zero size until it is measured and laid out.
        // UNSPECIFIED gives its natural size, and without the layout call getWidth() would be 0
        // and Bitmap.createBitmap would throw IllegalArgumentException.
        textView.measure(spec, spec);
        textView.layout(0, 0, textView.getMeasuredWidth(), textView.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(textView.getWidth(), textView.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.translate(-textView.getScrollX(), -textView.getScrollY());
        textView.draw(canvas);

        textView.setDrawingCacheEnabled(true);

        Bitmap cacheBmp = textView.getDrawingCache();
        // The cache bitmap is copied before destroyDrawingCache so the returned drawable does not
        // share the bitmap the view releases.
        Bitmap viewBmp = cacheBmp.copy(Bitmap.Config.ARGB_8888, true);

        textView.destroyDrawingCache();

        BitmapDrawable bmpDrawable = new BitmapDrawable(context.getResources(), viewBmp);
        // ImageSpan sizes itself from the drawable's bounds, so unset bounds would give a
        // zero-size image.
        bmpDrawable.setBounds(0, 0, bmpDrawable.getIntrinsicWidth(), bmpDrawable.getIntrinsicHeight());

        return bmpDrawable;
    }

    public static UrlImageSpan setUrlImageSpan(TextView WbTxtView, UrlImageSpan imagespan, Spannable buffer,
            boolean press, String content) {

        // Start and end are read before removal because getSpanStart and getSpanEnd return -1 for
        // a span that is not attached.
        int start = buffer.getSpanStart(imagespan);
        int end = buffer.getSpanEnd(imagespan);

        // 移除原来图片
        buffer.removeSpan(imagespan);

        UrlImageSpan newImageSpan = null;
        // If the old span was not in the buffer, nothing is added and null is returned. Otherwise
        // the new pressed or normal image covers the same range, and setText pushes the changed
        // buffer to the view so it redraws.
        if (start != -1 && end != -1) {
            newImageSpan = new UrlImageSpan(getImageSpanDrawble(WbTxtView.getContext(), press, content));
            buffer.setSpan(newImageSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            WbTxtView.setText(buffer);
        }

        return newImageSpan;
    }

    /**
     * 人性化时间显示方式
     * 
     * @param timestamp
     *            创建时间戳,单位为秒.
     * @return
     */
    public static String format2HumanTime(Context ctx, long timestamp) {
        // 转换为毫秒
        long timeMillis = timestamp * 1000;

        // 计算时间差
        long diffSecond = System.currentTimeMillis() - timeMillis;

        // 时间差为负数时按0处理
        if (diffSecond <= 0) {
            diffSecond = 0L;
        }

        // timestamp is in seconds and diffSecond actually holds milliseconds. A timestamp in the
        // future counts as a zero difference and therefore shows as one minute ago.
        String s = "";
        // Under an hour the minutes are floored with a minimum of 1: 30 s shows 1, and 150 s shows
        // 2.
        if (diffSecond < DateUtils.HOUR_IN_MILLIS) {
            long minute = diffSecond / DateUtils.MINUTE_IN_MILLIS;
            if (minute == 0) {
                minute = 1;
            }
            s = new StringBuilder(String.valueOf(minute)).append(ctx.getResources().getString(R.string.minutes_before))
                    .toString();
        } else {
            // 格式化访问
            StringBuilder formateDate = new StringBuilder();
            // 今天
            Calendar now = Calendar.getInstance();
            // 创建时间
            Calendar base = Calendar.getInstance();
            base.setTimeInMillis(timeMillis);

            // 是否有年差？
            int diffYear = now.get(Calendar.YEAR) - base.get(Calendar.YEAR);

            // 当年的第几天?
            int diffDate = 0;
            String pattern = "";
            // A different calendar year always uses the full date, even across midnight on Dec 31.
            // Within the same year, the day-of-year gap picks the today or yesterday resource
            // pattern, or month-day: created 23:30 yesterday with now 00:40 is more than an hour,
            // diffDate is 1, so the yesterday pattern applies.
            if (diffYear > 0) {
                pattern = "yyyy-MM-dd HH:mm";
            } else {
                diffDate = now.get(Calendar.DAY_OF_YEAR) - base.get(Calendar.DAY_OF_YEAR);

                if (diffDate == 0) {
                    pattern = ctx.getResources().getString(R.string.today_hm);
                } else if (diffDate == 1) {
                    pattern = ctx.getResources().getString(R.string.yesterday_hm);
                } else {
                    pattern = "MM-dd HH:mm";
                }
            }

            // 格式化时间.
            FastDateFormat df = FastDateFormat.getInstance(pattern, null, null);
            formateDate.append(df.format(timeMillis));
            s = formateDate.toString();
        }

        return s;
    }

    /**
     * Text within 140 weighted units is returned unchanged. Otherwise it is cut at len[1], the raw
     * index just past the last character that fit, and "..." is appended. The cut moves back to
     * the start of a mention tag crossing it, else to before a smiley code crossing it, else to
     * the start of a URL, else to the start of a hashtag. Any StringIndexOutOfBoundsException
     * leaves longText as it was, since each assignment happens only after substring succeeds.
     */
    public static String processLongTweet(String longText) {
        if (!TextUtils.isEmpty(longText)) {
            float[] len = getWordCount(longText, true);
            try {
                if (!(len[0] <= MAX_SIZE_OF_TWEET)) {
                    StringBuilder retStr = new StringBuilder("...");

                    int atStart = findAt(longText, (int) len[1]);

                    if (atStart > 0) {
                        longText = retStr.insert(0, longText.substring(0, atStart)).toString();
                    } else {
                        // A start at index 0 is excluded by left > 0, just as atStart > 0 excludes
                        // a tag at the very beginning.
                        int left = longText.substring(0, (int) len[1]).lastIndexOf("[");
                        // 防止把表情截断
                        if (left > 0) {
                            // right is the index just past the first ']' after left. For example,
                            // with len[1]=200, '[' at 198 and ']' at 201, right is 202. Since 202
                            // > 200 and 202-198 = 4 < 6, the cut moves to 198 so the smiley code
                            // is dropped whole.
                            int right = longText.substring(left + 1).indexOf("]") + (left + 1) + 1;
                            if ((right > len[1]) && ((right - left) < 6)) {
                                longText = retStr.insert(0, longText.substring(0, left)).toString();
                                return longText;
                            }
                        }
                        int urlStart = findUrl(longText, (int) len[1]);
                        if (urlStart > 0) {
                            longText = retStr.insert(0, longText.substring(0, urlStart)).toString();
                        } else {

                            int tagStart = findHashtag(longText, (int) len[1]);
                            if (tagStart > 0) {
                                longText = retStr.insert(0, longText.substring(0, tagStart)).toString();
                            } else {

                                longText = retStr.insert(0, longText.substring(0, (int) len[1])).toString();
                            }
                        }
                    }

                }
            } catch (StringIndexOutOfBoundsException e) {
            }

        }
        return longText;
    }

    /**
     * 查找sourceContent 中@的位置
     * 
     * @param sourceContent
     * @param end
     * @return
     */
    private static int findAt(String sourceContent, int end) {
        // Returns the start of the first match that begins before end and reaches end or beyond,
        // meaning it straddles the cut. For example, a match spanning 190 to 210 with end 200
        // gives 190. Scanning stops with -1 at the first match starting after end. A match
        // starting exactly at end is not counted.
        Matcher m = RegexUtils.AT_M_TAG_PATTERN.matcher(sourceContent);

        while (m.find()) {
            if (m.start() <= end) {
                if (m.start() < end) {
                    if (m.end() >= end) {
                        return m.start();
                    }
                }
            } else {
                return -1;
            }
        }

        return -1;
    }

    /**
     * Same straddle rule as findAt, applied to URL matches.
     */
    private static int findUrl(String sourceContent, int end) {
        Matcher m = RegexUtils.WEB_URL.matcher(sourceContent);
        while (m.find()) {
            if (m.start() <= end) {
                if (m.start() < end) {
                    if (m.end() >= end) {
                        return m.start();
                    }
                }
            } else {
                return -1;
            }
        }

        return -1;
    }

    /**
     * Same straddle rule as findAt, applied to hashtag matches.
     */
    private static int findHashtag(String sourceContent, int end) {
        Matcher m = RegexUtils.HASHTAGS_PATTERN.matcher(sourceContent);
        while (m.find()) {
            if (m.start() <= end) {
                if (m.start() < end) {
                    if (m.end() >= end) {
                        return m.start();
                    }
                }
            } else {
                return -1;
            }
        }

        return -1;
    }

    private static String getNotUrlString(String str) {
        int end = 0;
        int start = 0;
        StringBuilder sb = new StringBuilder();

        Matcher m = RegexUtils.WEB_URL.matcher(str);

        if (m.find()) {
            start = m.start();
            end = m.end();
            if (start > 0) {
                sb.append(str.substring(0, start));
            }
        }

        while (m.find()) {
            start = m.start();
            if (end < start) {
                sb.append(str.substring(end, start));
            }
            end = m.end();
        }

        if (end < str.length()) {
            sb.append(str.substring(end));
        }

        return sb.toString();
    }

    /**
     * Uses 140 as the limit for the len[1] index mapping.
     */
    public static float[] getWordCount(String s, boolean flag) {
        return getWordCount(s, flag, 140);
    }

    /**
     * len[0] is a weighted length: code points 0–255 count 0.5 and all others count 1, so "ab中"
     * gives 2.0. When flag is true, URLs and mention markup are left out of the count. j then
     * walks the raw string s to each counted character while the total stays within MAX_COUNT, so
     * len[1] is the raw index just past the last fitting character. When flag is false, len[1]
     * stays 0.
     */
    public static float[] getWordCount(String s, boolean flag, int MAX_COUNT) {
        String processStr = s;
        if (flag) {
            processStr = getNotUrlString(s);
            processStr = WbAtView.getOnlyAtContent(processStr);
        }
        float[] len = new float[2];
        int j = 0, ascii1, ascii2;
        // The loop steps by char index, so a code point outside the BMP is read at both of its
        // indices and adds 2.
        for (int i = 0; i < processStr.length(); i++) {
            ascii1 = Character.codePointAt(processStr, i);
            if (ascii1 >= 0 && ascii1 <= 255) {
                len[0] += 0.5;
            } else {
                len[0]++;
            }
            if (flag && (len[0] <= MAX_COUNT)) {
                ascii2 = Character.codePointAt(s, j);
                while (ascii1 != ascii2 && j < s.length()) {
                    j++;
                    ascii2 = Character.codePointAt(s, j);
                }
                if ((ascii1 == ascii2) && j < s.length()) {
                    j++;
                }
            }
        }
        len[1] = j;
        return len;
    }

    /**
     * Integer form of the same weighting: 1 per code point in 0–255 and 2 otherwise, so "ab中"
     * gives 4.
     */
    public static int getMsgContentCount(String str) {
        int length = 0;
        for (int i = 0; i < str.length(); i++) {
            int ascii = Character.codePointAt(str, i);
            if (ascii >= 0 && ascii <= 255) {
                length++;
            } else {
                length += 2;
            }
        }
        return length;
    }

    /**
     * 显示一个对话框。
     * 
     * @param ctx
     * @param content
     *            String 消息内容
     * @param listener
     *            点击事件监听器
     */
    public static void showAlertDialog(final Context ctx, final String title, final String content,
            ImageUtil.DoDialogListener listener) {
        // Uses the R.string.ok text as the confirm label.
        showAlertDialog(ctx, title, content, ctx.getResources().getString(R.string.ok), listener);
    }

    public static void showAlertDialog(final Context ctx, final String title, final String content,
            String positiveText, final ImageUtil.DoDialogListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setMessage(content);
        builder.setTitle(title);
        // The builder's slots are used crosswise. The positive slot shows the cancel text and
        // reports onNegativeClick, while the negative slot shows positiveText and reports
        // onPositiveClick. With a null listener, either button only closes the dialog.
        builder.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.onNegativeClick(dialog, which);
                }
            }
        });
        builder.setNegativeButton(positiveText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.onPositiveClick(dialog, which);
                }
            }
        });
        builder.show();
    }

    /**
     * 用户名过长时显示跑马灯效果
     * 
     * @param str
     * @param txt
     */
    public static void setMarqueeText(Context ctx, String str, TextView txt) {
        // Only names longer than the max_name_length resource are changed. The view's width
        // becomes half the screen width (>> 1), and it switches to single-line marquee scrolling.
        final int MAX_LEN = ctx.getResources().getInteger(R.integer.max_name_length);
        if (str.length() > MAX_LEN) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            WindowManager windowManager_name = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
            windowManager_name.getDefaultDisplay().getMetrics(displayMetrics);
            ViewGroup.LayoutParams params = txt.getLayoutParams();

            params.width = (displayMetrics.widthPixels >> 1);
            txt.setSingleLine(true);
            txt.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            txt.setHorizontallyScrolling(true);
        }
    }

    /**
     * 设置浏览数显示
     * 
     * @param tv
     * @param glanceNum
     */
    public static void setGlanceView(Context ctx, TextView tv, int glanceNum) {
        // Below 1000 and from 1000 to 9999, the whole number is formatted with its own resource
        // pattern. From 10000 up, the value is integer-divided by 10000, and the pattern depends
        // on whether it divides evenly: 30000 shows 3 with pattern _2, and 25000 shows 2 with
        // pattern _1. Negative values fall into the first branch.
        DecimalFormat decimalFormat = new DecimalFormat();
        if (glanceNum < 1000) {
            decimalFormat.applyPattern(ctx.getResources().getString(R.string.glances_num_less_thousand));
            tv.setText(decimalFormat.format(glanceNum));
        } else if (glanceNum >= 1000 && glanceNum < 10000) {
            decimalFormat.applyPattern(ctx.getResources().getString(R.string.glances_num_thousand));
            tv.setText(decimalFormat.format(glanceNum));
        } else {
            if (glanceNum % 10000 == 0) {
                decimalFormat.applyPattern(ctx.getResources().getString(R.string.glances_num_more_ten_thousand_2));
            } else {
                decimalFormat.applyPattern(ctx.getResources().getString(R.string.glances_num_more_ten_thousand_1));
            }
            tv.setText(decimalFormat.format(glanceNum / 10000));
        }
    }

    /**
     * 发送刷新数据广播
     * 
     * @param ctx
     * @param id
     * @param forwardNum
     * @param replyNum
     * @param praiseNum
     */
    public static void sendRefreshDataBroadCast(Context ctx, long id, int forwardNum, int replyNum, int praiseNum,
            int glanceNum, boolean changeIsPraised, String errMsg) {
        // The extra keys and the "refresh_data" action must match recvRefreshDataBroadCast. An id
        // of 0 marks the broadcast as an error report carrying errMsg. A null context sends
        // nothing.
        if (ctx != null) {
            Intent intentBroadCast = new Intent("refresh_data");
            intentBroadCast.putExtra("id", id);
            intentBroadCast.putExtra("forwards", forwardNum);
            intentBroadCast.putExtra("replys", replyNum);
            intentBroadCast.putExtra("praises", praiseNum);
            intentBroadCast.putExtra("glances", glanceNum);
            intentBroadCast.putExtra("isChangePraised", changeIsPraised);
            intentBroadCast.putExtra("errMsg", errMsg);
            LocalBroadcastManager.getInstance(ctx).sendBroadcast(intentBroadCast);
        }
    }

    /**
     * A missing or zero id means an error: errMsg is toasted if present and the adapter is left
     * alone. Otherwise missing count extras arrive as -2 and are passed to the adapter as they
     * are.
     */
    public static void recvRefreshDataBroadCast(Intent intent, TweetListAdapterBase adapter) {
        long id = intent.getLongExtra("id", 0);
        if (id == 0) {
            String errMsg = intent.getStringExtra("errMsg");
            if (!TextUtils.isEmpty(errMsg)) {
                ToastUtils.display(errMsg);
            }
        } else {
            int forwards = intent.getIntExtra("forwards", -2);
            int replys = intent.getIntExtra("replys", -2);
            int praises = intent.getIntExtra("praises", -2);
            int glances = intent.getIntExtra("glances", -2);
            boolean isChangePraised = intent.getBooleanExtra("isChangePraised", false);
            adapter.setReplyOrRetweet(id, forwards, replys, praises, glances, isChangePraised);
        }
    }

    /**
     * 是否为长微博
     * 
     * @param ti
     * @return
     */
    public static boolean isLongWeibo(TopicInfo ti) {
        // A tweet counts as long when its article text is non-empty.
        return ti != null && !TextUtils.isEmpty(ti.article);
    }

    /**
     * 把@xxxx 整个字符串 替换成@{$M $}
     * 
     * @param content
     */

    public static String replaceAllInputAt(String content) {

        // First pass records the range of every existing mention tag as a Point, with x as the
        // start and y as the end, so that plain @name matches inside them can be skipped.
        Matcher mcMTag = RegexUtils.AT_M_TAG_PATTERN.matcher(content);
        ArrayList<Point> indexs = new ArrayList<Point>();

        while (mcMTag.find()) {
            int begin = mcMTag.start();
            int end = mcMTag.end();

            Point p = new Point(begin, end);
            indexs.add(p);
        }

        Matcher mcInputAt = RegexUtils.AT_PATTERN.matcher(content);
        StringBuilder sb = new StringBuilder();
        int lastEnd = 0, findIndex = 0;
        while (mcInputAt.find()) {
            int begin = mcInputAt.start();
            int end = mcInputAt.end();
            // 如果在m标签里面则跳过
            int index = findInMTag(begin, end, indexs, findIndex);
            if (index != -1) {
                findIndex = index;
                continue;
            }

            // The leading '@' is dropped and the name trimmed before the lookup. A uid of 0 means
            // no known user, and the original text is kept.
            String name = mcInputAt.group().substring(1, end - begin).trim();
            long uid = WeiboCallOtherModel.getUidByName(name);

            if (begin != lastEnd) {
                sb.append(content.substring(lastEnd, begin));
            }

            if (uid != 0) {
                sb.append(WbAtView.getMTagString(name, uid));
            } else {
                sb.append(mcInputAt.group());
            }

            lastEnd = end;
        }

        // lastEnd stays 0 when no match was copied, including when every match was inside a tag,
        // and then the content is returned whole.
        if (lastEnd == 0) {
            sb.append(content);
        } else {
            if (lastEnd != content.length()) {
                sb.append(content.subSequence(lastEnd, content.length()));
            }
        }

        return sb.toString();
    }

    /**
     * Scans from currentIndex for the first tag range that strictly contains the match and returns
     * its index plus one, ready to be the next start; it returns -1 if none does. Because the
     * comparisons are strict, a match touching the tag's first or last position is not treated as
     * inside.
     */
    private static int findInMTag(int begin, int end, ArrayList<Point> indexs, int currentIndex) {

        int result = -1;
        int size = (indexs == null ? 0 : indexs.size());
        if (size == 0) {
            return result;
        }
        for (int i = currentIndex; i < size; i++) {
            Point p = indexs.get(i);
            if (begin > p.x && end < p.y) {
                result = i + 1;
                break;
            }
        }

        return result;
    }

    /**
     * A tid above 0 turns the post into a repost of that tid. Otherwise a plain post is sent, and
     * category is always "text".
     */
    public static void startPostTweetService(Context ctx, TopicInfo info, boolean composeToSinaWeibo,
            boolean IsComposeMore, ArrayList<String> imageUrls) {
        Intent i = new Intent(ctx, PostTweetService.class);

        int actionType = PostTweetService.WeiboActionType.POST; /* 直接发微博 */

        if (info.tid > 0) {
            i.putExtra("retweet_id", info.tid);
            actionType = PostTweetService.WeiboActionType.REPOST;
        }

        i.putExtra("weiboActionType", actionType);
        i.putExtra("is_only_sina", info.isOnlySina);
        i.putExtra("content", info.article);
        i.putExtra("img_paths", imageUrls);
        i.putExtra("category", "text");
        i.putExtra("compose_more", IsComposeMore);
        i.putExtra("localCreateAt", info.localCreateAt);
        ctx.startService(i);
    }

    /**
     * 获取列表中最后一个社区微博id
     */
    public static long getLastNdTweetId(TopicInfoList list, TopicInfo panelTweet) {
        // When the panel tweet is only-sina, the list is scanned backwards from index size-2,
        // skipping the last element, and the first tweet that is not only-sina supplies the id.
        // For example, with size 5 it checks indices 3 down to 0. The result is 0 when nothing
        // matches or either argument is null.
        long lastNdTweetId = 0;
        if (panelTweet != null && list != null) {
            if (panelTweet.isOnlySina) {
                int size = list.size();
                for (int i = (size - 2); i >= 0; i--) {
                    TopicInfo t = list.get(i);
                    if (!t.isOnlySina) {
                        lastNdTweetId = t.tid;
                        break;
                    }
                }

            } else {
                lastNdTweetId = panelTweet.tid;
            }
        }

        return lastNdTweetId;
    }

    public static boolean isLocalTopic(TopicInfo ti) {
        // A null topic, or one without a positive tid, counts as local.
        return (ti == null || ti.tid <= 0);
    }

    /**
     * Adds no behavior to ImageSpan; the separate type marks the rendered URL labels that
     * resolveUrl adds and setUrlImageSpan swaps.
     */
    public static class UrlImageSpan extends ImageSpan {

        public UrlImageSpan(Drawable d) {
            super(d);
        }

    }

    public static class URLSpanNoUnderline extends URLSpan {

        public enum SpanType {
            URL(), AT(), SMILEY(), HASHTAGS(), UNKNOW();
        }

        /**
         * Chooses both the text color and what onClick does.
         */
        protected SpanType mSpanType;

        /**
         * Holds the user id as a Long for AT spans; the other constructors leave it null.
         */
        protected Object mObj;

        public URLSpanNoUnderline(String url) {
            this(url, SpanType.UNKNOW);
        }

        public URLSpanNoUnderline(String url, SpanType spanType) {
            super(url);
            mSpanType = spanType;
        }

        public URLSpanNoUnderline(String url, SpanType spanType, Object obj) {
            this(url, spanType);
            mObj = obj;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false);

            switch (mSpanType) {
            case HASHTAGS:
                ds.setColor(0xffe76812);
                break;
            default:
                ds.setColor(0xff3a7383);
                break;

            }
        }

        public SpanType getSpanType() {
            return mSpanType;
        }

        @Override
        public boolean equals(Object o) {
            if (o instanceof URLSpanNoUnderline) {
                URLSpanNoUnderline us = (URLSpanNoUnderline) o;
                // Only the type and URL are compared; mObj is ignored, so two AT spans with the
                // same name but different uids are equal.
                return us.mSpanType.equals(mSpanType) && us.getURL().equals(getURL());
            }

            return false;
        }

        @Override
        public int hashCode() {
            return super.hashCode();
        }

        @Override
        public void onClick(View widget) {

            Context context = widget.getContext();
            Intent intent = new Intent();
            String url = getURL();
            switch (mSpanType) {
            case AT:
                if (mObj instanceof Long) {
                    long uid = (Long) mObj;
                    WeiboActivityUtils.toTweetProfileActivity(context, uid);
                }

                break;
            case HASHTAGS:
                // The guard stops substring(1, 0) from throwing on a one-character URL. The tag
                // name drops the first and last character, so a match like "#topic#" gives
                // "topic".
                if (url.length() > 1) {
                    intent.setClass(context, HashtagsListActivity.class);
                    intent.putExtra("tags_name", url.substring(1, url.length() - 1));
                    context.startActivity(intent);
                }
                break;
            case URL:
                // Opens the span's URL, already normalized by CommUtil.makeUrl when built in
                // resolveUrl, in the in-app web view.
                intent.setClass(context, WebViewActivity.class);
                intent.putExtra(WebViewActivity.EXTARS_WEBVIEW_RETURN, false);
                intent.putExtra(WebViewActivity.EXTARS_WEBVIEW_URL, url);
                intent.putExtra(WebViewActivity.EXTARS_WEBVIEW_NEED_TITLE, false);
                context.startActivity(intent);
                break;
            case SMILEY:

                break;
            case UNKNOW:
                break;
            }
        }
    }

    /**
     * Opens the soft keyboard on a tap. The farthest excursion from the down point is tracked per
     * axis, and the gesture counts as a tap when both axes stayed under LIMIT pixels.
     */
    public static class ShowInputTouchListener implements View.OnTouchListener {

        private EditText editText;
        private LinearLayout mSmileyLayout;
        private Context context;
        /**
         * Coordinates of ACTION_DOWN.
         */
        private float down_x = 0;
        private float down_y = 0;
        /**
         * Not the lift point: these hold, per axis, the coordinate that moved farthest from the
         * down point during the gesture.
         */
        private float up_x = 0;
        private float up_y = 0;
        /**
         * Threshold in pixels, checked separately on each axis.
         */
        private static final int LIMIT = 20;

        /**
         * 点击评论item或相关操作，让弹出回复框
         * 
         * @param edit
         */
        public ShowInputTouchListener(Context ctx, EditText edit, LinearLayout smileyLayout) {
            // A null smiley layout is allowed; it is checked before it is hidden.
            editText = edit;
            context = ctx;
            mSmileyLayout = smileyLayout;
        }

        /**
         * Returns false on every action, so the view's own touch handling still runs. For example,
         * down at (100,100), then moves to (115,130) and back to (105,102): up_y stays 130, the y
         * excursion is 30 ≥ 20, so no keyboard appears. ACTION_CANCEL is not handled, and the
         * state resets on the next down.
         */
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                down_x = event.getX();
                down_y = event.getY();
                up_x = down_x;
                up_y = down_y;
                break;
            case MotionEvent.ACTION_MOVE:
                float cur_x = event.getX();
                if (Math.abs(cur_x - down_x) > Math.abs(up_x - down_x)) {
                    up_x = cur_x;
                }
                float cur_y = event.getY();
                if (Math.abs(cur_y - down_y) > Math.abs(up_y - down_y)) {
                    up_y = cur_y;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (Math.abs(up_x - down_x) < LIMIT && Math.abs(up_y - down_y) < LIMIT) {
                    ToastUtils.showSoftInputMethod(context, editText);

                    /* 弹出输入法时隐藏表情面板 */
                    if (mSmileyLayout != null && mSmileyLayout.isShown()) {
                        mSmileyLayout.setVisibility(View.GONE);
                    }
                }
                break;
            }

            return false;
        }
    }
}
