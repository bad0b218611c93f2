/*
 * Maps command codes to the parser that handles them. Construction registers the public-number
 * parser. Callers look a parser up by code and get null for a code nobody registered.
 */
package com.nd.android.u.message.messageParser;

import android.annotation.SuppressLint;
import android.util.Log;

import com.nd.android.u.chat.chatUtils.ReflectUtil;

import java.util.HashMap;

public class MessageParserFactory {
    private static MessageParserFactory mInstance;
    @SuppressLint("UseSparseArrays")
	private HashMap<Integer, IMessageParserInterface> mIntefaceMap = new HashMap<Integer, IMessageParserInterface>();

    public static MessageParserFactory getInstance() {
        if (mInstance == null) {
            mInstance = new MessageParserFactory();
        }
        return mInstance;
    }

    public MessageParserFactory() {
        registDefaultParser();
    }

    /**
     * Registers parser under each int that ReflectUtil returns for cmdClz; a code already present
     * is logged and then overwritten, so the last registration wins, and a null array registers
     * nothing.
     */
    public void registMessageParser(Class<?> cmdClz, IMessageParserInterface parser) {
        int[] cmds = ReflectUtil.getValuesFromClass(cmdClz);
        if (cmds != null) {
            final int ccount = cmds.length;
            for (int i = 0; i < ccount; ++i) {
                int cmd = cmds[i];
                if (mIntefaceMap.containsKey(cmd)) {
                    Log.e("MessageParserFactory", "warning:duplicated regist " + cmd + " of " + parser);
                }
                mIntefaceMap.put(cmd, parser);
            }
        }
    }

    public IMessageParserInterface getMessageParserInterface(int cmd) {
        return mIntefaceMap.get(cmd);
    }

    private void registDefaultParser() {
        registMessageParser(PublicNumberMessageParser.PublicNumberParseCmd.class, new PublicNumberMessageParser());
    }
}
