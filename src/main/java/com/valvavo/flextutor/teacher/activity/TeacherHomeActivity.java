package com.valvavo.flextutor.teacher.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.valvavo.flextutor.R;
import com.valvavo.flextutor.teacher.fragmemt.TeacherHomeFragment;

/**
 * The teacher's home: a toolbar over TeacherHomeFragment (slider and tiles).
 */
public class TeacherHomeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // Unlike the quiz list, this screen turns on no up arrow. It is the home screen.
        setupToolbar();
        // On a re-creation the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, new TeacherHomeFragment())
                    .commit();
        }
    }

    /**
     * The title comes from the app-name resource, not a fixed string.
     */
    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle(getString(R.string.app_name));
    }
}
