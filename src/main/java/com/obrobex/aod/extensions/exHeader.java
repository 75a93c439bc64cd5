/*
 * Header bar whose children are found by position: a title text at 0, a left image at 1 that acts
 * as a back button, and an exCircleImage at 2 that stays hidden until it is given a drawable or
 * fetched. Once the header is attached, tapping the left image asks the hosting activity to go
 * back.
 */
package com.obrobex.aod.extensions;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrobex.aod.R;

public class exHeader extends RelativeLayout {

    public exHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTitle(String title) {
        TextView text = (TextView)this.getChildAt(0);
        text.setText(title);
    }

    public exCircleImage setRightDrawable(int resid) {
        exCircleImage img = (exCircleImage) this.getChildAt(2);
        Drawable drawable = getResources().getDrawable(resid, null);
        // A null drawable leaves the image untouched, and the image is returned either way so
        // callers can attach handlers to it.
        if(drawable != null) {
            img.setImageDrawable(drawable);
            img.setVisibility(VISIBLE);
        }
        return img;
    }

    public exCircleImage setRightDrawable(Drawable draw) {
        exCircleImage img = (exCircleImage) this.getChildAt(2);
        if(draw != null) {
            img.setImageDrawable(draw);
            img.setVisibility(VISIBLE);
        }
        return img;
    }

    public exCircleImage getRightImg() {
        exCircleImage  img = (exCircleImage)this.getChildAt(2);
        img.setVisibility(VISIBLE);
        return img;
    }

    public ImageView getLeftImg() {
        return (ImageView)this.getChildAt(1);
    }

    public void setTransparent() {
        setBackgroundColor(getContext().getResources().getColor(R.color.bg_transparent, null));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // The context is cast to Activity, so the header must be inflated with an activity's own
        // context for the back tap to work.
        getChildAt(1).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity)getContext()).onBackPressed();
            }
        });
    }
}
