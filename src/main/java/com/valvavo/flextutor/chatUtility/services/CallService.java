package com.valvavo.flextutor.chatUtility.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.quickblox.chat.QBChatService;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.users.model.QBUser;
import com.valvavo.flextutor.utility.Log;

/** Started by a call push: keeps this device's chat user logged in to chat. */
public class CallService extends Service {
    private static final String TAG = CallService.class.getSimpleName();
    public static final String EXTRA_USER = "user";

    /** Starts the service with the chat user in the EXTRA_USER extra. */
    public static void start(Context context, QBUser user) {
        Intent intent = new Intent(context, CallService.class);
        intent.putExtra(EXTRA_USER, user);
        context.startService(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        QBChatService chatService = QBChatService.getInstance();
        if (!chatService.isLoggedIn()) {
            chatService.login((QBUser) intent.getSerializableExtra(EXTRA_USER), new QBEntityCallback<Void>() {
                @Override
                public void onSuccess(Void result, Bundle bundle) {
                    Log.e(TAG, "Logged in to chat");
                }

                @Override
                public void onError(QBResponseException e) {
                    Log.e(TAG, "Error in login: " + e);
                }
            });
        }
        return START_REDELIVER_INTENT;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
