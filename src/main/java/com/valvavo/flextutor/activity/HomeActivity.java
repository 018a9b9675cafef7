/*
 * Starts on the tiles fragment and swaps News or Contact Us into the same container when one is
 * picked from the options menu. Each swap is pushed on the back stack, so Back steps back through
 * the pages that were shown. The title stays "Home" the whole time.
 */
package com.valvavo.flextutor.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.valvavo.flextutor.R;
import com.valvavo.flextutor.fragment.ContactUsFragment;
import com.valvavo.flextutor.fragment.HomeFragment;
import com.valvavo.flextutor.fragment.NewsFragment;

/**
 * The student home: HomeFragment's tiles, with News and Contact Us from the menu shown in the same
 * container; Back returns to the tiles.
 */
public class HomeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        setupToolbar();
        // On a recreation the fragment manager restores whatever page was showing, together with
        // its back stack, so the tiles are not forced back in.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.container, new HomeFragment()).commit();
        }
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Unlike the other screens, no Up arrow is enabled here.
        setTitle("Home");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_home, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_news:
                showFragment(new NewsFragment());
                return true;
            case R.id.action_contact_us:
                showFragment(new ContactUsFragment());
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void showFragment(Fragment fragment) {
        // Every pick pushes a new entry, even for the page already on screen: opening News twice
        // takes two Backs to reach the tiles again.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).addToBackStack(null).commit();
    }
}
