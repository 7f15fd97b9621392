package com.pelrabex.Accounts;

import android.widget.ExpandableListView;

/**
 * Keeps at most one group open: expanding a group collapses the one expanded before it.
 */
class AccountHistory$12 implements ExpandableListView.OnGroupExpandListener {
    final AccountHistory this$0;
    int previousGroup;

    AccountHistory$12(AccountHistory this$0) {
        this.this$0 = this$0;
        // -1 means no group has been expanded yet.
        previousGroup = -1;
    }

    public void onGroupExpand(int groupPosition) {
        if (groupPosition != previousGroup) {
            this$0.mExpandableList.collapseGroup(previousGroup);
            previousGroup = groupPosition;
        }
    }
}
