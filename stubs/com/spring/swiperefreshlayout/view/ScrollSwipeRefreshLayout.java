/*
 * Stand-in for the outside widget com.spring.swiperefreshlayout.view.ScrollSwipeRefreshLayout,
 * which no registry serves: androidx SwipeRefreshLayout whose pull refreshes only while the
 * view given to setViewGroup is scrolled to its top.
 */
package com.spring.swiperefreshlayout.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class ScrollSwipeRefreshLayout extends SwipeRefreshLayout {
    private View viewGroup;

    public ScrollSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewGroup(View viewGroup) {
        this.viewGroup = viewGroup;
    }

    @Override
    public boolean canChildScrollUp() {
        if (viewGroup != null) {
            return viewGroup.canScrollVertically(-1);
        }
        return super.canChildScrollUp();
    }
}
