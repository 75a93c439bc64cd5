/*
 * Fills one message-list row from an oMsg with a placeholder avatar, an unread badge for received
 * messages, a "from" or "to" owner line, the content, a photo count and a formatted date. start
 * must run first, once the row's child views exist, because getData, getUsername, isIconSet and
 * setIcon all read the message and avatar view it caches. Through absUser, a caller can check
 * whether the placeholder is still shown and ask ProfileMgr to load the real icon.
 */
package com.obrobex.aod.templates;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrobex.aod.Managers.DrawableMgr;
import com.obrobex.aod.Managers.ProfileMgr;
import com.obrobex.aod.Managers.UtilMgr;
import com.obrobex.aod.R;
import com.obrobex.aod.extensions.exCircleImage;
import com.obrobex.aod.extensions.exTextView;
import com.obrobex.aod.interfaces.absUser;
import com.obrobex.aod.objects.oMsg;

import java.util.Objects;

public class tMessage extends LinearLayout implements absUser {

    private oMsg _msg;
    private exCircleImage _iconView;

    public tMessage(Context context, AttributeSet attars) {
        super(context, attars);

    }

    public void start(oMsg msg, boolean isReceived) {
        _msg = msg;
        // Cached so that isIconSet and setIcon can reach the avatar later without another lookup.
        _iconView = (exCircleImage) findViewById(R.id.msg_icon);
        _iconView.setImageDrawable(DrawableMgr.getDrawable(R.drawable.ic_placeholder_user));

        // The badge is only ever made visible here and never hidden, so sent or already viewed
        // messages keep whatever visibility the layout gave it.
        if (!_msg.mViewed && isReceived) {
            TextView typeView = (TextView) findViewById(R.id.msg_new);
            typeView.setVisibility(VISIBLE);
        }

        TextView toView = (TextView) findViewById(R.id.msg_user);
        toView.setText(createMessageOwnerText(msg.mUsername, isReceived));

        exTextView contentView = (exTextView) findViewById(R.id.msg_content);
        contentView.setText(msg.mContent);

        TextView countView = (TextView) findViewById(R.id.msg_photos);
        if (TextUtils.isEmpty(msg.mPhotos)) {
            countView.setText("0");
        } else {
            // Counts the non-empty names between hyphens. For example, "a-b--c" splits into a, b,
            // an empty piece and c, which gives 3. String.split drops trailing empty pieces but
            // keeps inner and leading ones, which is why the check is needed.
            int count = 0;
            String[] photos = _msg.mPhotos.split("-");
            for (int i = 0; i < photos.length; i++) {
                if (!TextUtils.isEmpty(photos[i])) {
                    count++;
                }
            }
            countView.setText(String.valueOf(count));
        }

        TextView dateView = (TextView) findViewById(R.id.msg_date);
        dateView.setText(UtilMgr.getDate(msg.mCreate));
    }

    private static String createMessageOwnerText(String username, boolean isReceived) {
        if (isReceived) {
            return "from " + UtilMgr.capitalizeString(username);
        } else {
            return "to " + UtilMgr.capitalizeString(username);
        }
    }

    public oMsg getData() {
        return _msg;
    }


    @Override
    public String getUsername() {
        return _msg.mUsername;
    }

    @Override
    public boolean isIconSet() {
        // Drawable does not override equals, so this is a reference check. It is true only when a
        // drawable is set and it is not the very object DrawableMgr returned for the placeholder.
        if (_iconView.getDrawable() != null &&
                !Objects.equals(_iconView.getDrawable(), DrawableMgr.getDrawable(R.drawable.ic_placeholder_user))) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void setIcon() {
        ProfileMgr.setIcon(_iconView, _msg.mUsername);
    }
}
