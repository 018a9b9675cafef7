package com.valvavo.flextutor.teacher.activity;

import android.support.v7.app.AppCompatActivity;

public class QuizOnDeviceActivity extends AppCompatActivity {
}
