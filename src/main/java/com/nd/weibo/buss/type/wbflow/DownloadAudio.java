/*
 * Names an audio download: its source URL and local file path.
 */
package com.nd.weibo.buss.type.wbflow;

/**
 * 音频语音下载信息
 */
public class DownloadAudio {
	public String mUrl;
	public String mFilePath;
}
