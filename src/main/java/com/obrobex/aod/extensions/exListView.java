/*
 * List view that turns raw touches into gestures. A long, still press reports the row under the
 * finger, and a mostly vertical swipe at the list's top or bottom shows a loader row and calls
 * that edge's listener. The scroll listener keeps the visible range that those edge checks read,
 * and it also signals when scrolling has stopped for 500 ms. Loader rows remove themselves after
 * ten seconds unless removed first. An end row added by appendEnd2Header or appendEnd2Footer
 * blocks further loaders at that edge and drops its listener.
 */
package com.obrobex.aod.extensions;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.obrobex.aod.R;

public class exListView extends ListView {
    public static final String Direction_Bottom = "bottom";
    public static final String Direction_Top = "top";

    private float                       _downX = 0;
    private float                       _moveX;
    private float                       _downY = 0;
    private float                       _moveY;
    /**
     * Minimum vertical travel in pixels for a swipe to count as a fling.
     */
    private float                       _minThreashold = 100f;
    private Runnable                    _longRunnable;
    private Runnable                    _idleRun;
    private Runnable                    _headLoaderRunnal;
    private Runnable                    _footLoaderRunnable;
    private iOnFlingBottom              _bottomListener;
    private iOnFlingTop                 _topListener;
    private iOnFlingLong                _longListener;
    private iOnScrollToIdle             _scrollListener;
    private Handler                     _handler;
    private LayoutInflater              _inflater;
    private int                         _firstVisibleIndex;
    private int                         _totalVisibleCount;
    private int                         _totalCount;
    private exListView                  _listView;
    private View                        _end;
    private exLoader                    _header;
    private exLoader                    _footer;
    /**
     * Set to true once the finger lifts, so a long-press check that runs later does nothing.
     */
    private boolean                     _isUp;

    public interface iOnFlingBottom {
        void onFlingBottom();
    }

    public interface iOnFlingTop {
        void onFlingTop();
    }

    public interface iOnFlingLong {
        void onFlingLong(View item);
    }

    public interface iOnScrollToIdle {
        void onScrollToIdle();
    }

    public exListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        _longRunnable = new longRunnable();
        _idleRun = new idleRunnable();
        _headLoaderRunnal = new headLoaderRunnable();
        _footLoaderRunnable = new footLoaderRunnable();
        _handler = new Handler();
        _listView = this;

        _inflater = LayoutInflater.from(getContext());
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch(event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        _downX = event.getX();
                        _downY = event.getY();
                        // A press with no move yet keeps its move point at the down point.
                        _moveX = _downX;
                        _moveY = _downY;
                        _isUp = false;
                        // The long-press check runs 500 ms after the touch starts and is cancelled
                        // if the finger lifts first.
                        if(_longListener != null) _handler.postDelayed(_longRunnable, 500);
                        break;

                    case MotionEvent.ACTION_UP:
                        if(_longListener != null) _handler.removeCallbacks(_longRunnable);
                        _isUp = true;
                        if(_topListener == null && _bottomListener == null) break;

                        float upX = event.getX();
                        float upY = event.getY();
                        float disX = Math.abs(_downX - upX);
                        float disY = Math.abs(_downY - upY);
                        // A swipe counts when its vertical travel exceeds 100 and is more than
                        // twice the horizontal travel. Example: 300 down and 100 across gives 3.0,
                        // which passes. A purely vertical swipe divides by zero in float and
                        // yields infinity, which also passes.
                        if(((disY / disX) > 2.0f) && disY > _minThreashold) {
                            // The finger moved upward, which scrolls toward the end, so this case
                            // loads more at the bottom.
                            if(_downY > upY) {
                                // The last row is visible when the first index plus the visible
                                // count reaches the total, for example 15 + 5 = 20 of 20. A footer
                                // already present, whether a loader or an end row, blocks another
                                // load.
                                if(((_firstVisibleIndex + _totalVisibleCount) == _totalCount) && _bottomListener != null && _listView.getFooterViewsCount() == 0) {
                                    showFooter();
                                    _bottomListener.onFlingBottom();
                                }
                            } else {
                                if(_firstVisibleIndex == 0 && _topListener != null && _listView.getHeaderViewsCount() == 0) {
                                    showHeader();
                                    _topListener.onFlingTop();
                                }
                            }
                        }
                        break;

                    case MotionEvent.ACTION_MOVE:
                        // A down coordinate of exactly 0 is taken as unset and filled from the
                        // first move.
                        if(_downX == 0) _downX = event.getX();
                        if(_downY == 0) _downY = event.getY();
                        _moveX = event.getX();
                        _moveY = event.getY();
                        break;
                }
                return false;
            }
        });
        this.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) { }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Each scroll call pushes the idle callback back 500 ms, so it fires only after
                // scrolling stops.
                if(_scrollListener != null) {
                    _handler.removeCallbacks(_idleRun);
                    _handler.postDelayed(_idleRun, 500);
                }
                _firstVisibleIndex = firstVisibleItem;
                _totalVisibleCount = visibleItemCount;
                _totalCount = totalItemCount;
            }
        });
    }

    private class idleRunnable implements Runnable {
        @Override
        public void run() {
            _scrollListener.onScrollToIdle();
        }
    }

    private class longRunnable implements Runnable {
        @Override
        public void run() {
            // Fires only if the finger is still down and has not moved since the press, because
            // any move updates _moveX or _moveY.
            if(!_isUp && (_downX == _moveX) && (_downY == _moveY)) {
                for(int i=0; i<_listView.getChildCount(); i++) {
                    View child = _listView.getChildAt(i);
                    // Children are in top-down order, so the first one whose bottom edge lies
                    // below the press point is the row under the finger.
                    if(_downY < (child.getY() + child.getHeight())) {
                        _longListener.onFlingLong(child);
                        break;
                    }
                }
            }
        }
    }

    private class headLoaderRunnable implements Runnable {
        @Override
        public void run() {
            removeHeader();
        }
    }

    private class footLoaderRunnable implements Runnable {
        @Override
        public void run() {
            removeFooter();
        }
    }

    public void showHeader() {
        if(_listView.getHeaderViewsCount() == 0) {
            _header = (exLoader)_inflater.inflate(R.layout.ex_loader, null);
            _listView.addHeaderView(_header);
            // The loader removes itself after 10 seconds if the caller has not removed it first.
            _handler.postDelayed(_headLoaderRunnal, 10000);
            setSelection(0);
        }
    }

    public void showFooter() {
        if(_listView.getFooterViewsCount() == 0) {
            _footer = (exLoader)_inflater.inflate(R.layout.ex_loader, null);
            _listView.addFooterView(_footer);
            _handler.postDelayed(_footLoaderRunnable, 10000);
            // Selecting the last position scrolls the new footer into view.
            setSelection(_listView.getCount());
        }
    }

    public void removeHeader() {
        // Only the loader stored in _header is removed, so an end row from appendEnd2Header stays.
        if(_header != null && _listView.getHeaderViewsCount() > 0) {
            _listView.removeHeaderView(_header);
            _header = null;
            // Cancelling the pending timer keeps an old timeout from removing a loader shown
            // later.
            _handler.removeCallbacks(_headLoaderRunnal);
        }
    }

    public void removeFooter() {
        if(_footer != null && _listView.getFooterViewsCount() > 0) {
            _listView.removeFooterView(_footer);
            _footer = null;
            _handler.removeCallbacks(_footLoaderRunnable);
        }
    }

    public void appendEnd2Header() {
        if(_listView.getHeaderViewsCount() == 0) {
            View view = _inflater.inflate(R.layout.partial_end, this._listView, false);
            _listView.addHeaderView(view);
        }
        // Clearing the top listener stops any further top fling from loading, and the end row also
        // fills the header slot that the fling check tests.
        _topListener = null;
    }

    public void appendEnd2Footer() {
        if(_listView.getFooterViewsCount() == 0) {
            View view = _inflater.inflate(R.layout.partial_end, this._listView, false);
            _listView.addFooterView(view);
        }
        _bottomListener = null;
    }

    public void addOnFlingBottom(iOnFlingBottom bottom) {
        _bottomListener = bottom;
    }

    public void addOnFlingTop(iOnFlingTop top) {
        _topListener = top;
    }

    public void addOnFlingLong(iOnFlingLong li) {
        _longListener = li;
    }

    public void addOnScrollToIdle(iOnScrollToIdle li) {
        _scrollListener = li;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void layoutChildren() {
        try {
            super.layoutChildren();
        } catch(Exception e) {

        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
