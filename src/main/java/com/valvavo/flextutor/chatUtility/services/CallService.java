package com.valvavo.flextutor.chatUtility.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.quickblox.users.model.QBUser;

public class CallService extends Service {
    public static final String EXTRA_USER = "user";

    /** Starts the service with the chat user in the EXTRA_USER extra. */
    public static void start(Context context, QBUser user) {
        Intent intent = new Intent(context, CallService.class);
        intent.putExtra(EXTRA_USER, user);
        context.startService(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
