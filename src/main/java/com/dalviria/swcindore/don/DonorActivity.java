/*
 * The donor's screen: a toolbar above MyDonationActivity, the list of the donor's donations.
 */
package com.dalviria.swcindore.don;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.dalviria.swcindore.R;

public class DonorActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_container);
        Toolbar toolbar = findViewById(R.id.apps_toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        setTitle(getResources().getString(R.string.app_name));
        // Uses the platform FragmentManager because MyDonationActivity is placed as an android.app
        // fragment. replace drops whatever the container held, and each onCreate, including one
        // after the screen is recreated, adds a new instance.
        getFragmentManager().beginTransaction()
                .replace(R.id.container, new MyDonationActivity()).commit();
    }
}
