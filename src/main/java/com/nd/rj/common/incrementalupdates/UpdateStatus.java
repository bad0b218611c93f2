/*
 * Lists update outcomes, each with a numeric code and a user message. Codes from 100 to 199 count
 * as success and the rest as errors, and toString builds the text shown in toasts.
 */
package com.nd.rj.common.incrementalupdates;

import android.content.Context;
import android.widget.Toast;

public enum UpdateStatus {
    LATEST_VERSION(101, "已是最新版本"),

    UNKNOWN_ERROR(200, "未知错误"),
    EXTERNAL_STORAGE_NOT_WRITEABLE(201, "外部存储器不能执行写入操作"),
    OFF_LINE(202, "没有可用网络"),
    SRC_APK_NOT_FOUND(203, "获取不到原始APK文件"),
    COPY_FILE_FAILED(204, "拷贝原始APK文件出错"),
    APPLY_PATCH_FAILED(205, "合并文件出错"),
    DOWNLOAD_FAILED(206, "下载更新文件出错"),
    MD5_CHECK_FAILS(207, "下载文件md5校验失败"),
    CHECK_VERSION_FAILED(208, "检测版本时发生错误"),
    UPDATING(209, "软件正在更新中，请稍候…");

    private final int mStatusCode;
    private final String mMessage;

    private UpdateStatus(int statusCode, String message) {
        mStatusCode = statusCode;
        mMessage = message;
    }

    private boolean isSuccess() {
        return (mStatusCode >= 100) && (mStatusCode < 200);
    }

    @Override
    public String toString() {
        // Success shows the message alone, while an error wraps the code and message. For example,
        // DOWNLOAD_FAILED becomes the error prefix followed by 206 and its message inside
        // full-width parentheses.
        StringBuilder sb = new StringBuilder();
        if (isSuccess()) {
            sb.append(mMessage);
        } else {
            sb.append("更新出错（");
            sb.append(mStatusCode);
            sb.append("， ");
            sb.append(mMessage);
            sb.append("）");
        }
        return sb.toString();
    }

    public static void showTip(Context ctx, UpdateStatus status) {
        Toast.makeText(ctx, status.toString(), Toast.LENGTH_LONG).show();
    }
}
