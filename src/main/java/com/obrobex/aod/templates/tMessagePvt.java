/*
 * Renders one message in a private conversation: an avatar that opens the sender's profile, the
 * content, the date, the sender name, and a grid of attached photos that open in a zoom view.
 * start does all the setup. It also sends a request to "apiin/ct" when the message is unviewed and
 * its username differs from the logged-in user's. getMsgID, getUsername and the absUser icon
 * methods read fields that start sets, so start must run before them.
 */
package com.obrobex.aod.templates;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrobex.aod.MainActivity;
import com.obrobex.aod.Managers.DrawableMgr;
import com.obrobex.aod.Managers.ProfileMgr;
import com.obrobex.aod.Managers.RouteMgr;
import com.obrobex.aod.Managers.UtilMgr;
import com.obrobex.aod.Managers.WebMgr;
import com.obrobex.aod.R;
import com.obrobex.aod.controllers.inside.zoomController;
import com.obrobex.aod.exApplication;
import com.obrobex.aod.extensions.exTextView;
import com.obrobex.aod.interfaces.absUser;
import com.obrobex.aod.networks.ImageLoader;
import com.obrobex.aod.objects.oMsg;
import com.bluelinelabs.conductor.RouterTransaction;
import com.bluelinelabs.conductor.changehandler.HorizontalChangeHandler;

import java.util.HashMap;
import java.util.Objects;

public class tMessagePvt extends LinearLayout implements absUser {

    private oMsg _data;
    private ImageView _iconView;

    public tMessagePvt(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void start(oMsg data) {
        _data = data;

        _iconView = (ImageView) findViewById(R.id.icon);
        _iconView.setImageDrawable(DrawableMgr.getDrawable(R.drawable.ic_placeholder_user));
        _iconView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // _data is read at click time, so the tap routes to the sender of whichever
                // message start bound last.
                RouteMgr.RouteUser(v, _data.mUsername);
            }
        });

        exTextView content = (exTextView) findViewById(R.id.msg_content);
        content.setText(data.mContent);

        TextView date = (TextView) findViewById(R.id.msg_date);
        date.setText(UtilMgr.getDate(data.mCreate));

        TextView user = (TextView) findViewById(R.id.msg_user);
        user.setText(UtilMgr.capitalizeString(data.mUsername));

        if (!TextUtils.isEmpty(data.mPhotos)) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            final GridLayout photoBox = (GridLayout) this.findViewById(R.id.photo_box);
            // Escaping the hyphen gives the same split as a plain "-". Empty pieces from leading
            // or doubled hyphens are skipped below.
            final String[] photos = data.mPhotos.split("\\-");
            for (int i = 0; i < photos.length; i++) {
                // Copied into a final local on each pass so that every click listener keeps its
                // own photo name.
                final String _photoname = photos[i];
                if (!TextUtils.isEmpty(_photoname)) {
                    // Inflated with the grid as parent, so it gets the grid's layout params, but
                    // not attached; it is then added explicitly. Each image is queued with
                    // ImageLoader under the private images path.
                    final ImageView img = (ImageView) inflater.inflate(R.layout.template_message_image, photoBox, false);
                    photoBox.addView(img);
                    ImageLoader.addTask(img, "images/private/", _photoname);
                    img.setOnClickListener(new OnClickListener(){
                        @Override
                        public void onClick(View v) {
                            // open the photo in the zoom view
                            ImageView imageView = (ImageView) v;
                            // Passes the path, the photo name and the thumbnail's current drawable
                            // to the zoom view. Both the push and the pop transitions slide
                            // horizontally.
                            MainActivity.getRouter(v).pushController(RouterTransaction.with(new zoomController("images/private/", _photoname, imageView.getDrawable()))
                                    .pushChangeHandler(new HorizontalChangeHandler()).popChangeHandler(new HorizontalChangeHandler()));
                        }
                    });
                }
            }
        }

        // mark an unread message from another user as read
        if (!data.mViewed && !Objects.equals(data.mUsername, exApplication.Username)) {
            // The message id goes as a string parameter. Nothing here waits for or reads a reply,
            // and mViewed is not changed locally.
            HashMap<String, String> param = new HashMap<>();
            param.put("id", "" + data.mId);

            WebMgr.createRequestForNoResponse(param, "apiin/ct");
        }
    }



    public int getMsgID() {
        return _data.mId;
    }

    @Override
    public String getUsername() {
        return _data.mUsername;
    }

    @Override
    public boolean isIconSet() {
        // Same reference comparison as in the list row: an avatar still showing the placeholder
        // object counts as not set.
        if (_iconView.getDrawable() != null &&
                !Objects.equals(_iconView.getDrawable(), DrawableMgr.getDrawable(R.drawable.ic_placeholder_user))) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void setIcon() {
        ProfileMgr.setIcon(_iconView, _data.mUsername);
    }
}
