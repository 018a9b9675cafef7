package com.valvavo.flextutor.activity;

import android.support.v7.app.AppCompatActivity;

public class ReadPDFOffLineActivity extends AppCompatActivity {
}
