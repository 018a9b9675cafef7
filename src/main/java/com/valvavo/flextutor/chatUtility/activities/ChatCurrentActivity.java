package com.valvavo.flextutor.chatUtility.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.Window;

import com.quickblox.chat.QBChatService;
import com.quickblox.chat.QBRestChatService;
import com.quickblox.chat.exception.QBChatException;
import com.quickblox.chat.listeners.QBChatDialogMessageListener;
import com.quickblox.chat.model.QBChatDialog;
import com.quickblox.chat.model.QBChatMessage;
import com.quickblox.chat.model.QBDialogType;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.core.request.QBPagedRequestBuilder;
import com.quickblox.core.request.QBRequestGetBuilder;
import com.quickblox.users.QBUsers;
import com.quickblox.users.model.QBUser;
import com.valvavo.flextutor.R;
import com.valvavo.flextutor.chatUtility.adapters.ChatDialogAdapter;
import com.valvavo.flextutor.chatUtility.adapters.ChatUserListAdapter;
import com.valvavo.flextutor.ui.CircularProgressBar;
import com.valvavo.flextutor.ui.MyDialog;
import com.valvavo.flextutor.utility.Log;
import com.valvavo.flextutor.utility.Utility;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The user's chat dialogs: logs this device's chat user in, lists the dialogs, opens one on a tap,
 * deletes one on a long tap, and starts a private chat with a user picked from the user list.
 */
public class ChatCurrentActivity extends AppCompatActivity {
    /** True while this screen is open. */
    public static boolean isOpen;
    private static final String TAG = ChatCurrentActivity.class.getSimpleName();

    private Activity mActivity;
    private RecyclerView dialogRecyclerView;
    private FloatingActionButton newChat;
    private CircularProgressBar progressBar;
    private ChatDialogAdapter adapter;
    private QBUser chatUser;

    private final QBChatDialogMessageListener messageListener = new QBChatDialogMessageListener() {
        @Override
        public void processMessage(String dialogId, QBChatMessage message, Integer senderId) {
            if (adapter != null) {
                adapter.updateNewMessage(message, dialogId);
            }
        }

        @Override
        public void processError(String dialogId, QBChatException e, QBChatMessage message, Integer senderId) {
            Log.e(TAG, "Error in processMessage: " + e);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_current);

        setupToolbar();

        init();

        loginToChat();
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Chat");
    }

    private void init() {
        mActivity = ChatCurrentActivity.this;

        progressBar = new CircularProgressBar(mActivity);
        progressBar.setCancelable(false);

        chatUser = Utility.getChatUser(mActivity);

        dialogRecyclerView = findViewById(R.id.rv_dialog_list);
        dialogRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        newChat = findViewById(R.id.fab_new_chat);
        newChat.setOnClickListener(view -> getUserList());
    }

    private void loginToChat() {
        progressBar.start();
        QBChatService.getInstance().login(chatUser, new QBEntityCallback<Void>() {
            @Override
            public void onSuccess(Void result, Bundle bundle) {
                QBChatService.getInstance().getIncomingMessagesManager().addDialogMessageListener(messageListener);
                getDialogs();
            }

            @Override
            public void onError(QBResponseException e) {
                Log.e(TAG, "Error in login: " + e);
                progressBar.stop();
                MyDialog.iPhone(e.getMessage(), mActivity);
            }
        });
    }

    private void getDialogs() {
        progressBar.start();
        QBRestChatService.getChatDialogs(null, new QBRequestGetBuilder()).performAsync(new QBEntityCallback<ArrayList<QBChatDialog>>() {
            @Override
            public void onSuccess(ArrayList<QBChatDialog> qbChatDialogs, Bundle bundle) {
                progressBar.stop();
                adapter = new ChatDialogAdapter(mActivity, qbChatDialogs, chatUser.getId());
                adapter.setOnDialogClickedListener(new ChatDialogAdapter.DialogClickListener() {
                    @Override
                    public void onDialogClicked(QBChatDialog chatDialog) {
                        openChat(chatDialog);
                    }

                    @Override
                    public void onDialogLongClicked(QBChatDialog chatDialog) {
                        deleteDialog(chatDialog);
                    }
                });
                dialogRecyclerView.setAdapter(adapter);
            }

            @Override
            public void onError(QBResponseException e) {
                Log.e(TAG, "Error in getDialogs: " + e);
                progressBar.stop();
                MyDialog.iPhone(e.getMessage(), mActivity);
            }
        });
    }

    private void openChat(QBChatDialog chatDialog) {
        startActivity(new Intent(mActivity, ChatActivity.class).putExtra("dialog", chatDialog));
    }

    private void deleteDialog(QBChatDialog chatDialog) {
        new AlertDialog.Builder(mActivity)
                .setMessage("Delete the chat with " + chatDialog.getName() + "?")
                .setPositiveButton("Delete", (dialog, which) -> {
                    progressBar.start();
                    QBRestChatService.deleteDialog(chatDialog.getDialogId(), true).performAsync(new QBEntityCallback<Void>() {
                        @Override
                        public void onSuccess(Void result, Bundle bundle) {
                            progressBar.stop();
                            adapter.removeDialog(chatDialog);
                        }

                        @Override
                        public void onError(QBResponseException e) {
                            progressBar.stop();
                            MyDialog.iPhone(e.getMessage(), mActivity);
                        }
                    });
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    private void getUserList() {
        progressBar.start();
        QBUsers.getUsers(new QBPagedRequestBuilder()).performAsync(new QBEntityCallback<ArrayList<QBUser>>() {
            @Override
            public void onSuccess(ArrayList<QBUser> qbUsers, Bundle bundle) {
                progressBar.stop();
                Dialog userDialog = new Dialog(mActivity);
                userDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                userDialog.setContentView(R.layout.dialog_chat_user_list);
                RecyclerView userRecyclerView = userDialog.findViewById(R.id.rv_user_list);
                userRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
                userRecyclerView.setAdapter(new ChatUserListAdapter(mActivity, qbUsers, qbUser -> {
                    userDialog.dismiss();
                    startChat(qbUser);
                }));
                userDialog.show();
            }

            @Override
            public void onError(QBResponseException e) {
                progressBar.stop();
                MyDialog.iPhone(e.getMessage(), mActivity);
            }
        });
    }

    /** Opens the private dialog with the user; the server returns the existing one if there is one. */
    private void startChat(QBUser qbUser) {
        progressBar.start();
        QBChatDialog chatDialog = new QBChatDialog();
        chatDialog.setType(QBDialogType.PRIVATE);
        chatDialog.setName(qbUser.getFullName());
        chatDialog.setOccupantsIds(Collections.singletonList(qbUser.getId()));
        QBRestChatService.createChatDialog(chatDialog).performAsync(new QBEntityCallback<QBChatDialog>() {
            @Override
            public void onSuccess(QBChatDialog qbChatDialog, Bundle bundle) {
                progressBar.stop();
                openChat(qbChatDialog);
            }

            @Override
            public void onError(QBResponseException e) {
                progressBar.stop();
                MyDialog.iPhone(e.getMessage(), mActivity);
            }
        });
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Back from a conversation: last messages and unread counts have changed.
        getDialogs();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isOpen = true;
    }

    @Override
    protected void onPause() {
        isOpen = false;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        QBChatService.getInstance().getIncomingMessagesManager().removeDialogMessageListrener(messageListener);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
