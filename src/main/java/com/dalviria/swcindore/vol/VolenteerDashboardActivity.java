/*
 * The volunteer's screen: a toolbar whose menu switches the container between the allotted
 * packages, shown first, and the volunteer's packages.
 */
package com.dalviria.swcindore.vol;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.dalviria.swcindore.R;

public class VolenteerDashboardActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_container);
        Toolbar toolbar = findViewById(R.id.apps_toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        setTitle(getResources().getString(R.string.app_name));
        // Each onCreate places a new allotted-packages fragment, so a recreated screen starts on
        // this list again.
        show(new AllotedPackageActivity());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The inflated items are handled by their ids in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.vol_dashboard, menu);
        return true;
    }

    /**
     * Every pick builds a new fragment, even for the list already shown, so nothing of the
     * previous instance's state carries over.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_alloted_packages:
                show(new AllotedPackageActivity());
                return true;
            case R.id.action_packages:
                show(new GetPackageActivity());
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * The transaction is not added to the back stack, so Back leaves the dashboard instead of
     * stepping back through earlier switches.
     */
    private void show(Fragment fragment) {
        getFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }
}
