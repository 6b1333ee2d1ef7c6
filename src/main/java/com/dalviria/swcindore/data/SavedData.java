package com.dalviria.swcindore.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalviria.swcindore.AppController;

/**
 * The signed-in user, kept as the JSON that the login address returned, in the app's
 * SharedPreferences; null while nobody has signed in.
 */
public class SavedData {
    private static final String USER_DATA = "user_data";

    private static SharedPreferences preferences() {
        return AppController.getInstance().getSharedPreferences("swcindore", Context.MODE_PRIVATE);
    }

    public static String getUserData() {
        return preferences().getString(USER_DATA, null);
    }

    public static void setUserData(String userData) {
        preferences().edit().putString(USER_DATA, userData).apply();
    }
}
