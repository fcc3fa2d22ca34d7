/*
 * Backs an expandable FAQ list from two collections. The ordered question list gives the groups
 * and their order. The answer map, looked up by the question text itself, gives each group's child
 * rows. Group and child rows both use the platform's one-line layouts and are recycled when the
 * list passes a view back.
 */
package app.backup.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

/**
 * The FAQ list: each question is a group, and its answers (from the map, keyed by the question)
 * are the group's children.
 */
public class ExpandableFaqAdapter extends BaseExpandableListAdapter {

    public Context context;
    public List<String> questions;
    public HashMap<String, List<String>> answerMap;

    public ExpandableFaqAdapter(Context context, List<String> questions, HashMap<String, List<String>> answerMap) {
        this.context = context;
        this.questions = questions;
        this.answerMap = answerMap;
    }

    @Override
    public int getGroupCount() {
        return questions.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        List<String> answers = answerMap.get(questions.get(groupPosition));
        // A question with no map entry shows as a group with no children instead of throwing.
        return answers == null ? 0 : answers.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return questions.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // There is no null check here; the list asks only for positions below getChildrenCount,
        // which is 0 for a missing key.
        return answerMap.get(questions.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids repeat across groups because each is just the child's index; with hasStableIds
        // false, the list does not rely on them surviving data changes.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_expandable_list_item_1, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText((String) getGroup(groupPosition));
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText((String) getChild(groupPosition, childPosition));
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Answers can be tapped, so the list delivers child clicks to its listener.
        return true;
    }
}
