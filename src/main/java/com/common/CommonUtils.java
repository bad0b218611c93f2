/*
 * Static helpers: restoring the last logged-in user into ApplicationVariable, building group
 * operation keys, checking whether the app process is in the background, finding a remote file's
 * size from HTTP headers, and checking strings, image files and GIF headers. The login and process
 * helpers read the shared ApplicationVariable instance, so its applicationContext must be set
 * first.
 */
package com.common;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.text.TextUtils;
import android.util.TypedValue;

import com.common.commonInterface.IMSStateManager;
import com.nd.android.u.utils.Log;
import com.nd.android.u.utils.RegexUtils;
import com.nd.rj.common.login.entity.UserInfo;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommonUtils {

    public static void restoreCurrentUser() {
        // 将最后登陆用户恢复成当前用户
        if (ApplicationVariable.INSTANCE.getCurrentUserInfo() == null) {
            // If no user was saved, the null passed on makes setCurrentUserInfo clear the state;
            // its boolean result is not checked.
            UserInfo user = ApplicationVariable.INSTANCE.getLastLoginUser();
            ApplicationVariable.INSTANCE.setCurrentUserInfo(user);
        }
    }

    // 群组管理不同操作的key值
    public static String getGroupOperationKey(String groupId, String operation) {
        // Plain concatenation with no separator, e.g. "12" and "FOLLOW" give "12FOLLOW".
        StringBuffer sb = new StringBuffer();
        sb.append(groupId);
        sb.append(operation);
        return sb.toString();
    }

    /**
     * 检查主应用程序是否在后台运行
     * 
     * @return
     */
    public static boolean isBackgroundRunning() {
        Context context = ApplicationVariable.INSTANCE.applicationContext;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            List<RunningAppProcessInfo> processList = am.getRunningAppProcesses();
            // getRunningAppProcesses can return null, which is treated as not in the background.
            if (processList == null) {
                return false;
            }
            for (RunningAppProcessInfo process : processList) {
                // Matches by package-name prefix, so the first matching process in the list
                // decides the result.
                if (process.processName.startsWith(context.getPackageName())) {
                    // Any importance other than foreground or visible, such as service or cached,
                    // counts as background.
                    boolean isBackground = (process.importance != RunningAppProcessInfo.IMPORTANCE_FOREGROUND && process.importance != RunningAppProcessInfo.IMPORTANCE_VISIBLE);
                    return isBackground;
                }
            }
        }
        return false;
    }

    public static long getFileSize(String url) {
        long length = 0;
        if (!TextUtils.isEmpty(url) && IMSStateManager.getInstance().isNetworkAvailable()) {
            try {
                URL u = new URL(url);
                HttpURLConnection connection = (HttpURLConnection) u.openConnection();
                // HttpURLConnection reports -1 when the server sends no length, which falls
                // through to the Content-Range check.
                length = connection.getContentLength();
                if (length <= 0) {
                    length = getContentLength(connection);
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return length;
    }

    public static long getContentLength(HttpURLConnection connection) {
        long length = 0;
        // Reads the total after the slash, e.g. "bytes 0-99/1234" gives 1234; a non-numeric total
        // is logged and 0 is returned.
        String range = connection.getHeaderField("Content-Range");
        if (!TextUtils.isEmpty(range)) {
            String[] rangeParts = range.split("/");
            try {
                length = Long.parseLong(rangeParts[1]);
            } catch (NumberFormatException e) {
                Log.d("debug", String.format("The HttpResponse contains an invalid instance-length: %s", range));
            }
        }
        return length;
    }

    public static boolean isHtml(String message) {
        if (TextUtils.isEmpty(message)) {
            return false;
        }
        // True when a URL-like substring appears anywhere, not only when the whole message is a
        // link.
        Matcher m = RegexUtils.WEB_URL.matcher(message);
        return m.find();
    }

    // 正则表达验证是否为数字
    public static boolean isNumeric(String str) {
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        // matches() must cover the whole string and empty input returned earlier, so only
        // all-digit strings pass; signs and decimal points fail.
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher isNum = pattern.matcher(str);
        return isNum.matches();
    }

    public static boolean isBitmapFileAvaiable(String path) {
        if (!TextUtils.isEmpty(path)) {
            try {
                Options opts = new Options();
                // A bounds-only decode reads the size without allocating pixels, cheaply rejecting
                // damaged files before the full decode.
                opts.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, opts);
                if (opts.outHeight <= 0 || opts.outWidth <= 0) {
                    return false; // 文件损坏时解出来图片高度和宽度小于等于0
                }

                // The full decode confirms the pixel data can be read; any exception lands in the
                // empty catch and yields false.
                Bitmap bitmap = BitmapFactory.decodeFile(path);
                if (bitmap != null) {
                    return true;
                }
            } catch (Exception e) {
            }
        }
        return false;
    }

    public static void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            android.util.Log.d("bitmap", "recycle bitmap:" + bitmap);
            bitmap.recycle();
        }
    }

    // 判断文件是否为支持gif动图
    public static boolean isGifFile(String path) {
        boolean isGif = false;
        if (TextUtils.isEmpty(path)) {
            return isGif;
        }
        InputStream fis = null;
        try {
            fis = new FileInputStream(path);// 读取文件
            byte[] headerBytes = new byte[3];
            // A file shorter than three bytes leaves zero bytes in the buffer and fails the
            // comparison, which ignores case.
            fis.read(headerBytes);// 读取文件头部三个字节
            String fileHead = new String(headerBytes);
            isGif = fileHead.equalsIgnoreCase("gif");// 判断是否是GIF文件
        } catch (Exception ex) {
            return false;
        } finally {
            if (fis != null) {// 关闭文件流
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return isGif;

    }
    
    public static int dipToPx(Context context, int dip) {
        // E.g. 10dp at density 2.0 gives 20px; the float result is truncated, not rounded.
        return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
                context.getResources().getDisplayMetrics());
    }
}
