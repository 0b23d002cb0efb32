/*
 * A ListView that requests the next page when the user stops scrolling at the bottom, showing a
 * footer loading view meanwhile. onScroll records whether the last item is in view and how far
 * down the view reaches. It also forwards each scroll event to the listener. When scrolling
 * settles, onScrollStateChanged calls loadData at most once per new bottom position. It
 * dereferences footerView and listener on that path, so setLoadingView and setListener should be
 * called first.
 */
package com.taltetix.parttime.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

public class footerListView extends ListView implements AbsListView.OnScrollListener {
    private EndlessListener listener;
    private View footerView;

    /**
     * True while the last adapter item, which is the footer if one was added, is on screen.
     */
    public boolean isPaging = true;
    /**
     * Counts the items from the top through the last visible one. lastItemNum keeps the value from
     * the previous trigger, so resting at the same bottom never loads twice.
     */
    private int currentItemNum = 0;

    private int lastItemNum = 0;

    public footerListView(Context context) {
        super(context);
        this.setOnScrollListener(this);
    }

    public footerListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setOnScrollListener(this);
    }

    public footerListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.setOnScrollListener(this);
    }


    public void setLoadingView(int layout) {
        footerView = ((LayoutInflater) super.getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE)).inflate(layout, null);
        // The footer is added as non-selectable and counts toward totalItemCount.
        this.addFooterView(footerView,null,false);
    }

    public void setListener(EndlessListener listener) {
        this.listener = listener;
    }

    /**
     * listview 滚动时触发
     *
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {

        // With first 5, visible 10 and total 15, 5 + 10 = 15 means the bottom has been reached.
        if (firstVisibleItem + visibleItemCount == totalItemCount ) {
            this.isPaging = true;
            this.currentItemNum = firstVisibleItem + visibleItemCount;
        }else {
            this.isPaging = false;
            this.currentItemNum = firstVisibleItem + visibleItemCount;
        }

        if (listener != null) {
            listener.onScrollCall();
        }

    }

    /**
     * Hides the footer and clears isPaging, so an idle state won't trigger a load until a scroll
     * event sets isPaging again.
     */
    public void updateLoadingStatus() {
        footerView.setVisibility(GONE);
        isPaging = false;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // A load needs three things: the bottom is reached, the list is idle and the bottom
        // position differs from the last trigger. Once new rows arrive, the total grows, so the
        // next bottom gives a new count.
        if (isPaging && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                && currentItemNum != lastItemNum) {

            //条目过少时不触发加载
            if (getAdapter().getCount()<1+2){
                return;
            }

            // getAdapter() includes an added footer in its count, so with a footer at least two
            // data rows are needed before loading.
            listener.loadData();
            footerView.setVisibility(VISIBLE);
            lastItemNum = currentItemNum;

        }else if (!isPaging && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
            footerView.setVisibility(GONE);
            lastItemNum = currentItemNum;
        }

    }

    public interface EndlessListener {
        void loadData();
        void onScrollCall();
    }
}
