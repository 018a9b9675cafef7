/*
 * Holds the string keys the app reads and writes in the default shared preferences through
 * Utility, plus two mutable lists of test questions. The lists are static, so every screen in the
 * process shares them, and their contents stay until some code clears or replaces them.
 */
package com.valvavo.flextutor.utility;

import com.valvavo.flextutor.pojo.MediaTest;
import com.valvavo.flextutor.pojo.RunningTest;

import java.util.ArrayList;

/**
 * Preference keys, and the questions of the test being taken or reviewed.
 */
public class Constant {
    /**
     * Besides being stored, this key's value is used by Utility.getChatUser as the chat user's
     * login and password.
     */
    public static final String ACTIVATION_CODE = "activation_code";
    public static final String CLASS_ID = "class_id";
    public static final String CLASS_NAME = "class_name";
    public static final String DEMO_CODE_ACTIVATION_TIME = "demo_code_activation_time";
    public static final String FIRST_CHAT = "first_chat";
    public static final String NAME = "name";
    public static final String ROLE = "role";
    public static final String SCHOOL_ID = "school_id";
    public static final String SCHOOL_NAME = "school_name";
    public static final String SUBJECT_ID = "subject_id";
    public static final String SUBJECT_NAME = "subject_name";

    public static ArrayList<RunningTest> RUNNING_TEST_ARRAYLIST = new ArrayList<>();
    public static ArrayList<MediaTest> MEDIA_RUNNING_TEST_ARRAYLIST = new ArrayList<>();
}
