package com.valvavo.flextutor.chatUtility.activities;

import android.support.v7.app.AppCompatActivity;

public class ChatActivity extends AppCompatActivity {
    /** The id of the dialog on screen; "" while no conversation is open. */
    public static String currentDialogId = "";
}
