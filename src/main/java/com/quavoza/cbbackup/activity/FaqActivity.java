/*
 * Shows a fixed FAQ as an expandable list. The questions come from one string array resource and
 * are paired by position with answers from another, each answer being the only child of its
 * question. loadFaqs builds the question list and the question-to-answer map that the adapter is
 * then given. The click listeners all return false, so the list keeps its default expand and
 * collapse behaviour.
 */
package com.quavoza.cbbackup.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;

import com.quavoza.cbbackup.R;

import app.backup.adapter.ExpandableFaqAdapter;
import app.ui.listener.ErrorLogger;
import logging.ExceptionLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FaqActivity extends androidx.appcompat.app.AppCompatActivity {

    public ExpandableListView faqListView;
    public List<String> questions;
    /**
     * One single-item list per answer, in the same order as questions.
     */
    public List<List> answers;
    /**
     * Keyed by question text, so two identical questions keep only the later answer.
     */
    public HashMap<String, List<String>> faqMap;
    public ExceptionLog errorReporter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq);

        errorReporter = new ExceptionLog(this);

        faqListView = findViewById(R.id.faqExp);

        try {
            // Must run before the adapter is made, since it creates questions and faqMap.
            loadFaqs();
            ExpandableFaqAdapter adapter = new ExpandableFaqAdapter(this, questions, faqMap);
            faqListView.setAdapter(adapter);

            faqListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                    // Returning false lets the list expand or collapse the group itself.
                    return false;
                }
            });

            faqListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

                @Override
                public void onGroupExpand(int groupPosition) {
                }
            });

            faqListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {

                @Override
                public void onGroupCollapse(int groupPosition) {
                }
            });

            faqListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

                @Override
                public boolean onChildClick(ExpandableListView parent, View v,
                                            int groupPosition, int childPosition, long id) {
                    return false;
                }
            });
        } catch (Exception e) {
            int lineNum = Thread.currentThread().getStackTrace()[2].getLineNumber();
            ErrorLogger.logException(e, new StringBuilder(this.getClass().getSimpleName() + ":: Line no."+lineNum+"::"), errorReporter);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu is inflated, so the bar shows no items.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public final void loadFaqs() {
        try {
            questions = new ArrayList<>();
            faqMap = new HashMap<>();
            answers = new ArrayList<>();

            for (String s : getResources().getStringArray(R.array.faq_que)) {
                questions.add(s);
            }
            for (String s : getResources().getStringArray(R.array.faq_ans)) {
                List<String> list = new ArrayList<>();
                list.add(s);
                answers.add(list);
            }
            // Pairs by index. Extra answers are ignored. Fewer answers than questions makes get
            // throw, which is logged and leaves the map filled only up to that point.
            for (int i = 0; i < questions.size(); i++) {
                faqMap.put(questions.get(i),answers.get(i));
            }
        }
        catch (Exception e) {
            int lineNum = Thread.currentThread().getStackTrace()[2].getLineNumber();
            ErrorLogger.logException(e, new StringBuilder(this.getClass().getSimpleName() + ":: Line no."+lineNum+"::"), errorReporter);
        }
    }
}
