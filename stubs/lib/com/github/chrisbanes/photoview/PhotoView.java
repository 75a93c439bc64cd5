// Stand-in for PhotoView 2.x's PhotoView: PhotoView 1.2.4 zooms, this adds the single-fling listener.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class PhotoView extends uk.co.senab.photoview.PhotoView
{
    private OnSingleFlingListener _singleFlingListener;
    private OnLongClickListener _longClickListener;
    private final GestureDetector _flingDetector;

    public PhotoView(Context context)
    {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        _flingDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener()
        {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
            {
                // only a one-finger fling on a photo that is not zoomed in
                if(_singleFlingListener == null || e1 == null || getScale() > getMinimumScale() + 0.01f
                        || e1.getPointerCount() > 1 || e2.getPointerCount() > 1)
                    return false;
                return _singleFlingListener.onFling(e1, e2, velocityX, velocityY);
            }
        });
    }

    public void setOnSingleFlingListener(OnSingleFlingListener listener)
    {
        _singleFlingListener = listener;
    }

    @Override
    public void setOnLongClickListener(OnLongClickListener listener)
    {
        _longClickListener = listener;
        super.setOnLongClickListener(listener);
    }

    // 1.2.4 makes a new zoom handler each time the view is attached again; it gets the listener back
    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        if(_longClickListener != null)
            super.setOnLongClickListener(_longClickListener);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event)
    {
        _flingDetector.onTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }
}
