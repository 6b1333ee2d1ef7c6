/*
 * Front screen with a navigation drawer whose only handled item opens the login screen. Both the
 * toolbar's home button and the drawer toggle open the drawer, and every opening hides the name in
 * the drawer header.
 */
package com.dalviria.swcindore;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

public class SplashActivity extends AppCompatActivity {
    NavigationView mNavigationView;
    DrawerLayout mDrawerLayout;
    Bundle args;
    FragmentTransaction transaction;
    int doner_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_front);
        Toolbar toolbar = findViewById(R.id.apps_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(false);
        toolbar.setTitleTextColor(Color.WHITE);
        setTitle(getResources().getString(R.string.app_name));
        mDrawerLayout = findViewById(R.id.act_front_drawer);
        mNavigationView = findViewById(R.id.nav_view);
        // The two 0 arguments fill the toggle's open and close content-description resource slots.
        ActionBarDrawerToggle mDrawerToggle = new ActionBarDrawerToggle(
                this, mDrawerLayout, toolbar, 0, 0) {
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // Looks up the header name on every open and hides it, so it stays hidden however
                // the drawer was opened.
                TextView name = mNavigationView.findViewById(R.id.nav_header_name);
                name.setVisibility(View.GONE);
            }


            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);

            }
        };
        mDrawerToggle.setDrawerIndicatorEnabled(true);

        // Registering the toggle as the listener keeps its icon in step with the drawer; syncState
        // then matches the icon to the drawer's current state.
        mDrawerLayout.setDrawerListener(mDrawerToggle);


        mDrawerToggle.syncState();
        mNavigationView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(MenuItem menuItem) {
                        // Only action_login is handled: it starts LoginActivity and finishes this
                        // screen, so Back does not return here. Any other item just closes the
                        // drawer, and returning true marks the item as selected.
                        switch (menuItem.getItemId()) {
                            case R.id.action_login:
                                Intent in = new Intent(getApplicationContext(), LoginActivity.class);
                                startActivity(in);
                                finish();
                                break;
                        }
                        mDrawerLayout.closeDrawers();

                        return true;
                    }

                });

    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home here opens the drawer from the start edge instead of finishing the
                // activity.
                mDrawerLayout.openDrawer(Gravity.START);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
