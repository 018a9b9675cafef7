/*
 * Static helpers shared across the app: string preferences in the default shared preferences,
 * where a missing key reads as "", toasts and alerts, connectivity and input checks, file writing,
 * and a JSON cache of chat users in preferences. getChatUser, setChatUserID, getUserDetailOf and
 * setUserDetailOf all build on the two preference methods, and they test for "" to tell that a
 * value was never stored. sendNotification reads the chat user the same way, so it can leave this
 * device out of the recipients before posting the message to the portal.
 */
package com.valvavo.flextutor.utility;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Patterns;
import android.widget.Toast;

import com.quickblox.users.model.QBUser;
import com.valvavo.flextutor.ApplicationController;
import com.valvavo.flextutor.ConnectionHTTPS.NetworkConnection;
import com.valvavo.flextutor.ConnectionHTTPS.util.Status;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shared helpers: preferences (a missing key reads as ""), toasts, connectivity, input checks and
 * files.
 */
public class Utility {
    private static final String TAG = Utility.class.getSimpleName();
    /**
     * Preference key for the chat user's numeric id, which is stored as text and parsed back by
     * getChatUser.
     */
    private static final String CHAT_USER_ID = "chat_user_id";
    /**
     * Prefix of the per-user cache keys; the user with id 42, for example, is stored under
     * "user_detail_42".
     */
    private static final String USER_DETAIL = "user_detail_";

    public static String getSharedPreferences(Context context, String key) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, "");
    }

    public static void setSharedPreference(Context context, String key, String value) {
        // apply writes to disk in the background, but the new value is visible at once to
        // getSharedPreferences in this process.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).apply();
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static boolean isConnectingToInternet() {
        ConnectivityManager manager = (ConnectivityManager) ApplicationController.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // With no active network the manager returns null, which counts as not connected.
        return info != null && info.isConnected();
    }

    public static void showInternetAlert(Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle("No internet connection")
                .setMessage("There is no internet connection. Please connect and try again.")
                .setPositiveButton("OK", (dialog, which) -> dialog.dismiss())
                .show();
    }

    public static String getDeviceID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static boolean isValidEmail(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /** A mobile number is exactly 10 digits. */
    public static boolean isValidMobile(String mobile) {
        // The whole string has to match, so "12345" and "+910123456789" fail and "0123456789"
        // passes.
        return mobile.matches("[0-9]{10}");
    }

    public static boolean appInstalledOrNot(Context context, String packageName) {
        try {
            // Only existence is tested; flags 0 ask for no extra package details, and a missing
            // package shows up as NameNotFoundException.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** True when a removable SD card is mounted (ApplicationController found its root). */
    public static boolean isExternalStorageAvailable(Context context) {
        // Any non-empty location counts as available; the path itself is not checked here.
        return !ApplicationController.EXTERNAL_FILE_LOCATION.equals("");
    }

    /** The extension after the last dot, without the dot and in lower case; "" when there is none. */
    public static String fileExt(String fileName) {
        int dot = fileName.lastIndexOf('.');
        // For example, "Notes.Final.PDF" gives "pdf", "README" gives "", and "archive." gives ""
        // because the substring starts past the last character.
        return dot < 0 ? "" : fileName.substring(dot + 1).toLowerCase();
    }

    /** Writes the stream to the FLExTUTOR folder on external storage under the given name. */
    public static void saveToFile(InputStream inputStream, String fileName) {
        File folder = new File(Environment.getExternalStorageDirectory(), "FLExTUTOR");
        // The result of mkdirs is ignored; if the folder cannot be made, opening the
        // FileOutputStream fails, and that IOException is only logged, so callers get no sign of
        // the failure.
        folder.mkdirs();
        // Try-with-resources closes both the caller's stream and the file, so the given stream is
        // consumed and closed here.
        try (InputStream in = inputStream; OutputStream out = new FileOutputStream(new File(folder, fileName))) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            Log.e(TAG, "Error in saveToFile: " + e);
        }
    }

    /**
     * This device's chat user: its login and password are the activation code, its id the one
     * stored by setChatUserID when there is one.
     */
    public static QBUser getChatUser(Context context) {
        String code = getSharedPreferences(context, Constant.ACTIVATION_CODE);
        QBUser user = new QBUser(code, code);
        String id = getSharedPreferences(context, CHAT_USER_ID);
        // An empty id means setChatUserID has not run, so the user carries only login and
        // password; a stored non-numeric id would make Integer.valueOf throw
        // NumberFormatException.
        if (!id.equals("")) {
            user.setId(Integer.valueOf(id));
        }
        return user;
    }

    public static void setChatUserID(Context context, Integer id) {
        setSharedPreference(context, CHAT_USER_ID, String.valueOf(id));
    }

    /** The cached user with this id, or null when it is not cached. */
    public static QBUser getUserDetailOf(Context context, Integer id) {
        String detail = getSharedPreferences(context, USER_DETAIL + id);
        if (detail.equals("")) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(detail);
            // optString with a null fallback leaves absent fields null; the password is not cached
            // and stays null.
            QBUser user = new QBUser(json.optString("login", null), null);
            user.setId(id);
            user.setFullName(json.optString("full_name", null));
            user.setCustomData(json.optString("custom_data", null));
            return user;
        } catch (Exception e) {
            Log.e(TAG, "Error in getUserDetailOf: " + e);
            return null;
        }
    }

    public static void setUserDetailOf(Context context, QBUser user) {
        try {
            JSONObject json = new JSONObject();
            // JSONObject.put with a null value leaves the key out, and getUserDetailOf then reads
            // that field back as null.
            json.put("login", user.getLogin());
            json.put("full_name", user.getFullName());
            json.put("custom_data", user.getCustomData());
            // Overwrites any earlier entry for the same id.
            setSharedPreference(context, USER_DETAIL + user.getId(), json.toString());
        } catch (Exception e) {
            Log.e(TAG, "Error in setUserDetailOf: " + e);
        }
    }

    /**
     * Asks the portal to push the message to the dialog's occupants other than this device's chat
     * user; a dialog of more than two occupants is sent as a group chat.
     */
    public static void sendNotification(Collection<Integer> occupants, String dialogId, String title, String senderName, String message) {
        Context context = ApplicationController.getInstance();
        JSONObject input = new JSONObject();
        try {
            // Ids are compared with equals, so when no chat id has been stored (null) no occupant
            // is left out.
            Integer me = getChatUser(context).getId();
            JSONArray ids = new JSONArray();
            for (Integer id : occupants) {
                if (!id.equals(me)) {
                    ids.put(id);
                }
            }
            input.put("occupants", ids);
            input.put("dialog_id", dialogId);
            input.put("title", title);
            input.put("sender_name", senderName);
            input.put("message", message);
            // The group/private choice counts all occupants, this device's user included: three
            // occupants give "group" and two give "private".
            input.put("chat_type", occupants.size() > 2 ? "group" : "private");
            input.put("time", String.valueOf(System.currentTimeMillis()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.e(TAG, "Input: " + input);
        // The reply is only logged, and nothing is reported back to the caller.
        new NetworkConnection(context).postJSON("https://learning.example/portal/index.php/User/sendNotification", input, new Status(),
                (url, response, status) -> Log.e(TAG, "Response: " + response));
    }
}
