/*
 * Row view for one comment under a gallery photo. start stores the comment, sets the user
 * placeholder icon, and makes both the icon and the name open the commenter's profile. It then
 * fills in the comment text and the date formatted by UtilMgr.getDate. Unlike tChat, taps route
 * even when the commenter is the current user, and getUsername returns the stored name unchanged
 * instead of reading the view. Every other method reads fields set by start, so start must be
 * called first.
 */
package com.obrobex.aod.templates;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrobex.aod.Managers.DrawableMgr;
import com.obrobex.aod.Managers.ProfileMgr;
import com.obrobex.aod.Managers.RouteMgr;
import com.obrobex.aod.Managers.UtilMgr;
import com.obrobex.aod.R;
import com.obrobex.aod.extensions.exTextView;
import com.obrobex.aod.interfaces.absUser;
import com.obrobex.aod.objects.oGalleryComment;

import java.util.Objects;

public class tGalleryCmt extends LinearLayout implements absUser
{
    private oGalleryComment _data;
    private ImageView _iconView;

    public tGalleryCmt(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void start(oGalleryComment cmt)
    {
        _data = cmt;

        _iconView = this.findViewById(R.id.user_icon);
        // Placeholder first, so isIconSet reports false until another drawable replaces it.
        _iconView.setImageDrawable(DrawableMgr.getDrawable(R.drawable.ic_placeholder_user));
        _iconView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // _data is read at tap time, so after a later start on this row the tap routes to
                // the new commenter.
                RouteMgr.RouteUser(v, _data.mUser);
            }
        });

        TextView username = this.findViewById(R.id.user_name);
        username.setText(UtilMgr.capitalizeString(cmt.mUser));
        username.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                RouteMgr.RouteUser(v, _data.mUser);
            }
        });

        exTextView comment = this.findViewById(R.id.user_comment);
        comment.setText(_data.mContent);

        TextView date = this.findViewById(R.id.user_date);
        date.setText(UtilMgr.getDate(_data.mDate));
    }

    @Override
    public boolean isIconSet()
    {
        return _iconView.getDrawable() != null
        && !Objects.equals(_iconView.getDrawable(), DrawableMgr.getDrawable(R.drawable.ic_placeholder_user));
    }

    @Override
    public String getUsername()
    {
        return _data.mUser;
    }

    @Override
    public void setIcon()
    {
        ProfileMgr.setIcon(_iconView, _data.mUser);
    }

    public int getCmtID()
    {
        return _data.mID;
    }
}
