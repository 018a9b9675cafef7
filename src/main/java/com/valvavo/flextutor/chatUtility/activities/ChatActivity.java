package com.valvavo.flextutor.chatUtility.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.quickblox.chat.QBChatService;
import com.quickblox.chat.QBRestChatService;
import com.quickblox.chat.exception.QBChatException;
import com.quickblox.chat.listeners.QBChatDialogMessageListener;
import com.quickblox.chat.model.QBChatDialog;
import com.quickblox.chat.model.QBChatMessage;
import com.quickblox.chat.model.QBDialogType;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.core.request.QBRequestGetBuilder;
import com.valvavo.flextutor.R;
import com.valvavo.flextutor.chatUtility.adapters.ChatAdapter;
import com.valvavo.flextutor.chatUtility.adapters.GroupChatAdapter;
import com.valvavo.flextutor.chatUtility.adapters.GroupUserAdapter;
import com.valvavo.flextutor.ui.CircularProgressBar;
import com.valvavo.flextutor.ui.MyDialog;
import com.valvavo.flextutor.utility.Constant;
import com.valvavo.flextutor.utility.Log;
import com.valvavo.flextutor.utility.Utility;

import java.util.ArrayList;

import org.jivesoftware.smack.SmackException;

/**
 * One conversation (extra "dialog"): its history, sending messages, messages from others as they
 * come, and for a group its members and "Add members".
 */
public class ChatActivity extends AppCompatActivity {
    /** The id of the dialog on screen; "" while no conversation is open. */
    public static String currentDialogId = "";
    private static final String TAG = ChatActivity.class.getSimpleName();

    private Activity mActivity;
    private QBChatDialog qbChatDialog;
    private Integer myId;
    private RecyclerView messageRecyclerView;
    private EditText messageEditText;
    private Button sendButton;
    private CircularProgressBar progressBar;
    /** A ChatAdapter for a private dialog, a GroupChatAdapter for a group. */
    private RecyclerView.Adapter adapter;

    private final QBChatDialogMessageListener messageListener = new QBChatDialogMessageListener() {
        @Override
        public void processMessage(String dialogId, QBChatMessage message, Integer senderId) {
            addMessage(message);
        }

        @Override
        public void processError(String dialogId, QBChatException e, QBChatMessage message, Integer senderId) {
            Log.e(TAG, "Error in processMessage: " + e);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);

        qbChatDialog = (QBChatDialog) getIntent().getSerializableExtra("dialog");
        qbChatDialog.initForChat(QBChatService.getInstance());

        setupToolbar();

        init();

        getHistory();
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(qbChatDialog.getName());
    }

    private void init() {
        mActivity = ChatActivity.this;

        progressBar = new CircularProgressBar(mActivity);
        progressBar.setCancelable(false);

        myId = Utility.getChatUser(mActivity).getId();

        messageRecyclerView = findViewById(R.id.rv_message_list);
        messageRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        messageEditText = findViewById(R.id.et_message);
        sendButton = findViewById(R.id.btn_send);
        sendButton.setOnClickListener(view -> sendMessage());
    }

    private void getHistory() {
        progressBar.start();
        QBRestChatService.getDialogMessages(qbChatDialog, new QBRequestGetBuilder()).performAsync(new QBEntityCallback<ArrayList<QBChatMessage>>() {
            @Override
            public void onSuccess(ArrayList<QBChatMessage> messages, Bundle bundle) {
                progressBar.stop();
                if (qbChatDialog.getType() == QBDialogType.PRIVATE) {
                    adapter = new ChatAdapter(mActivity, messages, myId);
                } else {
                    adapter = new GroupChatAdapter(mActivity, messages, myId);
                }
                messageRecyclerView.setAdapter(adapter);
                messageRecyclerView.scrollToPosition(messages.size() - 1);
                qbChatDialog.addMessageListener(messageListener);
            }

            @Override
            public void onError(QBResponseException e) {
                Log.e(TAG, "Error in getHistory: " + e);
                progressBar.stop();
                MyDialog.iPhone(e.getMessage(), mActivity);
            }
        });
    }

    private void addMessage(QBChatMessage message) {
        if (adapter instanceof ChatAdapter) {
            ((ChatAdapter) adapter).addMessage(message);
        } else {
            ((GroupChatAdapter) adapter).addMessage(message);
        }
        messageRecyclerView.scrollToPosition(adapter.getItemCount() - 1);
    }

    private void sendMessage() {
        String text = messageEditText.getText().toString().trim();
        if (text.equals("")) {
            Utility.showToast(mActivity, "Please type a message.");
            return;
        }
        QBChatMessage message = new QBChatMessage();
        message.setSenderId(myId);
        message.setSaveToHistory(true);
        message.setBody(text);
        message.setProperty("time", String.valueOf(System.currentTimeMillis()));
        try {
            qbChatDialog.sendMessage(message);
            // Group messages come back through the listener; private ones do not.
            if (qbChatDialog.getType() == QBDialogType.PRIVATE) {
                addMessage(message);
            }
            messageEditText.setText("");
            String name = Utility.getSharedPreferences(mActivity, Constant.NAME);
            String title = qbChatDialog.getType() == QBDialogType.PRIVATE ? name : qbChatDialog.getName();
            Utility.sendNotification(qbChatDialog.getOccupants(), qbChatDialog.getDialogId(), title, name, text);
        } catch (SmackException.NotConnectedException e) {
            Utility.showToast(mActivity, "No internet connection.");
        }
    }

    /** Shows the members of the group, as the server has them now, with who is online. */
    private void showMembers() {
        progressBar.start();
        QBRestChatService.getChatDialogs(qbChatDialog.getType(), new QBRequestGetBuilder()).performAsync(new QBEntityCallback<ArrayList<QBChatDialog>>() {
            @Override
            public void onSuccess(ArrayList<QBChatDialog> qbChatDialogs, Bundle bundle) {
                progressBar.stop();
                int index = qbChatDialogs.indexOf(qbChatDialog);
                if (index != -1) {
                    qbChatDialog.setOccupantsIds(qbChatDialogs.get(index).getOccupants());
                }
                Dialog membersDialog = new Dialog(mActivity);
                membersDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                membersDialog.setContentView(R.layout.dialog_group_members);
                RecyclerView memberRecyclerView = membersDialog.findViewById(R.id.rv_member_list);
                memberRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
                GroupUserAdapter userAdapter = new GroupUserAdapter(mActivity, qbChatDialog.getOccupants(), qbUser -> Log.e(TAG, "Member: " + qbUser.getFullName()));
                try {
                    userAdapter.setOnlineList(qbChatDialog.getOnlineUsers());
                } catch (SmackException.NotConnectedException e) {
                    Utility.showToast(mActivity, "No internet connection.");
                    return;
                }
                memberRecyclerView.setAdapter(userAdapter);
                membersDialog.findViewById(R.id.btn_add_members).setOnClickListener(view -> {
                    membersDialog.dismiss();
                    startActivity(new Intent(mActivity, AddMemberToGroupChatActivity.class).putExtra("dialog", qbChatDialog));
                });
                membersDialog.show();
            }

            @Override
            public void onError(QBResponseException e) {
                progressBar.stop();
                MyDialog.iPhone(e.getMessage(), mActivity);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (qbChatDialog.getType() != QBDialogType.PRIVATE) {
            getMenuInflater().inflate(R.menu.menu_chat, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.action_members:
                showMembers();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        currentDialogId = qbChatDialog.getDialogId();
    }

    @Override
    protected void onPause() {
        currentDialogId = "";
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        qbChatDialog.removeMessageListrener(messageListener);
        super.onDestroy();
    }
}
