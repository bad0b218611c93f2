/*
 * Shows the details of one sent SMS record passed in the launching intent, fetches its delivery
 * report from the server, and lets the user resend a failed message. onCreate reads the
 * MessageInfo, binds the views and decides whether a report query is needed. SendMessageTask
 * replaces the shared messageinfo with the server's result, and its listener writes the counts to
 * the views and the database. ReSendMessageTask sends the text again, and its listener stores the
 * outcome as a record and closes the screen on success. Both tasks share the messageinfo field and
 * the my_dialog progress dialog, while flag carries the progress choice from sendMessage2C to the
 * query listener.
 */
package com.nd.android.u.cloud.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.http.HttpAuthException;
import com.common.http.HttpException;
import com.common.http.HttpServerException;
import com.common.http.ResponseException;
import com.nd.album.R;
import com.nd.android.u.chat.ui.HeaderActivity;
import com.nd.android.u.cloud.data.GlobalVariable;
import com.nd.android.u.cloud.oapprocess.OapRequestProcessImpl;
import com.nd.android.u.cloud.ui.dialog.CopyTextDialog;
import com.nd.android.u.contact.dao.MessageInfoDAO;
import com.nd.android.u.contact.dataStructure.MessageInfo;
import com.nd.android.u.contact.db.ContactDaoFactory;
import com.nd.android.u.task.GenericTask;
import com.nd.android.u.task.TaskAdapter;
import com.nd.android.u.task.TaskListener;
import com.nd.android.u.task.TaskParams;
import com.nd.android.u.task.TaskResult;
import com.nd.android.u.utils.CommUtil;
import com.nd.android.u.utils.Log;
import com.nd.android.u.utils.ToastUtils;

import java.util.Calendar;

import org.json.JSONException;

/**
 * 短信详情
 *
 */
public class MessageDetailActivity extends HeaderActivity {

    private final String TAG = "MessageDetailActivity";

    private TextView sendtoname, sendtoname_title, msg_content, send_result, message_report_totalnum, send_fail_num;

    private LinearLayout send_report_dealing, send_report_ly;

    private TextView message_report_sucnum;

    private MessageInfo messageinfo;

    private LinearLayout msg_layout;

    private TextView send_people, send_status, send_time;

    private String username;

    private Button send_list, reply_list;

    private ImageView identity_bt_refresh;

    /**
     * Set by sendMessage2C before its task starts and read in the query listener's onPreExecute,
     * so only a query started with showProgress true opens a progress dialog.
     */
    private boolean flag;

    /**
     * Value of replynum at which the report counts as complete. onCreate then skips the automatic
     * query, and send_list opens the list only when the counts also add up.
     */
    private static final int COMPLEMENTSTATUS = 2;

    /**
     * Shared by both task listeners: onBegin replaces it, onPostExecute dismisses it, and
     * onDestroy cancels it.
     */
    private ProgressDialog my_dialog;

    /**
     * At most one of each kind runs at a time, because the launcher methods check the previous
     * instance's status before creating a new one.
     */
    private GenericTask mySendTask, reSendTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(com.nd.android.u.oap.xy.R.layout.message_detail);

        // Null when the intent lacks the extra; the views then keep their layout defaults and the
        // buttons get no click listener.
        messageinfo = (MessageInfo) getIntent().getSerializableExtra("messageinfo");

        // initComponent must run first, because initComponentValue writes to the views it looks
        // up.
        initComponent();
        initComponentValue();
        initEvent();

        // The report is queried without a dialog when the record is unread or its report is
        // incomplete, and only if the send itself succeeded (status 100). For example, isRead 1,
        // replynum 2 and issuccess 100 skips the query and shows the stored counts at once.
        if (messageinfo != null && (messageinfo.getIsRead() == 0 || messageinfo.getReplynum() != COMPLEMENTSTATUS) && messageinfo.getIssuccess() == 100) {
            sendMessage2C(false);
        } else {
            send_report_dealing.setVisibility(View.GONE);
            send_report_ly.setVisibility(View.VISIBLE);
        }

        // Any status other than 100 hides the report and refresh controls and reveals the resend
        // button that initComponentValue hid.
        if (messageinfo != null && messageinfo.getIssuccess() != 100) {
            send_result.setVisibility(View.GONE);
            identity_bt_refresh.setVisibility(View.GONE);
            send_report_dealing.setVisibility(View.GONE);
            send_report_ly.setVisibility(View.GONE);
            send_list.setVisibility(View.GONE);

            rightBtn.setVisibility(View.VISIBLE);
        }
    }

    public void initComponent() {
        super.initComponent();
        sendtoname = (TextView) findViewById(com.nd.android.u.oap.xy.R.id.sendtoname);
        sendtoname_title = (TextView) findViewById(com.nd.android.u.oap.xy.R.id.sendtoname_title);
        msg_content = (TextView) findViewById(com.nd.android.u.oap.xy.R.id.msg_content);
        send_result = (TextView) findViewById(com.nd.android.u.oap.xy.R.id.send_result);
        message_report_totalnum = (TextView) findViewById(com.nd.android.u.oap.xy.R.id.message_report_totalnum);
        send_fail_num = (TextView) findViewById(com.nd.android.u.oap.xy.R.id.send_fail_num);
        send_report_dealing = (LinearLayout) findViewById(com.nd.android.u.oap.xy.R.id.send_report_dealing);
        send_report_ly = (LinearLayout) findViewById(com.nd.android.u.oap.xy.R.id.send_report_ly);
        message_report_sucnum = (TextView) findViewById(com.nd.android.u.oap.xy.R.id.message_report_sucnum);
        msg_layout = (LinearLayout) findViewById(com.nd.android.u.oap.xy.R.id.msg_layout);
        send_people = (TextView) findViewById(com.nd.android.u.oap.xy.R.id.send_people);
        send_status = (TextView) findViewById(com.nd.android.u.oap.xy.R.id.send_status);
        send_time = (TextView) findViewById(com.nd.android.u.oap.xy.R.id.send_time);

        // A long press on either the layout or the text opens the copy dialog for the message
        // text.
        msg_layout.setOnLongClickListener(longclicklistener);
        msg_content.setOnLongClickListener(longclicklistener);

        send_list = (Button) findViewById(com.nd.android.u.oap.xy.R.id.send_list);
        reply_list = (Button) findViewById(com.nd.android.u.oap.xy.R.id.reply_list);
        identity_bt_refresh = (ImageView) findViewById(R.id.identity_bt_refresh);

    }

    public void initComponentValue() {
        super.initComponentValue();
        super.initEvent();

        titleText.setText(getString(com.nd.android.u.oap.xy.R.string.messagedetail_title));
        identity_bt_refresh.setVisibility(View.VISIBLE);

        rightBtn.setText(com.nd.android.u.oap.xy.R.string.resend);
        rightBtn.setBackgroundResource(R.drawable.bt_header_right_bg);
        // Hidden by default; onCreate shows it only for a failed send.
        rightBtn.setVisibility(View.GONE);

        if (messageinfo != null) {
            sendtoname.setText(messageinfo.getSendtoname());
            username = GlobalVariable.getInstance().getCurrentUserName();
            send_people.setText(username);
            // 100 is the only status value displayed as success; every other value shows the fail
            // string.
            send_status.setText(messageinfo.getIssuccess() == 100 ? getResources().getString(com.nd.android.u.oap.xy.R.string.success) : getResources().getString(R.string.fail));
            send_time.setText(CommUtil.getCurrentDateTime(messageinfo.getTime()));
            msg_content.setText(messageinfo.getMsg());
            // Concatenating with "" turns the int into text; TextView.setText(int) would treat a
            // bare int as a string resource id.
            message_report_totalnum.setText("" + messageinfo.getTotalnum());
            message_report_sucnum.setText("" + messageinfo.getSucnum());
            send_fail_num.setText("" + messageinfo.getFailednum());

            // The listeners are attached only when a record exists, which is why the click handler
            // can read messageinfo without a null check.
            send_list.setOnClickListener(imgOnClick);
            reply_list.setOnClickListener(imgOnClick);
            identity_bt_refresh.setOnClickListener(imgOnClick);
        }

    }

    /**
     * Called on the UI thread after a successful query, when messageinfo already holds the
     * server's object. It swaps the pending layout for the report layout and saves the new counts
     * through updateMessageInfo.
     */
    private void setSendReport() {
        if (messageinfo != null) {
            send_report_dealing.setVisibility(View.GONE);
            send_report_ly.setVisibility(View.VISIBLE);

            message_report_totalnum.setText("" + messageinfo.getTotalnum());
            message_report_sucnum.setText("" + messageinfo.getSucnum());
            send_fail_num.setText("" + messageinfo.getFailednum());

            MessageInfoDAO messageinfodao = ContactDaoFactory.getImpl(MessageInfoDAO.class);
            messageinfodao.updateMessageInfo(messageinfo);
        }
    }

    private View.OnLongClickListener longclicklistener = new View.OnLongClickListener() {
        public boolean onLongClick(View v) {
            AlertDialog alertDialog = new CopyTextDialog(MessageDetailActivity.this, msg_content.getText().toString()).create();
            alertDialog.show();
            // Returning false leaves the long press unconsumed.
            return false;
        }
    };

    @Override
    protected void rightBtnHandle() {
        if (messageinfo != null) {
            resendMessage2C();
        }
    }

    public void resendMessage2C() {
        // While a resend is still running, further taps on the resend button are ignored.
        if (reSendTask == null || reSendTask.getStatus() != AsyncTask.Status.RUNNING) {
            reSendTask = new ReSendMessageTask();
            reSendTask.setListener(reSendMessageTaskListener);
            TaskParams params = new TaskParams();
            reSendTask.execute(params);
        }
    }

    private TaskListener reSendMessageTaskListener = new TaskAdapter() {

        @Override
        public void onPostExecute(GenericTask task, TaskResult result) {
            // On success the record gets the current time and status 100, is stored through
            // insertMessageInfo, and the screen closes.
            if (result == TaskResult.OK) {
                Log.v(TAG, "发送成功");
                messageinfo.setTime(Calendar.getInstance().getTime());
                messageinfo.setIssuccess(100);
                MessageInfoDAO messageinfodao = ContactDaoFactory.getImpl(MessageInfoDAO.class);
                messageinfodao.insertMessageInfo(messageinfo);
                ToastUtils.display(MessageDetailActivity.this, com.nd.android.u.oap.xy.R.string.send_msg_request_success);
                finish();
            } else {
                // The task message holds the HTTP status code as a decimal string, or "0" for a
                // JSON error. Codes 403, 406 and 411 get specific toasts, and anything else,
                // including null, gets the generic failure toast.
                String telnum = task.getMessage();
                if (telnum != null && telnum.equals("403")) {
                    ToastUtils.display(MessageDetailActivity.this, com.nd.android.u.oap.xy.R.string.no_authority_to_send);
                } else if (telnum != null && telnum.equals("406")) {
                    ToastUtils.display(MessageDetailActivity.this, com.nd.android.u.oap.xy.R.string.send_2_too_many_friends);
                } else if (telnum != null && telnum.equals("411")) {
                    ToastUtils.display(MessageDetailActivity.this, com.nd.android.u.oap.xy.R.string.unit_has_not_enough_msg_to_send);
                } else {
                    ToastUtils.display(MessageDetailActivity.this, com.nd.android.u.oap.xy.R.string.send_msg_request_fail);
                }
                // A failed resend is also stored with the current time and status -1, and the
                // screen stays open.
                messageinfo.setTime(Calendar.getInstance().getTime());
                messageinfo.setIssuccess(-1);
                MessageInfoDAO messageinfodao = ContactDaoFactory.getImpl(MessageInfoDAO.class);
                messageinfodao.insertMessageInfo(messageinfo);
            }
            if (my_dialog != null)
                my_dialog.dismiss();
        }

        @Override
        public void onPreExecute(GenericTask task) {
            // A resend always shows a progress dialog, unlike a report query.
            onBegin(getResources().getString(com.nd.android.u.oap.xy.R.string.send_addfriend));
        }

    };

    /**
     * showProgress is false for the automatic query from onCreate and the send_list retry, and
     * true for the refresh button.
     */
    public void sendMessage2C(boolean showProgress) {
        this.flag = showProgress;
        if (mySendTask == null || mySendTask.getStatus() != AsyncTask.Status.RUNNING) {
            mySendTask = new SendMessageTask();
            mySendTask.setListener(mySendMessageTaskListener);
            TaskParams params = new TaskParams();
            mySendTask.execute(params);
        }
    }

    private View.OnClickListener imgOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case com.nd.android.u.oap.xy.R.id.send_list:
                    int replystatus = messageinfo.getReplynum();
                    Log.v(TAG, "短信的状态: " + replystatus);
                    int sucnum = messageinfo.getSucnum();
                    int failedum = messageinfo.getFailednum();
                    int totalnum = messageinfo.getTotalnum();

                    // For example, replynum 2, total 10, success 7 and failed 3 gives 10 == 7 + 3,
                    // so the list opens. With failed 2 the check fails, so a toast is shown and
                    // the report is queried again.
                    if ((replystatus == COMPLEMENTSTATUS) && (totalnum == sucnum + failedum)) {
                        Intent intent = new Intent();
                        int total = messageinfo.getTotalnum();
                        int success = messageinfo.getSucnum();
                        int fail = messageinfo.getFailednum();
                        String id = messageinfo.getSmsid();
                        intent.putExtra("total", total);
                        intent.putExtra("success", success);
                        intent.putExtra("fail", fail);
                        intent.putExtra("smsid", id);
                        intent.setClass(MessageDetailActivity.this, MessageSendListActivity.class);
                        startActivity(intent);
                    } else {
                        ToastUtils.display(MessageDetailActivity.this, com.nd.android.u.oap.xy.R.string.view_after_msg_sended);
                        // Requeries silently so the counts can catch up before the next tap.
                        sendMessage2C(false);
                    }

                    break;
                case R.id.identity_bt_refresh:
                    sendMessage2C(true);
                    break;
                default:
                    break;
            }
        }

    };

    public TaskListener mySendMessageTaskListener = new TaskAdapter() {

        @Override
        public void onPostExecute(GenericTask task, TaskResult result) {
            if (result == TaskResult.OK) {
                Log.v(TAG, "发送成功");
                // Only a successful query changes the views and the database; a failure leaves
                // them as they were.
                setSendReport();
            }
            if (my_dialog != null)
                my_dialog.dismiss();
        }

        @Override
        public void onPreExecute(GenericTask task) {
            // flag was set in sendMessage2C before execute, so it matches the call that started
            // this task.
            if (flag)
                onBegin(getResources().getString(R.string.waiting_for_refresh));
        }
    };

    private void onBegin(String msg) {
        // The dialog is indeterminate and can be cancelled with back; cancelling it only closes
        // the dialog and does not stop the task.
        my_dialog = ProgressDialog.show(this, "", msg, true);
        my_dialog.setCancelable(true);
    }

    @Override
    protected void onDestroy() {
        // cancel(true) also asks for the worker thread to be interrupted, so neither task keeps
        // running for a destroyed screen.
        if (mySendTask != null && mySendTask.getStatus() == AsyncTask.Status.RUNNING) {
            mySendTask.cancel(true);
        }
        if (reSendTask != null && reSendTask.getStatus() == AsyncTask.Status.RUNNING) {
            reSendTask.cancel(true);
        }
        // The dialog is closed before the activity's window goes away.
        if (my_dialog != null) {
            my_dialog.cancel();
        }
        super.onDestroy();
    }

    private class SendMessageTask extends GenericTask {
        @Override
        protected TaskResult _doInBackground(TaskParams... params) {
            try {
                // The whole messageinfo field is replaced on the worker thread. The listener's
                // setSendReport then reads the returned object on the UI thread.
                messageinfo = OapRequestProcessImpl.getInstance().getQuerysms(messageinfo, messageinfo.getSmsid());
            } catch (HttpAuthException e) {
                e.printStackTrace();
                // Each HTTP failure stores its status code as a string in the task's message and
                // reports FAILED.
                int code = e.getStatusCode();
                message = code + "";
                return TaskResult.FAILED;
            } catch (ResponseException e) {
                e.printStackTrace();
                int code = e.getStatusCode();
                message = code + "";
                return TaskResult.FAILED;
            } catch (HttpServerException e) {
                e.printStackTrace();
                int code = e.getStatusCode();
                message = code + "";
                return TaskResult.FAILED;
            } catch (HttpException e) {
                e.printStackTrace();
                int code = e.getStatusCode();
                message = code + "";
                return TaskResult.FAILED;
            } catch (JSONException e) {
                e.printStackTrace();
                // A JSON parse failure is reported as code "0".
                int code = 0;
                message = code + "";
                return TaskResult.FAILED;
            }
            return TaskResult.OK;
        }
    }

    private class ReSendMessageTask extends GenericTask {
        @Override
        protected TaskResult _doInBackground(TaskParams... params) {
            // Receiver ids are stored as one comma-separated string and sent as an array. A unit
            // notice has none and is resent, as sent, to the whole unit.
            String[] receiver_ids = (messageinfo.getReceiver_ids() == null) ? null : messageinfo.getReceiver_ids().split(",");
            try {
                int send = messageinfo.getMsgtype();
                // Message type 5 is sent as type 1, and every other type is passed through
                // unchanged.
                send = (send == 5) ? 1 : send;
                // The text is sent prefixed with the current user name and a colon, so user name
                // "a" and text "hi" go out as "a:hi". username is set in initComponentValue, which
                // only happens when a record exists.
                String smsid = OapRequestProcessImpl.getInstance().sendsms(send, receiver_ids, messageinfo.getReceiveradmit(), username + ":" + messageinfo.getMsg());
                // The new server id replaces the old one, so the stored record points at this
                // send.
                messageinfo.setSmsid(smsid);
                Log.v(TAG, "smsid: " + smsid);
            } catch (HttpAuthException e) {
                e.printStackTrace();
                // The status code becomes the task message that reSendMessageTaskListener compares
                // against 403, 406 and 411.
                int code = e.getStatusCode();
                message = code + "";
                return TaskResult.FAILED;
            } catch (ResponseException e) {
                e.printStackTrace();
                int code = e.getStatusCode();
                message = code + "";
                return TaskResult.FAILED;
            } catch (HttpServerException e) {
                e.printStackTrace();
                int code = e.getStatusCode();
                message = code + "";
                return TaskResult.FAILED;
            } catch (HttpException e) {
                e.printStackTrace();
                int code = e.getStatusCode();
                message = code + "";
                return TaskResult.FAILED;
            } catch (JSONException e) {
                e.printStackTrace();
                // "0" matches none of the specific codes, so the generic failure toast is shown.
                int code = 0;
                message = code + "";
                return TaskResult.FAILED;
            }
            return TaskResult.OK;
        }
    }

}
