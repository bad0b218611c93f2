/*
 * Receives framed messages from a selector on its own thread and routes them to parsers. run
 * blocks in select and gives each readable key to handleKey. handleKey drains the channel, puts
 * the bytes kept from the previous read in front of the new ones, and calls onIOBuffer repeatedly
 * to cut complete frames out of the buffer. Each frame has a 28-byte header and is passed to
 * createMessagebyData, which dispatches it by command. When the connection is lost, or a logout or
 * forced-offline command arrives, the thread parks in waitForNotify until
 * notifyMessageReceiveClientThread is called.
 */
package com.nd.android.u.ims.service;

import android.os.Handler;

import com.common.ApplicationVariable;
import com.common.commonInterface.IMSStateManager;
import com.nd.android.u.chat.manager.MessageACKManager;
import com.nd.android.u.chat.service.SendBroadcastMsg;
import com.nd.android.u.ims.IMSGlobalVariable;
import com.nd.android.u.ims.bean.MsgData;
import com.nd.android.u.ims.utils.DataNarrow;
import com.nd.android.u.ims.utils.IMSUtils;
import com.nd.android.u.ims.utils.ParseIMSCmd;
import com.nd.android.u.ims.utils.ParseIMSGroupCmd;
import com.nd.android.u.message.messageParser.IMessageParserInterface;
import com.nd.android.u.message.messageParser.MessageParserFactory;
import com.nd.android.u.utils.Log;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedSelectorException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.Date;
import java.util.Iterator;

public class MessageReceiveClient implements Runnable {
    /**
     * Set only when a reconnect is actually triggered, so the throttle in run measures from the
     * last triggered reconnect, not from the last detected drop; null means none has happened yet.
     */
    private Date lastReconnectTime;  //上一次重连接的时间
    /**
     * In milliseconds: drops at 0 s, 10 s and 20 s trigger a reconnect only at 0 s and 20 s.
     */
    private static final long timeBetweenReconnect = 15000; //两次重连接的时间间隔
    /**
     * Starting capacity of both the read buffer and the leftover array, so at first a frame body
     * may hold at most 65536 - 28 = 65508 bytes before the buffers must grow.
     */
    private static final int MAX_BUFFER_SIZE = 65536;
    /**
     * Capacity the buffers grow to for a large frame; bodies above 262144 - 28 = 262116 bytes are
     * dropped instead. Once grown, the buffers are never shrunk again.
     */
    private static final int MAX_BUFFER_LIMIT = 262144;
    /**
     * Return code of onIOBuffer when a declared frame (28-byte header plus body) is larger than the
     * current buffer but fits in MAX_BUFFER_LIMIT; the caller then grows both buffers.
     */
    private static final int BUFFERSIZEEXCEED = -2;
    /**
     * handleKey returns this when the channel ended or failed; onIOBuffer and createMessagebyData
     * return it after handling a logout or forced-offline command.
     */
    private static final int OFFLINEFLAG = -1;
    /**
     * Capacity checked by onIOBuffer; it is raised together with the reallocation of buffer and
     * buffered so the check matches the real capacity.
     */
    private int mbufferSize = MAX_BUFFER_SIZE;
    private ByteBuffer buffer = ByteBuffer.allocate(MAX_BUFFER_SIZE);
    private Handler  myHandler;
    private Selector selector;
    /**
     * Holds the bytes of an incomplete frame between reads; bufferedSize counts the valid bytes at
     * its start, and 0 means nothing is pending.
     */
    private byte[] buffered = new byte[mbufferSize];
    private int bufferedSize = 0;
    /**
     * When true, the thread parks right after each select returns instead of handling keys.
     */
    private boolean receiveClientWaitFlag;
    /**
     * When true, a lost connection is only logged and parked on, never turned into a reconnect.
     */
    private boolean isNConnectFlag;
    
    public MessageReceiveClient(Handler handler) {
        myHandler = handler;
    }


    /**
     * Loops forever: select, handle readable keys, and on a lost connection possibly start a
     * reconnect, then park until notified. Any exception, including the NullPointerException or
     * ClosedSelectorException from select after wakeupSelector, also ends in a park.
     */
    public void run() {
        SelectionKey key = null;
        while (true) // Run forever, receiving data from the server
        {
            try {
                int n = selector.select();
                if (receiveClientWaitFlag){
                	// After resuming, n is forced to 0 so the keys from this select are not
                	// handled in this pass.
                	waitForNotify();
                	n=0;
                }
                if (n < 1) // Returns when channel is ready or awakened
                    continue;

                Iterator<SelectionKey> keyIter = selector.selectedKeys()
                        .iterator();

                while (keyIter.hasNext()) {
                    key = keyIter.next();
                    // The selector never removes keys from its selected set itself, so without
                    // this the same key would be handled again after the next select.
                    keyIter.remove();
                    if (key.isValid() && key.isReadable()) {
                        if (OFFLINEFLAG == handleKey(key)) {
                        	bufferedSize = 0;
							// Stops waiting to receive ,reconnect.
                            Date currentTime = new Date();
                            // A reconnect starts only when reconnecting is allowed and more than
                            // 15000 ms have passed since the last one; otherwise the reasons are
                            // only logged.
                            if (!isNConnectFlag
                                    && (lastReconnectTime == null || currentTime
                                            .getTime()
                                            - lastReconnectTime.getTime() > timeBetweenReconnect)) {
                                lastReconnectTime = currentTime;
                                // With a send client, all resources are torn down through it;
                                // otherwise only the connection state is set to 0.
                                if(ReceiveMessageServiceBase.messageSendClient!=null){
                                	ReceiveMessageServiceBase.messageSendClient.initResByException();//断开所有资源，包括接收socket 
                                }else{
                                	IMSStateManager.getInstance().setConnectState(0);
                                }
                                // Clearing pending messages first leaves a single delayed 498
                                // message, the same message and delay that
                                // MessageSendClient.reconnectByException posts.
                                myHandler.removeCallbacksAndMessages(null);
                				myHandler.sendEmptyMessageDelayed(498, 3000);
                            }else{
                            	if(!isNConnectFlag){
                            		Log.e("IM","isNConnectFlag");
                            	}
                            	if(lastReconnectTime==null){
                            		Log.e("IM","lastReconnectTime null");
                            	}else if(currentTime.getTime()-lastReconnectTime.getTime()>timeBetweenReconnect){
                            		Log.e("IM","timeBetweenReconnect");
                            	}
                            }
                            // Parks whether or not a reconnect was started.
                            waitForNotify();
                        }
                    }
                }
            } catch (Exception e) //receive fail
            {
                if (e != null)
                    Log.e("IM", "Exception outter" + ":" + e.getMessage());
                e.printStackTrace();
                if (key != null)
                    key.cancel(); //This key no longer needed to do.
                // Clearing the count keeps stale partial-frame bytes from being put in front of
                // the data of the next connection.
                bufferedSize = 0;
                waitForNotify();
            }
        }
    }

    /**
     * Reads until the channel has no more data. Returns 0 when a read gives 0 bytes or a logout
     * was parsed. Returns -1 when the stream ended or an IOException occurred; in both cases the
     * channel is closed and the key cancelled. Bytes of an unfinished frame stay in buffered
     * across calls.
     */
    public int handleKey(SelectionKey key) {
        int isHandleSuccess = 0;
        SocketChannel socketChannel = (SocketChannel) key.channel();
        boolean flag = true;
        while (flag) {
            try {
                buffer.clear();
                // Put the bytes kept from the previous read in front
                if (bufferedSize > 0) {
                    Log.i("IM", "buffer left last time: " + bufferedSize);
                    System.arraycopy(buffered, 0, buffer.array(), 0, bufferedSize);
                    // Starting the read at bufferedSize appends the new bytes after the kept ones;
                    // read then returns only the new count, which is why bufferedSize is added to
                    // it below.
                    buffer.position(bufferedSize);
                }

                int recvMsgSize = socketChannel.read(buffer);
                // A negative count means the peer closed the stream.
                if (recvMsgSize < 0) {
                    isHandleSuccess = 0;
                    bufferedSize = 0;
                    Log.e("IM", "receive data fail: " + recvMsgSize);
                    try {
                        socketChannel.close();
                        socketChannel = null;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    key.cancel();
                    isHandleSuccess = -1;
                    break;
                } else if (0 == recvMsgSize) {
                    isHandleSuccess = 0;
                    break;
                } else {
                    //some data may be incomplete, keep those bytes and wait for the next loop.
                    recvMsgSize += bufferedSize;
                    bufferedSize = 0;
                    if (recvMsgSize > 0) {
                        //Parsing message package
                        if (recvMsgSize < 28){
                            Log.i("IM", "keep this data for next use: " + recvMsgSize);
                            bufferedSize = recvMsgSize;
                            System.arraycopy(buffer.array(), 0, buffered, 0, bufferedSize);
                            continue;
                        }
                        else {
                            int remaining = recvMsgSize;
                            int startPos = 0;
                            while (true) {
                                // onIOBuffer parses at most one frame starting at startPos and
                                // returns how many of the remaining bytes are still unparsed, or a
                                // negative flag.
                                int left = onIOBuffer(remaining,startPos);
                                if (left > 0) {
                                    if (left != remaining){//part of the data was parsed, go on with the rest.
                                        startPos += (remaining-left);
                                        remaining = left;
                                        continue;
                                    }
                                    // left equal to remaining means nothing was parsed, so the
                                    // frame at startPos is incomplete. Example: 100 bytes hold a
                                    // 68-byte frame and the first 32 bytes of a 48-byte frame. The
                                    // first call returns 32 and startPos becomes 68; the second
                                    // call returns 32 unchanged, and those 32 bytes are saved for
                                    // the next read.
                                    bufferedSize = remaining;
                                    System.arraycopy(buffer.array(), startPos, buffered, 0, bufferedSize);
                                    break;
                                } else if (left == 0) {
                                    break;
                                } else if (left == OFFLINEFLAG) {
                                    bufferedSize = 0;
                                    // The thread already parked while the logout was handled;
                                    // returning 0 here means run does not take its reconnect path
                                    // for this case.
                                    return 0;
                                } else if (left == BUFFERSIZEEXCEED) {
                                    // The pending bytes are copied into the new, larger leftover
                                    // array before the read buffer is replaced, so the next pass
                                    // puts them in front of the rest of the large frame.
                                    buffered = new byte[MAX_BUFFER_LIMIT];
                                    bufferedSize = remaining;
                                    System.arraycopy(buffer.array(), startPos, buffered, 0, bufferedSize);
                                    //重新分配缓冲区，用于接收大包消息
                                    buffer = ByteBuffer.allocate(MAX_BUFFER_LIMIT);
                                    mbufferSize = MAX_BUFFER_LIMIT;
                                    break;
                                } else {
                                    break;
                                }
                            }
                        }
                    }
                    // read again until the channel has no more data
                    continue;
                }

            } catch (IOException ex) {
                // bufferedSize is not cleared here; run clears it after this method returns -1.
                if (ex != null)
                    Log.e("IM", "read Exception" + ":" + ex.getMessage());
                isHandleSuccess = -1;
                try {
                    socketChannel.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                key.cancel();
                ex.printStackTrace();
            }

            // Reached only after an exception, ending the read loop.
            break;
        }
        return isHandleSuccess;
    }
    
    /**
     * Parses one frame at startPos out of n bytes. The header holds a 4-byte flag, a 2-byte
     * status, 12 skipped bytes, a 2-byte cmd, a 4-byte sequence and a 4-byte body length. Returns
     * the bytes still unparsed, 0 when everything was consumed or dropped, OFFLINEFLAG, or
     * BUFFERSIZEEXCEED. Fewer than 28 bytes are returned unchanged.
     */
    private int onIOBuffer(int n,int startPos) {
        int left = n;
        if (left >= 28) {
            // Read all the head of information
            int poslast = 0; //Parsed the last byte
            byte[] scratch = buffer.array();

            //dwFlag
            int dwFlag = DataNarrow.bytesToInt(scratch, startPos + poslast);
            poslast += 4;
            // On a wrong flag, only 4 bytes are counted as consumed, so the caller advances
            // startPos 4 bytes at a time until a header lines up.
            if (dwFlag != 54328) {
                Log.e("IM", "dwFlag:" + dwFlag);
                //read the error data
                left -= 4;
            } else {
                //wStatusCode
                int wStatusCode = DataNarrow.bytesToShort(scratch, startPos + poslast);
                poslast += 2;

                //security
                poslast += 12;

                //cmd
                int cmd = DataNarrow.bytesToShort(scratch, startPos + poslast);
                poslast += 2;

                //wseq
                int wSeq = DataNarrow.bytesToInt(scratch, startPos + poslast);
                poslast += 4;

                // Received cmd command
                Log.v("IM", "Received commands from server：" + cmd + " wseq:" + wSeq);

                //dwLength
                int contentLength = DataNarrow.bytesToInt(scratch, startPos + poslast);
                poslast += 4;

                // A negative length drops the whole batch; returning 0 stops the caller's parsing.
                if (contentLength < 0) {
                    Log.e("IM", "contentLength:" + contentLength);
                    bufferedSize = 0;
                    return 0;
                }

                // Example: with mbufferSize 65536, a length of 70000 exceeds 65508 but not 262116,
                // so the buffers grow; a length of 300000 drops the batch.
                if (contentLength > mbufferSize - 28) {
                    Log.e("IM", "contentLength>65536");
                    if (contentLength <= MAX_BUFFER_LIMIT - 28) {
                        return BUFFERSIZEEXCEED;
                    } else {
                        bufferedSize = 0;
                        return 0;
                    }
                }
                
                // complete package
                if (left < 28 + contentLength) {
                    Log.i("IM", "no enough content data..");
                } else {
                    //body
                    byte[] body = new byte[contentLength];
                    System.arraycopy(scratch, startPos+28, body, 0, contentLength);

                    //Production messages
                    MsgData msgdata = new MsgData();

                    msgdata.setwStatusCode(wStatusCode);
                    msgdata.setwCmd(cmd);
                    msgdata.setDwSeq(wSeq);
                    msgdata.setDwLength(contentLength);
                    msgdata.setBody(body);
                    // Command 9 logs out and parks this thread inside the parse; OFFLINEFLAG is
                    // returned only after it is notified.
                    if (msgdata.getwCmd() == 9){
                        IMSUtils.notifylogoutInit();
                        waitForNotify();
                        return OFFLINEFLAG;
                    }
                    //responsible for dealing with message
                    try {
                        int dispatchResult = createMessagebyData(msgdata);
                        // Exceptions from dispatching are only logged and the frame still counts
                        // as consumed, so one bad message does not stop the frames after it.
                        if (dispatchResult == -1) return OFFLINEFLAG;
                    } catch (Exception e) {
                        // dealing with message may produce unknown errors
                        e.printStackTrace();
                        Log.e("IM", "Generates an Error Message");
                    }      
                    // Example: a body of 40 bytes consumes 68 bytes; a negative result is clamped
                    // to 0.
                    int dealLength = 28 + contentLength;
                    left -= dealLength;
                    if(left<=0){
                    	left = 0;
                    }
                }

            }
        }
        return left;
    }

    /**
     * @param objSocketChannel the objSocketChannel to set
     */
    public void setSocketChannel(Selector objSocketChannel) {
        // Despite the parameter name, this stores the Selector that run blocks on.
        this.selector = objSocketChannel;
    }

	/**
	 * @param receiveClientWaitFlag the receiveClientWaitFlag to set
	 */
	public void setReceiveClientWaitFlag(boolean receiveClientWaitFlag) {
		this.receiveClientWaitFlag = receiveClientWaitFlag;
	}
	
	/**
	 * @param isNConnectFlag the isNConnectFlag to set
	 */
	public void setNConnectFlag(boolean isNConnectFlag) {
		this.isNConnectFlag = isNConnectFlag;
	}

	/**
	 * Wakes a select in progress, then closes and clears both this selector and the send client's.
	 * The next select in run then throws, and the thread parks. The count of kept bytes is reset
	 * as well.
	 */
	public void wakeupSelector(){
		try {
			if(selector!=null){
				selector.wakeup();
			}
		} catch (ClosedSelectorException e) {
			e.printStackTrace();
		}			
		try {
			if (selector!=null) {
				selector.close();
				selector = null;
				Log.v("IM", "selector.close");
			}
		} catch (IOException e) {
			selector = null;
			e.printStackTrace();
		}         
		if(ReceiveMessageServiceBase.messageSendClient!=null){
			ReceiveMessageServiceBase.messageSendClient.closeSelector();
		}	
		bufferedSize = 0;
	}

	/**
	 * Read and written only while holding this object's monitor; waitForNotify resets it before
	 * each wait.
	 */
	private boolean bNoWaitCondition = false;
	
	/**
	 * Blocks until notifyMessageReceiveClientThread is called
	 */
	private void waitForNotify(){
		bNoWaitCondition = false;
		Log.v("IM", "MessageReceiveClient is wait");
		try{
			synchronized (this) {
				while(!bNoWaitCondition){
					this.wait();
				}
			}
		}catch(InterruptedException e){
			Log.e("IM", "MessageReceiveClient is wait Exception");
		}		
	}

    public void notifyMessageReceiveClientThread(){
    	// Setting the condition under the same monitor lets the waiting loop exit; notify wakes a
    	// single waiting thread.
    	synchronized (this) {
    		bNoWaitCondition = true;
    		Log.v("IM", "startReceiveThread  status is notify");
    		this.notify();
    	}     	
    }

    /**
     * A parser registered with the factory for the command takes priority. Without one, commands
     * below 65025 are handled here or by ParseIMSCmd, and commands from 65025 upward go to the
     * group parser. The result is OFFLINEFLAG only for command 33, and 0 otherwise.
     */
    public int createMessagebyData(MsgData msg) {
        int result = 0;
        int cmd = msg.getwCmd();
        IMessageParserInterface messageParserInterface = MessageParserFactory.getInstance().getMessageParserInterface(cmd);
        if(messageParserInterface!=null) {
            messageParserInterface.parseMessage(cmd, msg);
        }else  if (cmd < 65025) {
            switch (cmd) {
                case 17://心跳应答，每次收到这个应答时，清空发送失败次数
                    // These resets undo the timeout flag that MessageSendClient sets true each
                    // time it sends a heartbeat.
                    IMSGlobalVariable.getInstance().setLoseheartreplycount(0);
                    IMSGlobalVariable.getInstance().setIsheatbeatTimeoutFlag(false);
                    MessageACKManager.getInstance().removeHeartBeatWseq();
                    break;
                case 33://身份过期，强制下线
                    IMSUtils.notifylogoutInit();
                	ApplicationVariable.INSTANCE.isForceOffline = true;
                    SendBroadcastMsg.getInstance().sendNotifyIdentityExpired();
                    result = OFFLINEFLAG;
                    // The thread parks here; once resumed, onIOBuffer turns the OFFLINEFLAG result
                    // into its own OFFLINEFLAG return.
                    waitForNotify();
                    break;
                default:
                    ParseIMSCmd.getInstance().parseMessage(cmd, msg);
                    break;
            }
        } else {//群组信息指令集
            ParseIMSGroupCmd.getInstance().parseMessage(cmd, msg);
        }
        return result;
    }
}
