package com.nd.android.u.chat.ui.widge;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nd.android.u.chat.R;
import com.nd.android.u.chat.business.audio.FileDownloadManager;
import com.nd.android.u.chat.business.message.ImsMessage;
import com.nd.android.u.message.MessageConst;
import com.nd.android.u.utils.FileHelper;
import com.nd.android.u.utils.TextHelper;
import com.nd.android.u.utils.ToastUtils;

import java.io.File;

/**
 * 文件消息(类型 20481)的气泡：显示文件名和大小，点击打开已下载的文件，未下载时开始下载
 */
public class FileLayoutView extends LinearLayout {
	private TextView mNameText;
	private ImsMessage mMessage;

	public FileLayoutView(Context context) {
		super(context);
		init(context);
	}

	public FileLayoutView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(VERTICAL);
		mNameText = new TextView(context);
		mNameText.setTextColor(0xFF000000);
		mNameText.setCompoundDrawablePadding(8);
		addView(mNameText);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				openOrDownload();
			}
		});
	}

	public void setData(ImsMessage message) {
		mMessage = message;
		if (message.getType() != MessageConst.ServerMessageType.MSG_FILE) {
			setVisibility(View.GONE);
			return;
		}
		setVisibility(View.VISIBLE);
		String name = FileHelper.getFilename(message.getFileName());
		mNameText.setText(getContext().getString(R.string.chat_file) + " " + name + "\n"
				+ TextHelper.getFileLengthUnitKB(message.getFileSize()));
	}

	private void openOrDownload() {
		if (mMessage == null) {
			return;
		}
		String path = mMessage.getFilePath();
		if (!TextUtils.isEmpty(path) && new File(path).exists()) {
			String ext = MimeTypeMap.getFileExtensionFromUrl(path);
			String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext == null ? "" : ext.toLowerCase());
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(new File(path)), mime == null ? "*/*" : mime);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				getContext().startActivity(intent);
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
		} else if (!TextUtils.isEmpty(mMessage.getUrl())) {
			ToastUtils.display(getContext(), R.string.chat_downloading);
			FileDownloadManager.getInstance().doDownload(mMessage, mMessage.getUrl());
		}
	}
}
