package com.nd.android.concurrent;

/**
 * Identifies the kind of work a task belongs to; the order of the constants is their ordinal.
 */
public enum ETaskTypeId {
    TEST, // 测试
    UPLOAD_DOWNLOAD, // 上传下载
    SYNC_UNIT, // 同步单元
}
