package com.valvavo.flextutor.chatUtility.activities;

import android.support.v7.app.AppCompatActivity;

public class ChatCurrentActivity extends AppCompatActivity {
    /** True while this screen is open. */
    public static boolean isOpen;
}
