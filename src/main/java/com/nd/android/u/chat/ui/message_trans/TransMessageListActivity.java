/*
 * Hosts a MessageListFragment for one app's messages, identified by the APPID and APPCODE extras.
 * Creation acknowledges that app's messages, builds the header and adds the fragment. The header's
 * right button deletes the app's read messages; when that succeeds it removes the app's recent
 * contact entry and broadcasts a state change with code 11.
 */
package com.nd.android.u.chat.ui.message_trans;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nd.android.u.chat.R;
import com.nd.android.u.chat.bean.AppContactItem;
import com.nd.android.u.chat.business.message.MessageAckHandler;
import com.nd.android.u.chat.db.ChatDaoFactory;
import com.nd.android.u.chat.ui.message_pub.MessageListFragment;
import com.nd.android.u.chat.ui.recent_contact.RecentContactRecords;
import com.nd.android.u.cloud.activity.BaseFragmentActivity;
import com.nd.android.u.controller.observer.MessageDispatcherNew;
import com.nd.android.u.message.entity.AppMessage_Trans;

public class TransMessageListActivity extends BaseFragmentActivity {
    /**
     * Container view id that the message list fragment is added into.
     */
    private static final int CONTENT_CONTAINER_ID = R.id.content_container;

    private int mAppId;
    private String mAppCode;
    private MessageListFragment mMessageListFragment;

    @Override
    protected boolean _onCreate(Bundle savedInstanceState) {
        // The method returns false in every branch, whatever the superclass reported.
        if (super._onCreate(savedInstanceState)) {
            Bundle bundle = getIntent().getExtras();

            // Without extras the activity finishes; an APPID of 0 leaves it running with no
            // content view set.
            if (bundle == null) {
                finish();
            }
            else {
                mAppId = bundle.getInt("APPID");
                if (mAppId != 0) {
                    setContentView(R.layout.chat_pub_num_fragment);
                    mAppCode = bundle.getString("APPCODE");
                    // Acknowledgement happens before the UI is built, on every creation including
                    // recreation.
                    MessageAckHandler.getInstance().ackAppMsg(mAppId, mAppCode);

                    initComponent();
                    addFragment(savedInstanceState);
                }
            }
        }
        return false;
    }

    @Override
    protected void initComponent() {
        TextView titleText = (TextView) findViewById(R.id.header_text_title);
        titleText.setText(R.string.trans_title);

        findViewById(R.id.header_btn_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ImageView mrightImgv = (ImageView) findViewById(R.id.header_btn_right);
        mrightImgv.setImageResource(R.drawable.delete_title_bg);
        mrightImgv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean result = ChatDaoFactory.getInstance().getAppMessageDaoNew()
                        .deleteReadByApp(mAppId, mAppCode);
                if (result) {
                    // A new AppContactItem carrying only the code and id is passed to deleteItem
                    // to remove the matching recent entry.
                    AppContactItem contactItem = new AppContactItem();
                    contactItem.setCode(mAppCode);
                    contactItem.setId(String.valueOf(mAppId));
                    RecentContactRecords.INSTANCE.deleteItem(contactItem);

                    // The AppMessage_Trans carries only appId and appCode, and that is what the
                    // dispatcher's observers receive with state 11.
                    AppMessage_Trans message_Trans = new AppMessage_Trans();
                    message_Trans.appId = mAppId;
                    message_Trans.appCode = mAppCode;
                    MessageDispatcherNew.getInstance().notifyMessageStateChanged(
                            message_Trans, 11);
                }
            }
        });
        mrightImgv.setVisibility(View.VISIBLE);
    }

    private void addFragment(Bundle savedInstanceState) {
        // On a fresh start the fragment is created with (mAppId, 3, mAppCode) and added to the
        // content container.
        if (savedInstanceState == null) {
            mMessageListFragment = MessageListFragment.newInstance(mAppId, 3, mAppCode);

            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(CONTENT_CONTAINER_ID, mMessageListFragment);
            ft.commit();
        }
        else {
            restoreFragment();
        }
    }

    private void restoreFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        // On recreation only the field is filled when it is null; the transaction commits with no
        // operations added.
        if (mMessageListFragment == null) {
            mMessageListFragment =
                    MessageListFragment.newInstance(mAppId, 3, mAppCode);
        }
        ft.commit();
    }

}
