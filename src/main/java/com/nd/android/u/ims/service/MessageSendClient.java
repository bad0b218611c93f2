/*
 * Runs the send loop that takes frames from the shared SendMessagePool and either drives login
 * commands or writes frames to the socket channel. While offline, some data commands are put back
 * in the pool and the login-type commands run their login routines under a single in-progress
 * flag. While online, login commands are ignored, some commands are registered for
 * acknowledgement, and the frame bytes are written to the socket. A missing connection or failed
 * write goes through reconnectByException. The constructor also creates the MessageReceiveClient
 * and a Thread for it, but does not start that thread.
 */
package com.nd.android.u.ims.service;

import android.os.Handler;

import com.common.ApplicationVariable;
import com.common.commonInterface.IMSStateManager;
import com.nd.android.u.ims.IMSGlobalVariable;
import com.nd.android.u.ims.IMSLoginUtilImpl;
import com.nd.android.u.ims.bean.IMSPFrame;
import com.nd.android.u.ims.utils.IMSUtils;
import com.nd.android.u.utils.Log;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.NotYetConnectedException;

/**
 * Send message client is managed by service
 */
public class MessageSendClient extends NetWorkBase implements Runnable {
   
    /**
     * The pool is a shared singleton, so frames put back from here are taken again by this same
     * loop.
     */
    private SendMessagePool aPool = SendMessagePool.getInstance();

    public MessageSendClient(Handler handler) {
        this.myHandler = handler;
        // The receiver gets the same handler, so both clients post their reconnect message 498 to
        // one queue.
        messageReceiveClient = new MessageReceiveClient(myHandler);
        receiveMessageThread = new Thread(messageReceiveClient);

    }

    /**
     * Only the first getMessage call passes true; every later call passes false. An exception from
     * sendMsg clears the login flag and sets the connection state to 0, so a failed login cannot
     * leave the flag set and block later login commands.
     */
    public void run() {
        boolean isNeedWait = true;
	    while (true) {
            //get message from the message queue
            IMSPFrame objMsg = aPool.getMessage(isNeedWait);
            //Send objMsg,
            if (objMsg != null) {
            	try{
            		sendMsg(objMsg);
            	}catch (Exception e) 
				{
					setLogginingFlag(false);
					IMSStateManager.getInstance().setConnectState(0);
					if(e!=null)
						Log.e("IM", "catch MessageSendClien the outest exception "+e.getMessage());       
					e.printStackTrace();
				}
            } else {
                Log.i("IM", "Message queue receives a null object");
            }
            if (isNeedWait) isNeedWait = false;
        }//while
    }

    // Send messages
    private void sendMsg(IMSPFrame objMsg) {

        //take out messages from objMsg and prepare to send 
        byte[] aryObjMsgByte = objMsg.getBody();
        int cmd = objMsg.getCmd();
        Log.v("IM", "Send     messages to   server seq：" + objMsg.getWseq() + " cmd:" + cmd);
        ByteBuffer bytebuf = ByteBuffer.wrap(aryObjMsgByte);
        // The online state alone chooses between the login-handling branch and the socket-write
        // branch.
        if (!IMSStateManager.getInstance().isOnline()) {//Not logged in: queue messages again or handle login commands
            switch (cmd) {
                case 32:
                case 20480:
                case 65088://put back into the send pool
                    // These are three of the commands that are registered for acknowledgement when
                    // online; while offline they wait in the pool.
                    aPool.setMessage(objMsg);
                    break;
                case 66037://login
                    Log.v("IM", "Start login system");
                    // Each login-type command runs only if no other login is in progress;
                    // otherwise it is dropped with a log line.
                    if (setLogginingFlag(true)) {
                        if (!loginSystem(cmd, aryObjMsgByte)) {
                            closeResByLoginFail();
                            //ticket login failed, reconnect with the lose-line timer
                            if (aryObjMsgByte[29] == 1 || aryObjMsgByte[29] == 5) {
                            	Log.i("IM", "Ticket Login fail,start loselinerelogin");
                                startLoseLineTimer();
                            }

                        } else {
                            initloseLineTimer();
                        }
                        // Cleared after success or failure alike, so the next login-type command
                        // can run.
                        setLogginingFlag(false);
                    }
                    break;
                case 66039:  //Implicitly re-login
                    if (setLogginingFlag(true)) {
                        if (reLoginByLoseLineTimer()) {
                            Log.v("IM", "loselinerelogin success,loseLineTimer is waiting");
                            initloseLineTimer();
                        } else {
                            closeResByLoginFail();
                            if(isDealMsglist()){
                            	IMSLoginUtilImpl.loginFailDealMsglist();
                            }
                           
                        }
                        setLogginingFlag(false);
                    }
                    break;
                case 66040:
                    if (setLogginingFlag(true)) {
                    	handleException();
                        setLogginingFlag(false);
                    }
                    break;
                case 66041:
                    Log.i("IM", "offline Receive Network not available:  " + cmd);
                    break;
                case 66042:
                    if (setLogginingFlag(true)) {
                        if (!netAvailablereLogin()) {
                            Log.v("IM", "Network is available first reconnect failed");
                            closeResByLoginFail();
                            Log.v("IM", "Start dropping reconnect");
                            startLoseLineTimer();
                        } else {
                            Log.v("IM", "Network is available , the first reconnect successfully");
                            initloseLineTimer();
                        }
                        setLogginingFlag(false);
                    }
                    break;
                default:
                    Log.v("IM", "not logged on, receive cmd：" + cmd);
                    break;
            }
        } else//Have been logged in, according to different cmd write socket
        {
            switch (cmd) {
                // Dropped without writing anything, since the session is already online.
                case 66037://repeat login command
                case 66039:
                case 66040:
                case 66042://Do not deal with cmd
                    Log.e("IM", "IMS currently has been online, receiving a login repeat cmd");
                    return;
                case 66041:
                    Log.v("IM", "Receive Network not available:  " + cmd);
                    // Going offline while online closes resources and reprocesses the pool;
                    // nothing is written to the socket.
                    closeResByLoginFail();
                    stateChangeDealPool();
                    return;
                case 66090:
                    Log.v("IM", "Receive offline orders:  " + cmd);
                    closeResourceByLogout();
                    return;
                case 67252:
                    //Heartbeat messages are not put back into the send pool
                    sendHeartBeatCode();//Heartbeats,update the time of heartbeat
                    IMSGlobalVariable.getInstance().setIsheatbeatTimeoutFlag(true);
                    IMSUtils.addToAckList(0, objMsg.getGenerateId());
                    starCheckmsgsuccessTimer();
                    return;
                case 32:
                case 20480:
                case 65088:
                case 65142:
                    //Logged in status, normal performance, save the waiting queue
                	String genId = objMsg.getGenerateId();
                    String uid = String.valueOf(ApplicationVariable.INSTANCE.getOapUid());
                    Log.v("sendmessage trace","wseq="+objMsg.getWseq()+",message addToAckList:generateid="+genId+",uid="+uid);
                    // Registered by sequence number; command 66 uses key 1, 65025 uses key 2 and
                    // the heartbeat uses key 0. Commands not listed are written without
                    // acknowledgement tracking.
                    IMSUtils.addToAckList(objMsg.getWseq(), genId);
                    starCheckmsgsuccessTimer();
                    break;
                case 66:
                    IMSUtils.addToAckList(1, objMsg.getGenerateId());
                    starCheckmsgsuccessTimer();
                    break;
                case 65025:
                    IMSUtils.addToAckList(2, objMsg.getGenerateId());
                    starCheckmsgsuccessTimer();
                    break;
            }
            // Registration happens before this check, so a frame is registered even when its write
            // is turned into a reconnect.
            if (socketChannel == null || !socketChannel.isConnected()) {
                //The status of socket is disconnected
                bytebuf.clear();
                reconnectByException(cmd, objMsg);
            } else {//Send data
                try {
                    ////Send the data part
                    int len;
                    // A partial write moves the buffer position forward, so the loop keeps writing
                    // from where the last write stopped.
                    while (bytebuf.hasRemaining() && (len = socketChannel.write(bytebuf)) >= 0) {
                        ;
                    }
                    if (!bytebuf.hasRemaining()) {
                        bytebuf.clear();
                        // The last activity time is updated only after the whole frame has been
                        // written.
                        if (null != heartbeatscheduleexecutor) {
                            heartbeatscheduleexecutor
                                    .setLastActivityTime();
                        }
                    } else {
                        Log.e("IM", "len < 0");

                        bytebuf.clear();
                        reconnectByException(cmd, objMsg);
                    }

                }
                //function stops waiting to send, reconnect
                catch (IOException iOE) {

                    if (iOE != null) {
                        Log.e("IM", "Write data IO exception, reconnect" + iOE.getMessage());
                        iOE.printStackTrace();
                    }
                    bytebuf.clear();
                    reconnectByException(cmd,objMsg);
                } catch (NotYetConnectedException ncE) {
                    if (ncE != null) {
                        Log.e("IM", "Write data IO exception, reconnect" + ncE.getMessage());
                        ncE.printStackTrace();
                    }
                    bytebuf.clear();
                    reconnectByException(cmd,objMsg);
                }
            }
        }

    }
    //Network exception, reconnect the situation
    private void reconnectByException(int cmd,IMSPFrame objMsg){
    	// Tears down resources, puts the frame back in the pool if its command passes
    	// isRePutPoolCmd, then replaces any pending handler messages with message 498 delayed 3000
    	// ms, the same message MessageReceiveClient.run posts.
    	initResByException();
        if (isRePutPoolCmd(cmd)) {  // Reconnect cmd not filtered enter the send pool
            aPool.setMessage(objMsg);
        }		
		myHandler.removeCallbacksAndMessages(null);
		myHandler.sendEmptyMessageDelayed(498, 3000);
    }
    
    /**
     * Deal with library turned off or suspected disconnect
     */
    private void handleException(){
        // A successful relogin resets the lose-line timer; a failure closes resources and starts
        // it.
        if (!imsRelogin()) {
            closeResByLoginFail();
            startLoseLineTimer();
        } else {
            initloseLineTimer();
        }    	
    }
    
    /**
     * Set the flag to log in to the system
     *
     * @param loginingFlag true login or relink false
     * @return true Success, false failure
     */
    private boolean setLogginingFlag(boolean loginingFlag) {
        // Returns false only when asking for true while a login is already marked in progress;
        // clearing the flag always succeeds.
        if (loginingFlag && IMSGlobalVariable.getInstance().isLoginingFlag()) {
            Log.v("IM", "Connecting systems new, return connect system cmd unavailable");
            return false;
        } else {
            IMSGlobalVariable.getInstance().setLoginingFlag(loginingFlag);
            return true;
        }
    }

}
