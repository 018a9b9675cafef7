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

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;

/**
 * Shared helpers: preferences (a missing key reads as ""), toasts, connectivity, input checks and
 * files.
 */
public class Utility {
    private static final String TAG = Utility.class.getSimpleName();
    private static final String CHAT_USER_ID = "chat_user_id";

    public static String getSharedPreferences(Context context, String key) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, "");
    }

    public static void setSharedPreference(Context context, String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).apply();
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static boolean isConnectingToInternet() {
        ConnectivityManager manager = (ConnectivityManager) ApplicationController.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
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
        return mobile.matches("[0-9]{10}");
    }

    public static boolean appInstalledOrNot(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** True when a removable SD card is mounted (ApplicationController found its root). */
    public static boolean isExternalStorageAvailable(Context context) {
        return !ApplicationController.EXTERNAL_FILE_LOCATION.equals("");
    }

    /** The extension after the last dot, without the dot and in lower case; "" when there is none. */
    public static String fileExt(String fileName) {
        int dot = fileName.lastIndexOf('.');
        return dot < 0 ? "" : fileName.substring(dot + 1).toLowerCase();
    }

    /** Writes the stream to the FLExTUTOR folder on external storage under the given name. */
    public static void saveToFile(InputStream inputStream, String fileName) {
        File folder = new File(Environment.getExternalStorageDirectory(), "FLExTUTOR");
        folder.mkdirs();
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

    // The chat helpers below are in their plainest form; the chat work finishes them.

    /** This device's chat user, with the id stored by setChatUserID when there is one. */
    public static QBUser getChatUser(Context context) {
        QBUser user = new QBUser();
        String id = getSharedPreferences(context, CHAT_USER_ID);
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
        return null;
    }

    public static void setUserDetailOf(Context context, QBUser user) {
    }

    public static void sendNotification(Collection<Integer> occupants, String dialogId, String title, String senderName, String message) {
    }
}
