/*
 * Adds users picked from a list to an existing group dialog, which arrives as the "dialog" intent
 * extra. onCreate calls init, and init starts the user fetch before the adapter exists. The fetch
 * callback then attaches the adapter, so the adapter has to be created in onCreate before that
 * callback runs. The add button sends the selected ids in one REST update. On success it posts a
 * saved system message and a push notification to the occupants, then closes the activity. The
 * progress dialog blocks input during both the fetch and the update.
 */
package com.valvavo.flextutor.chatUtility.activities;

import android.app.Activity;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.Toast;

import com.quickblox.chat.QBChatService;
import com.quickblox.chat.QBRestChatService;
import com.quickblox.chat.model.QBChatDialog;
import com.quickblox.chat.model.QBChatMessage;
import com.quickblox.chat.request.QBDialogRequestBuilder;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.core.request.QBPagedRequestBuilder;
import com.quickblox.users.QBUsers;
import com.quickblox.users.model.QBUser;
import com.valvavo.flextutor.R;
import com.valvavo.flextutor.chatUtility.adapters.GroupChatUserListAdapter;
import com.valvavo.flextutor.ui.CircularProgressBar;
import com.valvavo.flextutor.utility.Constant;
import com.valvavo.flextutor.utility.Utility;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.SmackException;

public class AddMemberToGroupChatActivity extends AppCompatActivity {
    private RecyclerView userListRecyclerView;
    private FloatingActionButton addMembers;
    private QBChatService chatService;
    private QBChatDialog qbChatDialog;
    private Activity mActivity;
    GroupChatUserListAdapter adapter;
    private ArrayList<QBUser> mSelectedArrayList;
    CircularProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_member_group_chat);

        init();

        final Bundle extras = getIntent().getExtras();
        chatService = QBChatService.getInstance();
        if (extras != null) {
            // The "dialog" extra is required: qbChatDialog is used unconditionally afterwards.
            // initForChat ties it to the chat service so sendFirstMessage can send on it.
            qbChatDialog = (QBChatDialog) getIntent().getSerializableExtra("dialog");
            qbChatDialog.initForChat(chatService);
        }
        // The adapter is given the dialog's current occupant ids together with the fetched users,
        // which arrive later through setResult.
        adapter = new GroupChatUserListAdapter(mActivity, qbChatDialog.getOccupants());
        setupToolbar();
    }

    private void init() {
        mActivity = AddMemberToGroupChatActivity.this;

        userListRecyclerView = findViewById(R.id.rv_user_list);
        addMembers= findViewById(R.id.createGroupChat);

        userListRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        progressBar =new CircularProgressBar(mActivity);
        // A non-cancelable dialog keeps the user from interacting while a network request is
        // pending.
        progressBar.setCancelable(false);
        getUserList();

        addMembers.setOnClickListener(view -> {
            progressBar.start();
            List<Integer> selectedArrayList = adapter.getSelectedArrayList();
            // An empty selection stops the spinner and shows a toast without sending any request.
            if(selectedArrayList.size()==0){
                progressBar.stop();
                Toast.makeText(this,"Please select at least one member.", Toast.LENGTH_SHORT).show();
                return;
            }
            QBDialogRequestBuilder requestBuilder = new QBDialogRequestBuilder();
            for (Integer id:selectedArrayList){
                // Every selected id goes into one builder, so all members are added in a single
                // update call.
                requestBuilder.addUsers (id);
            }

            QBRestChatService.updateChatDialog(qbChatDialog, requestBuilder).performAsync(new QBEntityCallback<QBChatDialog>() {
                @Override
                public void onSuccess(QBChatDialog updatedDialog, Bundle bundle) {
                    // The system message runs before finish(), using the dialog object held here
                    // with the updated occupants returned, so the new members are notified too.
                    qbChatDialog.setOccupantsIds(updatedDialog.getOccupants());
                    // The message counts the selected users; with three picked it reads "<name>
                    // added 3 new members to the group."
                    sendFirstMessage(selectedArrayList.size());
                    progressBar.stop();
                    finish();
                }

                @Override
                public void onError(QBResponseException e) {
                    // On failure the activity stays open, so the user can try again with the same
                    // screen.
                    progressBar.stop();
                    Toast.makeText(AddMemberToGroupChatActivity.this,"Unable to add members, please try again later.", Toast.LENGTH_SHORT).show();
                }
            });


        });
    }

    private void setupToolbar() {

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setTitle("Add members to " + qbChatDialog.getName());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int itemId = item.getItemId();
        switch (itemId) {

            case android.R.id.home:
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds a system chat message marked by the "system" and "time" properties and saved to
     * history. It sends the message without joining the room, updates the dialog's last-message
     * fields locally, and pushes a notification to every occupant under the sender name stored in
     * preferences. If the chat is not connected, the send throws before the other steps, so only a
     * toast is shown and neither the local update nor the push happens.
     */
    final void sendFirstMessage(int number) {
        String message = chatService.getUser().getFullName() + " added " + number + " new members to the group.";
        QBChatMessage systemMessage = new QBChatMessage();
        systemMessage.setSenderId(QBChatService.getInstance().getUser().getId());
        systemMessage.setSaveToHistory(true);
        systemMessage.setBody(message);
        systemMessage.setProperty("time", String.valueOf(System.currentTimeMillis()));
        systemMessage.setProperty("system", "true");


        try {
            qbChatDialog.sendMessageWithoutJoin(systemMessage);
            qbChatDialog.setLastMessage(message);
            qbChatDialog.setLastMessageUserId(QBChatService.getInstance().getUser().getId());
            Utility.sendNotification(qbChatDialog.getOccupants(), qbChatDialog.getDialogId(), qbChatDialog.getName(), Utility.getSharedPreferences(mActivity, Constant.NAME), systemMessage.getBody());

        } catch (SmackException.NotConnectedException e) {
            Utility.showToast(mActivity, "No internet connection.");
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void getUserList() {
        progressBar.start();
        // A default paged request is used; on error the spinner stops and no adapter is attached,
        // so the list stays empty.
        QBUsers.getUsers(new QBPagedRequestBuilder()).performAsync(new QBEntityCallback<ArrayList<QBUser>>() {
            @Override
            public void onSuccess(ArrayList<QBUser> qbUsers, Bundle bundle) {

                // The adapter is attached only once the users arrive, so the list never shows an
                // adapter without data.
                adapter.setResult(qbUsers);
                userListRecyclerView.setAdapter(adapter);
                progressBar.stop();
            }

            @Override
            public void onError(QBResponseException e) {
                progressBar.stop();
            }
        });
    }
}
