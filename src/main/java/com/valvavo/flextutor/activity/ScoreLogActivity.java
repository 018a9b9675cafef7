/*
 * Shows the score log kept in the local database and rebuilds the list after every change.
 * showScores reloads scores from MyDatabaseHelper and sets a new ScoreCardAdapter. Delete walks
 * that same list and removes each score marked selected, and Clear empties the log.
 */
package com.valvavo.flextutor.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.valvavo.flextutor.R;
import com.valvavo.flextutor.adapter.ScoreCardAdapter;
import com.valvavo.flextutor.databse.MyDatabaseHelper;
import com.valvavo.flextutor.pojo.Score;
import com.valvavo.flextutor.utility.Utility;

import java.util.ArrayList;

/**
 * Lists the saved scores; Delete removes the checked ones, Clear removes them all.
 */
public class ScoreLogActivity extends AppCompatActivity {

    private Activity mActivity;
    private MyDatabaseHelper databaseHelper;
    private RecyclerView mRecyclerView;
    private ArrayList<Score> scores;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_score_log);
        // Assigned before init(), which passes it to the database helper and the layout manager.
        mActivity = this;
        setupToolbar();
        init();

        findViewById(R.id.btn_delete).setOnClickListener(v -> {
            boolean deleted = false;
            for (Score score : scores) {
                if (score.isSelected()) {
                    // The delete call comes before the ||, so every checked score is deleted; if
                    // deleted came first, || would skip the calls after the first success.
                    deleted = databaseHelper.deleteScoreCard(score.getScoreId()) || deleted;
                }
            }
            // The list reloads only when at least one delete returned true. With nothing checked,
            // or if every delete fails, the toast appears instead.
            if (deleted) {
                showScores();
            } else {
                Utility.showToast(mActivity, "Select a score to delete");
            }
        });

        findViewById(R.id.btn_clear).setOnClickListener(v -> {
            // Clear always reloads the list, even if the log was already empty.
            databaseHelper.clearScoreCard();
            showScores();
        });
    }

    private void init() {
        databaseHelper = new MyDatabaseHelper(mActivity);
        mRecyclerView = findViewById(R.id.rv_score);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        showScores();
    }

    private void showScores() {
        // scores is replaced on each reload, so Delete reads the checks on the list now shown.
        scores = databaseHelper.getScoreCard();
        // The adapter's callback does nothing here; Delete reads isSelected from the Score objects
        // themselves.
        mRecyclerView.setAdapter(new ScoreCardAdapter(mActivity, scores, arrayList -> {
        }));
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("My Scores");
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
