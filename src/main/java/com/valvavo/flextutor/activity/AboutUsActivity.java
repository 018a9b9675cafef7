/*
 * Hosts one fragment under a toolbar whose Up arrow acts as Back. onCreate sets the layout, then
 * the toolbar using the title field, then places the fragment from fragment() into the container.
 * A subclass changes the page by overriding fragment() and assigning title before it calls
 * super.onCreate.
 */
package com.valvavo.flextutor.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.valvavo.flextutor.R;
import com.valvavo.flextutor.fragment.AboutUsFragment;

/** Shows AboutUsFragment under a toolbar with Up; HelpActivity shows its page the same way. */
public class AboutUsActivity extends AppCompatActivity {
    protected String title = "About Us";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        setupToolbar();
        // On a recreation the fragment manager restores the page already in the container, so it
        // keeps its state rather than being replaced by a new one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment()).commit();
        }
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(title);
    }

    protected Fragment fragment() {
        return new AboutUsFragment();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
