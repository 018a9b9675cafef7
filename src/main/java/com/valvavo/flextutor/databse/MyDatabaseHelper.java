/*
 * Keeps an SQLite file with three tables: chat messages, tests whose questions are stored as JSON
 * text, and score records. Chat rows carry the activation code from shared preferences as their
 * user id. addChat writes it and getChat filters on it, so a chat is only read back under the same
 * code. Read methods walk a cursor into TestInfo, Score or JSON objects and close it in a finally
 * block. Most writes and reads catch and log their exceptions; the two score-card delete methods
 * and deleteQuiz do not.
 */
package com.valvavo.flextutor.databse;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.valvavo.flextutor.pojo.Score;
import com.valvavo.flextutor.pojo.TestInfo;
import com.valvavo.flextutor.utility.Constant;
import com.valvavo.flextutor.utility.Utility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyDatabaseHelper extends SQLiteOpenHelper {

    /**
     * These public column names also serve as the key names of each message object built by
     * getChat.
     */
    public static final String MESSAGE_TYPE = "message_type";
    public static final String TIMESTAMP = "timestamp";

    private static final String TBL_CHAT = "tbl_chat";

    // tbl_test columns
    private static final String TBL_TEST = "tbl_test";
    /**
     * Primary key of tbl_test, supplied by the caller of saveTest rather than generated.
     */
    private static final String TEST_ID = "test_id";
    private static final String TEST_NAME = "test_name";
    private static final String TEST_DATA = "test_data";
    private static final String TEST_TYPE = "test_type";

    // score card table
    private static final String TBL_SCORE = "tbl_score";
    private static final String TEST_MARKS = "marks";
    private static final String TEST_ATTEMPT_DATE = "attempt_date";

    private static final String TAG = MyDatabaseHelper.class.getSimpleName();
    public static final String RECEIVER_ID = "receiver_id";
    public static final String RECEIVER_NAME = "receiver_name";
    public static final String MESSAGE = "message";
    private static final String USER_ID = "user_id";

    /**
     * message_id is generated by SQLite; timestamp holds epoch milliseconds written as text.
     */
    private static final String CREATE_TABLE = "create table if not exists " + TBL_CHAT
            + " ( message_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
            + USER_ID + " text," + RECEIVER_ID + " text," + RECEIVER_NAME + " text," + MESSAGE_TYPE + " text,"
            + MESSAGE + " text," + TIMESTAMP + " text)";
    private static final String CREATE_TABLE_TEST = "create table if not exists " + TBL_TEST
            + " (" + TEST_ID + " INTEGER PRIMARY KEY," + TEST_NAME + " text,"
            + TEST_DATA + " text," + TEST_TYPE + " text)";

    private static final String CREATE_TABLE_SCORE = "create table if not exists " + TBL_SCORE
            + " ( score_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
            + TEST_NAME + " text," + TEST_MARKS + " text," + TEST_ATTEMPT_DATE + " text)";

    /**
     * Used only to look up the activation code that tags and filters chat rows.
     */
    private Context mContext;

    public MyDatabaseHelper(Context context) {
        // Version 1: a helper built with a higher number would send existing files to onUpgrade.
        super(context, "FLExTutor.db", null, 1);
        this.mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the file is first created; "if not exists" makes a second run of any
        // statement harmless.
        db.execSQL(CREATE_TABLE);
        db.execSQL(CREATE_TABLE_TEST);
        db.execSQL(CREATE_TABLE_SCORE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Leaves all tables as they are and only logs the version pair.
        Log.e(TAG, "oldVersion : " + oldVersion + "  - newVersion" + newVersion);
    }

    public void addChat(String receiver_id, String receiver_name, String message_type, String message) {
        String insertQuery = "INSERT INTO " + TBL_CHAT
                + "(" + USER_ID + ", " + RECEIVER_ID + ", " + RECEIVER_NAME + ", " + MESSAGE_TYPE + "," + MESSAGE + "," + TIMESTAMP + ")"
                + "VALUES (?,?,?,?,?,?)";
        try {
            SQLiteDatabase db = getReadableDatabase();
            // The first value is the stored user id. String.valueOf turns a null String argument
            // into the text "null". A call at 1700000000000 ms stores "1700000000000" as the
            // timestamp.
            db.execSQL(insertQuery, new Object[]{
                    String.valueOf(Utility.getSharedPreferences(mContext, Constant.ACTIVATION_CODE)),
                    String.valueOf(receiver_id),
                    String.valueOf(receiver_name),
                    String.valueOf(message_type),
                    String.valueOf(message),
                    String.valueOf(System.currentTimeMillis())});
        } catch (SQLException sqle) {
            Log.e("Error table_total_count", sqle.getMessage());
        }
    }

    public void saveTest(String testId, String test_name, JSONObject testQuestions, String testType) {
        try {
            ContentValues parameter = new ContentValues();
            parameter.put(TEST_ID, testId);
            parameter.put(TEST_NAME, test_name);
            // A null testQuestions throws here and is caught below, so nothing is inserted.
            parameter.put(TEST_DATA, testQuestions.toString());
            parameter.put(TEST_TYPE, testType);
            SQLiteDatabase db = getWritableDatabase();
            // Reusing an existing test id conflicts with the primary key. SQLiteDatabase.insert
            // then returns -1 instead of throwing, and the old row stays.
            db.insert(TBL_TEST, null, parameter);
        } catch (Exception e) {
            Log.e(TAG, "Error in saveTest : " + e.getLocalizedMessage());
            e.printStackTrace();
        }
    }

    public ArrayList<TestInfo> getAllTest() {
        String selectQuery = "SELECT * FROM " + TBL_TEST;
        ArrayList<TestInfo> allTestList = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        try {
            // An empty table also takes the else branch, logs, and returns an empty list.
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    do {
                        // getString on the INTEGER key yields its digits as text, e.g. 12 becomes
                        // "12".
                        String testId = cursor.getString(cursor.getColumnIndex(TEST_ID));
                        String testName = cursor.getString(cursor.getColumnIndex(TEST_NAME));
                        String testData = cursor.getString(cursor.getColumnIndex(TEST_DATA));
                        String testType = cursor.getString(cursor.getColumnIndex(TEST_TYPE));
                        allTestList.add(new TestInfo(testId, testName, testData, testType));
                    } while (cursor.moveToNext());
                }
            } else {
                Log.e(TAG, "Cursor is null");
            }
        } catch (Exception e) {
            // An error partway through returns the rows gathered before it.
            e.printStackTrace();
        } finally {
            // Closed on every path: rows read, none found, or an error while reading.
            if (cursor != null) {
                cursor.close();
            }
        }
        return allTestList;
    }

    public ArrayList<Score> getScoreCard() {
        String selectQuery = "SELECT * FROM " + TBL_SCORE;
        ArrayList<Score> scoreList = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        try {
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    do {
                        // This text id is the value deleteScoreCard expects.
                        String scoreId = cursor.getString(cursor.getColumnIndex("score_id"));
                        String testName = cursor.getString(cursor.getColumnIndex(TEST_NAME));
                        String attemptDate = cursor.getString(cursor.getColumnIndex(TEST_ATTEMPT_DATE));
                        String marks = cursor.getString(cursor.getColumnIndex(TEST_MARKS));
                        // Score takes the date before the marks, unlike the column order in the
                        // table.
                        scoreList.add(new Score(scoreId, testName, attemptDate, marks));
                    } while (cursor.moveToNext());
                }
            } else {
                Log.e(TAG, "Cursor is null");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return scoreList;
    }


    public void saveScoreCard(String testName, String marks, String date) {
        // Save score Card into tbl_score
        try {
            ContentValues parameters = new ContentValues();
            parameters.put(TEST_NAME, testName);
            parameters.put(TEST_MARKS, marks);
            parameters.put(TEST_ATTEMPT_DATE, date);
            SQLiteDatabase db = getWritableDatabase();
            // score_id is assigned by AUTOINCREMENT; marks and date are stored as the given text.
            db.insert(TBL_SCORE, null, parameters);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void clearScoreCard(){
        SQLiteDatabase db = this.getWritableDatabase();
        // A null where clause removes every row. SQLite keeps its AUTOINCREMENT counter, so new
        // score ids continue past the old ones.
        db.delete(TBL_SCORE, null, null);
    }

    public boolean deleteScoreCard(String id) {
        SQLiteDatabase db = this.getWritableDatabase();
        // True when at least one row went. Id "5" deletes score 5; a null id becomes "null",
        // matches nothing and gives false.
        return db.delete(TBL_SCORE, "score_id" + "=?", new String[]{String.valueOf(id)}) > 0;
    }

    public boolean deleteQuiz(long id) {
        SQLiteDatabase db = this.getWritableDatabase();
        // The long is joined straight into the clause, e.g. 7 gives "test_id=7"; returns false
        // when no such test exists.
        return db.delete(TBL_TEST, "test_id" + "=" + id, null) > 0;
    }

    public JSONObject getChat(String receiver_id) {
        JSONObject jsonObject = new JSONObject();
        // Both values are bound as arguments, so only this receiver's rows saved under the current
        // activation code are returned.
        String selectQuery = "SELECT * FROM " + TBL_CHAT + " WHERE "
                + RECEIVER_ID + " = ? AND "
                + USER_ID + " = ?";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{
                String.valueOf(receiver_id),
                String.valueOf(Utility.getSharedPreferences(mContext, Constant.ACTIVATION_CODE))});
        JSONArray data = new JSONArray();

        try {
            if (cursor != null && cursor.getCount() > 0) {
                // The flags are the strings "true" and "false", not JSON booleans.
                jsonObject.put("success", "true");
                jsonObject.put("message", "true");
                if (cursor.moveToFirst()) {
                    do {
                        JSONObject obj = new JSONObject();
                        obj.put(RECEIVER_ID, cursor.getString(cursor.getColumnIndex(RECEIVER_ID)));
                        obj.put(RECEIVER_NAME, cursor.getString(cursor.getColumnIndex(RECEIVER_NAME)));
                        obj.put(MESSAGE_TYPE, cursor.getString(cursor.getColumnIndex(MESSAGE_TYPE)));
                        obj.put(MESSAGE, cursor.getString(cursor.getColumnIndex(MESSAGE)));
                        obj.put(TIMESTAMP, cursor.getString(cursor.getColumnIndex(TIMESTAMP)));
                        data.put(obj);

                    } while (cursor.moveToNext());
                }
                // Each message object holds receiver id, name, type, text and timestamp. Rows come
                // in the order the query returns them.
                jsonObject.put("data", data);
            } else {
                // With no rows, "data" is still present as an empty array, so callers can read it
                // either way.
                jsonObject.put("success", "false");
                jsonObject.put("message", "No chat history found");
                jsonObject.put("data", data);
                Log.e(TAG, "Cursor is null");
            }
        } catch (Exception e) {
            // An error after the flags were set returns an object that may lack "data".
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return jsonObject;
    }
}
