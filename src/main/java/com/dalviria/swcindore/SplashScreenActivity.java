/*
 * Splash screen that waits two seconds and then routes by the saved user. Role 3 goes to the
 * volunteer dashboard, role 4 to the donor screen, and no saved user to WebViewActivity; open_next
 * lets the user skip the wait.
 */
package com.dalviria.swcindore;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.google.gson.Gson;
import com.dalviria.swcindore.bean.UserDataDTO;
import com.dalviria.swcindore.data.SavedData;
import com.dalviria.swcindore.don.DonorActivity;
import com.dalviria.swcindore.vol.VolenteerDashboardActivity;

public class SplashScreenActivity extends Activity {
    /**
     * Cleared by open_next and onDestroy, so the delayed runnable, which checks this flag first,
     * starts no screen once the user has moved on or left.
     */
    private boolean open = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_splash);

        try {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    if (open) {
                        // The saved user JSON is parsed when the timer fires. Ids are passed on as
                        // strings, so id 7 becomes "7".
                        UserDataDTO userDataDTO = new Gson().
                                fromJson(SavedData.getUserData(), UserDataDTO.class);
                        if (userDataDTO != null) {
                            // A user whose role is neither 3 nor 4 starts nothing, and the splash
                            // stays open.
                            if (userDataDTO.getRole() == 3) {
                                Intent in = new Intent(getApplicationContext(), VolenteerDashboardActivity.class);
                                in.putExtra("vol_id", userDataDTO.getId() + "");
                                in.putExtra("vol_myid", userDataDTO.getMyID());
                                startActivity(in);
                                finish();
                            } else if (userDataDTO.getRole() == 4) {
                                Intent in = new Intent(getApplicationContext(), DonorActivity.class);
                                in.putExtra("doner_id", userDataDTO.getId() + "");
                                in.putExtra("doner_myid", userDataDTO.getMyID());
                                startActivity(in);
                                finish();
                            }
                        } else if (userDataDTO == null) {
                            // With no saved user, the app goes to WebViewActivity.
                            Intent in = new Intent(SplashScreenActivity.this, WebViewActivity.class);
                            startActivity(in);
                            finish();
                        }
                    }
                }
            }, 2000);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        open = false;
    }

    /**
     * Called from a view click; it cancels the timed routing and goes straight to WebViewActivity,
     * whatever user is saved.
     */
    public void open_next(View v) {
        open = false;
        Intent in = new Intent(this, WebViewActivity.class);
        startActivity(in);
        finish();
    }

}
