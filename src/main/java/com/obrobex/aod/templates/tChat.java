/*
 * Row view for one chat message. start must run first: it stores the message, fills the name, text
 * and local-time views, and puts the user placeholder in the icon. It also makes the icon open the
 * sender's profile unless the sender equals exApplication.Username. Callers then use the absUser
 * methods to check whether a real icon has replaced the placeholder and to have ProfileMgr load
 * it, keyed by the lowercased displayed name.
 */
package com.obrobex.aod.templates;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrobex.aod.Managers.DrawableMgr;
import com.obrobex.aod.Managers.ProfileMgr;
import com.obrobex.aod.Managers.RouteMgr;
import com.obrobex.aod.Managers.UtilMgr;
import com.obrobex.aod.R;
import com.obrobex.aod.exApplication;
import com.obrobex.aod.extensions.exCircleImage;
import com.obrobex.aod.interfaces.absUser;
import com.obrobex.aod.objects.oChatIndexed;

import java.util.Objects;

public class tChat extends LinearLayout implements absUser
{
    private oChatIndexed _data;
    private exCircleImage _iconImg;

    public tChat(Context context, AttributeSet attrs)
    { super(context, attrs); }


    public void start(oChatIndexed data)
    {
        _data = data;

        TextView txtView = findViewById(R.id.username);
        txtView.setText(UtilMgr.capitalizeString(data.getU()));

        txtView = findViewById(R.id.content);
        txtView.setText(data.getM());

        txtView = findViewById(R.id.date);
        txtView.setText(UtilMgr.setLocalTime(data.getT()));

        _iconImg = findViewById(R.id.icon);
        // Reset on every start, so a reused row never keeps the previous sender's icon and
        // isIconSet starts out false.
        _iconImg.setImageDrawable(DrawableMgr.getDrawable(R.drawable.ic_placeholder_user));

        _iconImg.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (!exApplication.Username.equals(_data.getU()))
                    RouteMgr.RouteUser(v, _data.getU());
            }
        });
    }

    public long getTimeStamp()
    {
        return _data.getT();
    }

    @Override
    public String getUsername()
    {
        TextView txtView = findViewById(R.id.username);
        // Lowercases the text that was set through UtilMgr.capitalizeString, rather than reading
        // _data.
        return txtView.getText().toString().toLowerCase();
    }

    @Override
    public boolean isIconSet()
    {
        // False while the view holds nothing or a drawable equal to the placeholder DrawableMgr
        // returns. Throws if called before start, since _iconImg is still null.
        return _iconImg.getDrawable() != null
                && !Objects.equals(_iconImg.getDrawable(), DrawableMgr.getDrawable(R.drawable.ic_placeholder_user));
    }

    @Override
    public void setIcon()
    {
        TextView username = findViewById(R.id.username);
        ProfileMgr.setIcon(_iconImg, username.getText().toString().toLowerCase());
    }
}
