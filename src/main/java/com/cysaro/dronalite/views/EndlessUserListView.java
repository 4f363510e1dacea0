/*
 * Extends ListView to load rows on demand and to show or hide a search bar by scroll direction.
 * onScroll watches for the last row coming into view, re-adds and shows the footer, sets isLoading
 * and calls the LoadMoreListener. appendRows then adds the new rows, refreshes the adapter and
 * clears isLoading, so only one load is pending at a time. setFooterLayout, setLoadMoreListener
 * and setDataAdapter must run before scrolling. onScroll uses footerView and the listener,
 * appendRows uses the adapter, and the slide animation uses the stored context.
 */
package com.cysaro.dronalite.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ListView;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.activities.UserListActivity;
import com.cysaro.dronalite.vo.UserListRow;
import com.cysaro.wipro.R;

import app.adapters.UserListAdapter;

import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifImageView;

public class EndlessUserListView extends ListView implements AbsListView.OnScrollListener {

    public View footerView;
    public boolean isLoading;
    public UserListAdapter adapter;
    public LoadMoreListener loadMoreListener;
    public Context context;
    public int lastFirstVisiblePosition;

    public EndlessUserListView(Context context) {
        super(context);
        setOnScrollListener(this);
    }

    public EndlessUserListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnScrollListener(this);
    }

    public EndlessUserListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOnScrollListener(this);
    }

    public void setLoadMoreListener(LoadMoreListener loadMoreListener, Context ctx) {
        this.loadMoreListener = loadMoreListener;
        this.context = ctx;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (getAdapter() == null)
            return;

        if (getAdapter().getCount() == 0){
            return;
        }

        // Show the loading footer and ask for more rows once the end of the list is reached
        int l = firstVisibleItem + visibleItemCount;
        // For firstVisibleItem 10, visibleItemCount 5 and totalItemCount 15 the sum 15 reaches the
        // total, so the end is visible and a load may start.
        if ((l >= totalItemCount) && (!this.isLoading)) {
            // The footer must have been hidden by the else branch beforehand; it is re-added here
            // because setDataAdapter and appendRows remove it.
            if (footerView.getVisibility() == View.GONE) {
                footerView.setVisibility(View.VISIBLE);
                addFooterView(footerView);
                this.isLoading = true;
                loadMoreListener.onLoadMore();
            }

        } else if (!this.isLoading) {
            footerView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // A state of 0 is SCROLL_STATE_IDLE.
        if (scrollState == 0)
            Utils.logMessage("i", "a", "scrolling stopped...");
        if (view.getId() == this.getId()) {
            final int currentFirstVisibleItem = this.getFirstVisiblePosition();
            // Direction is judged by the first visible index against the value saved after the
            // previous state change; equal indexes leave the search layout alone.
            if (currentFirstVisibleItem > this.lastFirstVisiblePosition) {
                Utils.logMessage("i", "a", "scrolling down...");
                if (UserListActivity.searchMainLayout.getVisibility() != View.GONE) {
                    UserListActivity.collapseView(UserListActivity.searchMainLayout);
                }
            } else if (currentFirstVisibleItem < this.lastFirstVisiblePosition) {
                Utils.logMessage("i", "a", "scrolling up...");
                if (UserListActivity.searchMainLayout.getVisibility() != View.VISIBLE) {
                    Animation slideTopToBottom = AnimationUtils.loadAnimation(context, R.anim.slide_top_to_bottom);
                    UserListActivity.searchMainLayout.setAnimation(slideTopToBottom);
                    UserListActivity.searchMainLayout.setVisibility(View.VISIBLE);
                }
            }
            this.lastFirstVisiblePosition = currentFirstVisibleItem;
        }
    }

    public void setFooterLayout(int resLayout) {
        LayoutInflater layoutInflater =
                (LayoutInflater) super.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent and added as a footer at once.
        footerView = layoutInflater.inflate(resLayout, null);
        GifImageView pDialog = (GifImageView) footerView.findViewById(R.id.ll_thumbnailprogress);
        this.addFooterView(footerView);
    }

    public void setDataAdapter(UserListAdapter adapter) {
        super.setAdapter(adapter);
        this.adapter = adapter;
        this.removeFooterView(footerView);
    }

    public void appendRows(List<? extends Object> newRows) {
        this.removeFooterView(footerView);
        try {
            // Any exception here, including a failed cast of adapter.rows, is caught and logged,
            // and isLoading then stays true, so onScroll starts no further load.
            ArrayList<UserListRow> dataRows = (ArrayList<UserListRow>) adapter.rows;
            for (Object row : newRows) {
                // contains relies on UserListRow equality, so rows already in the adapter are
                // skipped.
                if (!dataRows.contains(row)) {
                    adapter.addRow((UserListRow) row);
                }
            }
            adapter.notifyDataSetChanged();
            this.isLoading = false;
        } catch (Exception e) {
            Utils.logException(e, "", "");
        }
    }

    public interface LoadMoreListener {
        void onLoadMore();
    }

}
