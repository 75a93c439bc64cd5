/*
 * Row view for one gallery photo with like, liker and comment controls. start binds an oGallery:
 * it loads the photo, hides an empty description and wires taps on the photo, name, like icon,
 * liker count and comment count or icon. It also seeds the like icon from the galleryController
 * found through MainActivity. A like tap posts the photo id to one of two endpoints, chosen by the
 * icon shown, then flips the icon with an animation and reports back to that controller. The
 * remaining public methods let the controller sync counts and like state without sending requests.
 */
package com.obrobex.aod.templates;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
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
import com.obrobex.aod.controllers.base.baseController;
import com.obrobex.aod.controllers.inside.galleryController;
import com.obrobex.aod.controllers.inside.photoCommentController;
import com.obrobex.aod.controllers.inside.photoLikerController;
import com.obrobex.aod.controllers.inside.zoomController;
import com.obrobex.aod.extensions.exSnackBar;
import com.obrobex.aod.interfaces.absUser;
import com.obrobex.aod.networks.ImageLoader;
import com.obrobex.aod.objects.oGallery;
import com.bluelinelabs.conductor.RouterTransaction;
import com.bluelinelabs.conductor.changehandler.HorizontalChangeHandler;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class tGalleryItem extends LinearLayout implements absUser
{
    private oGallery _gallery;
    /**
     * Lets the anonymous listeners refer to the row itself.
     */
    private tGalleryItem _rootView = this;
    private TextView _likerText;
    private ImageView _userIcon;
    private TextView _cmtText;

    private Animation _animation;
    /**
     * Time of the last accepted like tap; null means the next tap is accepted.
     */
    private Date _likeDate;

    private ImageView _photo;
    private ImageView _thumbImg;

    public tGalleryItem(Context context, AttributeSet attrs)
    { super(context, attrs); }


    public void start(oGallery gallery)
    {
        this.setBackground(null);
        // The like throttle is per photo: a reused row showing another photo starts unthrottled.
        if (_gallery != gallery) _likeDate = null;
        _gallery = gallery;

        /**
         * Set photo
         */
        _photo = findViewById(R.id.photo);
        // Photos live under "images/public/", so ImageLoader uses the photo placeholder here.
        ImageLoader.addTask(_photo, "images/public/", _gallery.mName);

        _photo.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The zoom screen gets whatever the view shows at tap time, which is still the
                // placeholder if the download has not finished.
                MainActivity.getRouter(v).pushController(RouterTransaction
                        .with(new zoomController("images/public/",
                                _gallery.mName, _photo.getDrawable()))
                            .pushChangeHandler(new HorizontalChangeHandler())
                        .popChangeHandler(new HorizontalChangeHandler()));
            }
        });


        /**
         * Set description
         */
        TextView desc = findViewById(R.id.desc);
        // GONE makes a blank description take no space. VISIBLE is set again because an earlier
        // start on this row may have hidden it.
        if (TextUtils.isEmpty(_gallery.mContent)) desc.setVisibility(GONE);
        else
        {
            desc.setVisibility(VISIBLE);
            desc.setText(_gallery.mContent);
        }


        /**
         * Username
         */
        TextView username = findViewById(R.id.username);
        username.setText(UtilMgr.capitalizeString(gallery.mUser));
        username.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                RouteMgr.RouteUser(_rootView, _gallery.mUser);
            }
        });


        _thumbImg = findViewById(R.id.thumb);
        baseController baseCnt = MainActivity.getController(_rootView, galleryController.class.getSimpleName());
        if (baseCnt != null && baseCnt instanceof galleryController)
        {
            galleryController mC = (galleryController) baseCnt;
            // The id is checked as a string, e.g. 42 becomes "42". If no galleryController is
            // found, the thumb keeps whatever drawable it had before.
            if (mC.isLiked(_gallery.mID + ""))
                _thumbImg.setImageDrawable(DrawableMgr.getDrawable(R.drawable.ic_like_yes));
            else
                _thumbImg.setImageDrawable(DrawableMgr.getDrawable(R.drawable.ic_like_no_black));
        }
        _thumbImg.setOnClickListener(new OnClickListener()
        {
            // Throttle example: a tap at 0 s is accepted; a tap at 4 s shows the alert and leaves
            // _likeDate unchanged; a tap at 10 s passes because 10000 is not under 10000. The
            // timestamp is set before the drawable check, so even a tap that sends nothing starts
            // a new window.
            @Override
            public void onClick(View v)
            {
                // Allow at most one like/unlike toggle every 10 seconds
                if (_likeDate != null && new Date().getTime() - _likeDate.getTime() < 10000)
                { exSnackBar.CreateAlert(_rootView, "Please wait for awhile before trying to like/unlike this photo again."); return; }
                else _likeDate = new Date();

                // Stays false on unlike, and also when the thumb shows neither like drawable. In
                // that case no request is sent, but updateLlike still runs with false.
                boolean liked = false;

                // The icon is the like state: which drawable it holds, compared by Objects.equals
                // with what DrawableMgr returns, picks the request and the new icon.
                Drawable currentDrawable = _thumbImg.getDrawable();

                if (Objects.equals(currentDrawable, DrawableMgr.getDrawable(R.drawable.ic_like_no_black)) )
                {
                    Map<String, String> pars = new HashMap<>();
                    pars.put("id", _gallery.mID + "");
                    // No result is read here; the icon changes without waiting on the request.
                    WebMgr.createRequestForNoResponse(pars, "apiin/bb");
                    liked = true;

                    _thumbImg.setImageDrawable(DrawableMgr.getDrawable(R.drawable.ic_like_yes));
                    _thumbImg.startAnimation(_animation);
                }
                else if (Objects.equals(currentDrawable, DrawableMgr.getDrawable(R.drawable.ic_like_yes)))
                {
                    Map<String, String> pars = new HashMap<>();
                    pars.put("id", _gallery.mID + "");
                    WebMgr.createRequestForNoResponse(pars, "apiin/bc");

                    _thumbImg.setImageDrawable(DrawableMgr.getDrawable(R.drawable.ic_like_no_black));
                    _thumbImg.startAnimation(_animation);
                }

                baseController baseCnt = MainActivity.getController(_rootView, galleryController.class.getSimpleName());
                if (baseCnt != null && baseCnt instanceof galleryController)
                    ((galleryController) baseCnt).updateLlike(_gallery.mID, liked);
            }
        });


        _likerText = findViewById(R.id.likes);
        // The liker screen receives this text later, so syncLikeWithNoAnimation changes what that
        // screen is given.
        _likerText.setText(gallery.mLikers + "");
        _likerText.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                MainActivity.getRouter(v).pushController(RouterTransaction
                        .with(new photoLikerController(_gallery.mID + "", _likerText.getText().toString()))
                            .pushChangeHandler(new HorizontalChangeHandler())
                                .popChangeHandler(new HorizontalChangeHandler()));
            }
        });


        _cmtText = findViewById(R.id.comments);
        _cmtText.setText(gallery.mCmts + "");
        _cmtText.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                MainActivity.getRouter(v).pushController(RouterTransaction
                        .with(new photoCommentController(_gallery.mID + "", _cmtText.getText().toString(), null))
                        .pushChangeHandler(new HorizontalChangeHandler())
                        .popChangeHandler(new HorizontalChangeHandler()));
            }
        });
        // Same destination as the count above: the comment screen, with the current count text and
        // a null third argument.
        findViewById(R.id.comments_icon).setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                MainActivity.getRouter(v).pushController(RouterTransaction
                        .with(new photoCommentController(_gallery.mID + "", _cmtText.getText().toString(), null))
                        .pushChangeHandler(new HorizontalChangeHandler())
                        .popChangeHandler(new HorizontalChangeHandler()));
            }
        });
        _userIcon = findViewById(R.id.user_icon);
        _userIcon.setImageDrawable(DrawableMgr.getDrawable(R.drawable.ic_placeholder_user));

        // Loaded at the end of start, before any tap can reach the like listener that plays it.
        _animation = AnimationUtils.loadAnimation(getContext(), R.anim.scale_enlarge);
    }

    /**
     * Changes only the count text; the like icon, throttle and animation are left untouched.
     */
    public void syncLikeWithNoAnimation(int likeCnt)
    { _likerText.setText(likeCnt + ""); }

    public void setCmtCount(int cmtCnt)
    { _cmtText.setText(cmtCnt + ""); }

    public int getPhotoID()
    { return _gallery.mID; }

    /**
     * Sets the icon with no request, animation or throttle. Because the next tap reads this icon,
     * it decides which of the two requests that tap sends.
     */
    public void setLikeDrawable(boolean liked)
    {
        if (liked)
            _thumbImg.setImageDrawable(DrawableMgr.getDrawable(R.drawable.ic_like_yes));
        else _thumbImg.setImageDrawable(DrawableMgr.getDrawable(R.drawable.ic_like_no_black));
    }

    @Override
    public String getUsername()
    { return _gallery.mUser; }

    @Override
    public boolean isIconSet()
    {
        // True only once the view holds a drawable other than the placeholder set in start.
        return _userIcon.getDrawable() != null
                && !Objects.equals(_userIcon.getDrawable(), DrawableMgr.getDrawable(R.drawable.ic_placeholder_user));
    }

    @Override
    public void setIcon()
    { ProfileMgr.setIcon(_userIcon, _gallery.mUser); }
}
