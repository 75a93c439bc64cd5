/*
 * Shows one user's public or private photo set full screen. The thumbnail strip is built from the
 * JSON array that FileMgr caches for that type, and tapping a thumbnail or flinging the large
 * PhotoView moves the selection with a slide-out then slide-in pair of animations. _thumbs,
 * _currentThumb and _currentIndex hold the shared selection state. showEnterAnimation commits each
 * new selection and, for public photos, fills the like, comment and description area through
 * showInfo. Likes, new comments and deletions edit _thumbs in place, rewrite the cache file on
 * FileMgr's executor, send a request through WebMgr, and update the gallery or me controllers when
 * those are found.
 */
package com.obrobex.aod.controllers.inside;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrobex.aod.MainActivity;
import com.obrobex.aod.Managers.BundleMgr;
import com.obrobex.aod.Managers.DrawableMgr;
import com.obrobex.aod.Managers.FileMgr;
import com.obrobex.aod.Managers.UtilMgr;
import com.obrobex.aod.Managers.WebMgr;
import com.obrobex.aod.R;
import com.obrobex.aod.controllers.base.baseController;
import com.obrobex.aod.exApplication;
import com.obrobex.aod.extensions.exAlertBuilder;
import com.obrobex.aod.extensions.exHeader;
import com.obrobex.aod.networks.ImageLoader;
import com.obrobex.aod.templates.tThumbnail;
import com.bluelinelabs.conductor.Controller;
import com.bluelinelabs.conductor.ControllerChangeHandler;
import com.bluelinelabs.conductor.ControllerChangeType;
import com.bluelinelabs.conductor.RouterTransaction;
import com.bluelinelabs.conductor.changehandler.HorizontalChangeHandler;
import com.github.chrisbanes.photoview.OnSingleFlingListener;
import com.github.chrisbanes.photoview.PhotoView;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the listener that photoCommentController reports new comments to, so the comment count
 * here and in the cache follows what is posted there.
 */
public class photosController extends baseController implements photoCommentController.onNewCommentLister {

    /**
     * Fling directions passed to shiftView: Direction_Right steps to the next thumbnail (index +
     * 1) and Direction_Left to the previous one.
     */
    private static final String Direction_Left  = "left";
    private static final String Direction_Right = "right";

    private String _username;
    private String _photoname;
    /**
     * _phototype is both a mode switch, compared with "images/private/" and "images/public/", and
     * the path prefix handed to thumbnails and ImageLoader.
     */
    private String _phototype;
    /**
     * Raw JSON text read from FileMgr for this user and type; it stays null for any other type,
     * which leaves the screen without thumbnails.
     */
    private String _cachedStr;

    private ViewGroup       _rootView;
    private PhotoView       _photoView;
    private TextView        _txtDesc;
    private TextView        _txtCmt;
    private TextView        _txtLike;
    private exHeader        _header;
    private ImageView       _iconCmt;
    private ImageView       _iconLike;
    private LayoutInflater  _inflater;
    private LinearLayout    _thumbContainer;
    private LinearLayout    _actionBox;
    private HorizontalScrollView _scroller;

    /**
     * Parsed cache shared by all handlers; entries are matched by their fID key, and the edits
     * made to them are what gets written back to the cache file.
     */
    private JSONArray      _thumbs;
    /**
     * The selected thumbnail and its child index in _thumbContainer; showEnterAnimation sets both,
     * and the like, comment and delete actions read them.
     */
    private tThumbnail     _currentThumb;
    /**
     * Scale animation played on the like icon each time it toggles.
     */
    private Animation      _animation;

    private int            _currentIndex;

    /**
     * Packs the three values into a Bundle under the keys the Bundle constructor reads, so both
     * paths fill the same fields.
     */
    public photosController(String username, String imageName, String type) {
        this(new BundleMgr(new Bundle())
                .putString("user", username)
                .putString("photo", imageName)
                .putString("type", type)
                .build());
        // RETAIN_DETACH keeps the view across detach, so _rootView stays set and the one-time
        // setup in onChangeEnded is not repeated.
        setRetainViewMode(Controller.RetainViewMode.RETAIN_DETACH);
    }

    /**
     * Conductor recreates controllers through this Bundle constructor; it sets only the three
     * fields and leaves the retain view mode unchanged.
     */
    public photosController(Bundle args) {
        _username = args.getString("user");
        _photoname = args.getString("photo");
        _phototype = args.getString("type");
    }

    @NonNull
    @Override
    protected View onCreateView(@NonNull LayoutInflater inflater, @NonNull ViewGroup container) {
        View view = inflater.inflate(R.layout.controller_photos, container, false);
        // The header is taken by position as the layout's second child, so reordering
        // controller_photos breaks this cast.
        _header = (exHeader)((ViewGroup)view).getChildAt(1);
        _header.setTransparent();
        _header.setTitle(UtilMgr.capitalizeString(_username));
        // The left header image behaves like the system back button.
        _header.getLeftImg().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        return view;
    }

    @Override
    protected void onChangeEnded(@NonNull ControllerChangeHandler changeHandler, @NonNull ControllerChangeType changeType) {
        // Views are looked up and listeners attached only on the first change that ends with
        // _rootView unset; later push or pop changes skip all of it.
        if(_rootView == null) {
            _rootView = (ViewGroup)getView();
            _inflater = LayoutInflater.from(_rootView.getContext());
            _photoView = (PhotoView) _rootView.findViewById(R.id.photo);
            _thumbContainer = (LinearLayout) _rootView.findViewById(R.id.thumb_container);
            _txtDesc = (TextView) _rootView.findViewById(R.id.desc);
            _txtCmt = (TextView) _rootView.findViewById(R.id.txt_cmt);
            _txtLike = (TextView) _rootView.findViewById(R.id.txt_like);
            _iconCmt = (ImageView) _rootView.findViewById(R.id.icon_cmt);
            _iconLike = (ImageView) _rootView.findViewById(R.id.icon_like);
            _scroller = (HorizontalScrollView)_rootView.findViewById(R.id.scroller);
            _actionBox = (LinearLayout)_rootView.findViewById(R.id.box_action);
            _animation = AnimationUtils.loadAnimation(_rootView.getContext(), R.anim.scale_enlarge);

            // Private photos never show the description or the like and comment box.
            if(_phototype.equals("images/private/")) {
                _txtDesc.setVisibility(View.GONE);
                _actionBox.setVisibility(View.GONE);
            }
            // Only these two type strings have a cache; any other type leaves _cachedStr null, and
            // the block below is skipped.
            if(_phototype.equals("images/private/")) {
                _cachedStr = FileMgr.readUserPvtPhotos(_username);
            }
            else if(_phototype.equals("images/public/")) {
                _cachedStr = FileMgr.readUserPubPhotos(_username);
            }

            // Nothing is wired when the cache is empty, unparsable or an empty array: no
            // thumbnails, no like, comment, fling or delete handlers, and no photo is set.
            if(!TextUtils.isEmpty(_cachedStr)) {
                try {
                    JSONObject json;
                    _thumbs = new JSONArray(_cachedStr);
                    if(_thumbs.length() > 0) {
                        for(int i = 0; i < _thumbs.length(); i++) {
                            json = _thumbs.getJSONObject(i);
                            // At load there is one tThumbnail per cached entry, in array order, so
                            // child index i in _thumbContainer matches entry i of _thumbs.
                            tThumbnail thumb = (tThumbnail)_inflater.inflate(R.layout.template_thumbnail, _thumbContainer, false);
                            _thumbContainer.addView(thumb);
                            thumb.start(json, _phototype);
                            // A tap goes through setView(View), which animates from the current
                            // thumbnail to the tapped one.
                            thumb.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    setView(v);
                                }
                            });
                        }

                        // Only the signed-in user's own photos get the delete icon in the header;
                        // the long press below checks the same condition.
                        if(Objects.equals(_username, exApplication.Username)) {
                            _header.setRightDrawable(R.drawable.ic_clear_white).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    exAlertBuilder.create(_rootView.getContext(), R.drawable.ic_warning_red, "Deletion Confirmation", _rootView.getContext().getString(R.string.confirm_photo_deletion), false);
                                    exAlertBuilder.setNo("No");
                                    exAlertBuilder.setYes("Yes", new exAlertBuilder.iOnYes() {
                                        @Override
                                        public void onYes() {
                                            removeImage();
                                        }
                                    });
                                }
                            });
                        }

                        _iconLike.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                boolean       liked = false;
                                Drawable      icon  = _iconLike.getDrawable();
                                JSONObject    json;
                                // Captured before toggling; the id is matched against fID below to
                                // find the entry whose count changes.
                                final String  imageName = _currentThumb.getImageID();

                                // The like state is read from the icon currently shown. This
                                // relies on DrawableMgr returning a drawable that equals the one
                                // set earlier. If neither matches, nothing is sent or counted.
                                if(Objects.equals(icon, DrawableMgr.getDrawable(R.drawable.ic_like_no_white))) {
                                    // Not yet liked: the id is sent to apiin/bb, the icon switches
                                    // to ic_like_yes, and liked marks the count to go up.
                                    Map<String, String> params = new HashMap<>();
                                    params.put("id", _currentThumb.getImageID());
                                    WebMgr.createRequestForNoResponse(params, "apiin/bb");
                                    _iconLike.setImageDrawable(DrawableMgr.getDrawable(R.drawable.ic_like_yes));
                                    _iconLike.startAnimation(_animation);
                                    liked = true;
                                }
                                else if(Objects.equals(icon, DrawableMgr.getDrawable(R.drawable.ic_like_yes))) {
                                    // Already liked: the id goes to apiin/bc, the icon returns to
                                    // ic_like_no_white, and liked stays false so the count goes
                                    // down.
                                    Map<String, String> params = new HashMap<>();
                                    params.put("id", _currentThumb.getImageID());
                                    WebMgr.createRequestForNoResponse(params, "apiin/bc");
                                    _iconLike.setImageDrawable(DrawableMgr.getDrawable(R.drawable.ic_like_no_white));
                                    _iconLike.startAnimation(_animation);
                                }
                                else {
                                    return;
                                }

                                try {
                                    for(int i = 0; i < _thumbs.length(); i++) {
                                        json = _thumbs.getJSONObject(i);
                                        if(json.getString("fID").equals(imageName)) {
                                            json = _thumbs.getJSONObject(i);
                                            // lCo is stored as a string; for example "3" becomes
                                            // "4" on a like, and "0" stays "0" on an unlike
                                            // because the result is clamped at zero.
                                            int mcnt = Integer.parseInt(json.getString("lCo"));
                                            if(liked) { mcnt += 1; }
                                            else { mcnt -= 1; if(mcnt < 0) { mcnt = 0; } }

                                            json.put("lCo", String.valueOf(mcnt));
                                            // Serialized here, as the UI thread may change _thumbs
                                            // while the executor writes.
                                            final String thumbs = _thumbs.toString();
                                            FileMgr.getExecutor().submit(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // Always the public cache file, since the like box
                                                    // is hidden for private photos.
                                                    FileMgr.saveUserPubPhotos(thumbs, _username);
                                                }
                                            });
                                            _txtLike.setText(String.valueOf(mcnt));
                                            // galleryController, when present, is told of the
                                            // change; the image id must be an integer string here
                                            // or parseInt throws.
                                            baseController controller = MainActivity.getController(_rootView, "galleryController");
                                            if(controller != null) {
                                                ((galleryController)controller).updateLlike(Integer.parseInt(imageName), liked);
                                            }
                                            break;
                                        }
                                    }
                                }
                                catch(JSONException e) { }
                            }
                        });

                        // Opens the likers list only when getCheckedPhotoID returns an id, passing
                        // the shown count as text.
                        _txtLike.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String imageId = getCheckedPhotoID();
                                if(!TextUtils.isEmpty(imageId)) {
                                    getRouter().pushController(RouterTransaction.with(new photoLikerController(imageId, _txtLike.getText().toString()))
                                            .pushChangeHandler(new HorizontalChangeHandler()).popChangeHandler(new HorizontalChangeHandler()));
                                }
                            }
                        });

                        // The comment icon and the comment count both open the same comment
                        // screen.
                        _iconCmt.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                popComments();
                            }
                        });

                        _txtCmt.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                popComments();
                            }
                        });


                        // Returning false for other users' photos leaves the long press
                        // unconsumed.
                        _photoView.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                // Like the header's delete, offered only on my own photos.
                                if(!Objects.equals(_username, exApplication.Username)) return false;
                                exAlertBuilder.create(_rootView.getContext(), R.drawable.ic_warning_red, "Deletion Confirmation", _rootView.getContext().getString(R.string.confirm_photo_deletion), false);
                                exAlertBuilder.setNo("No");
                                exAlertBuilder.setYes("Yes", new exAlertBuilder.iOnYes() {
                                    @Override
                                    public void onYes() {
                                        removeImage();
                                    }
                                });
                                return true;
                            }
                        });

                        // e1 is the touch-down point. A swipe from right to left (e1.x > e2.x)
                        // steps to the next thumbnail, and any other fling, including a purely
                        // vertical one, steps to the previous one.
                        _photoView.setOnSingleFlingListener(new OnSingleFlingListener() {
                            @Override
                            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                                if(e1.getX() > e2.getX()) {
                                    shiftView(Direction_Right);
                                } else {
                                    shiftView(Direction_Left);
                                }
                                return true;
                            }
                        });
                        // Selects the photo named at construction; if no thumbnail matches, the
                        // image is still requested but nothing is selected.
                        setView(_photoname);
                    }
                }
                catch(JSONException e) {
                }
            }
        }
    }

    @Override
    public void onNewComment(String imageID) {
        // The new count comes from the displayed text, so that text must be an integer string; for
        // example "5" becomes "6".
        int cnt = Integer.parseInt(_txtCmt.getText().toString());
        ++cnt;
        _txtCmt.setText(String.valueOf(cnt));

        try {
            for(int i = 0; i < _thumbs.length(); i++) {
                JSONObject json = _thumbs.getJSONObject(i);
                // Every entry whose fID matches gets the new count, stored as a string like the
                // loaded values.
                if(Objects.equals(json.getString("fID"),imageID)) {
                    json.put("cCo", String.valueOf(cnt));
                }
            }    //end loop

            // The cache file is rewritten off the UI thread, to whichever file this photo type was
            // loaded from; the text is made here, as the UI thread may change _thumbs meanwhile.
            final String thumbs = _thumbs.toString();
            FileMgr.getExecutor().submit(new Runnable() {
                @Override
                public void run() {
                    if(_phototype.equals("images/public/")) {
                        FileMgr.saveUserPubPhotos(thumbs, _username);
                    }
                    else if(_phototype.equals("images/private/")) {
                        FileMgr.saveUserPvtPhotos(thumbs, _username);
                    }
                }
            });
        }
        catch(JSONException e) { }
    }

    /**
     * Returns the selected id when viewing another user's photos, or one's own photos whose entry
     * has chk set to true. It returns the empty string with no selection, with chk false or with a
     * missing chk key, and callers treat that as doing nothing.
     */
    private String getCheckedPhotoID() {
        String id = "";
        if(_currentThumb != null) {
            try {
                if(!_username.equals(exApplication.Username) || (_username.equals(exApplication.Username) && _currentThumb.getData().getBoolean("chk"))) {
                    id = _currentThumb.getImageID();
                }
            }
            catch(JSONException e) { }
        }
        return id;
    }

    /**
     * Passes this controller as the listener, so onNewComment runs for each comment posted on that
     * screen.
     */
    private void popComments() {
        String imageId = getCheckedPhotoID();
        if(!TextUtils.isEmpty(imageId)) {
            getRouter().pushController(RouterTransaction.with(new photoCommentController(imageId, _txtCmt.getText().toString(), photosController.this))
                            .pushChangeHandler(new HorizontalChangeHandler())
                            .popChangeHandler(new HorizontalChangeHandler()));
        }
    }

    /**
     * Acts only when a thumbnail is selected and reports isSelected. It drops that thumbnail's
     * entries from _thumbs, saves the cache, sends the id to apiin/cq2, and then fades the
     * thumbnail out.
     */
    private void removeImage() {
        if(_currentThumb != null && _currentThumb.isSelected()) {
            try {
                final String imageName = _currentThumb.getImageID();
                if(!TextUtils.isEmpty(imageName)) {
                    for(int i = 0; i < _thumbs.length(); i++) {
                        if(Objects.equals(_thumbs.getJSONObject(i).getString("fID"), imageName)) {
                            _thumbs.remove(i);
                        }
                    }

                    // The cache save and the server delete are sent before the fade animation
                    // starts, so they do not wait for it. The text is made here, as the UI thread
                    // may change _thumbs meanwhile.
                    final String thumbs = _thumbs.toString();
                    FileMgr.getExecutor().submit(new Runnable() {
                        @Override
                        public void run() {
                            if(_phototype.equals("images/public/")) {
                                FileMgr.saveUserPubPhotos(thumbs, _username);
                            }
                            else if(_phototype.equals("images/private/")) {
                                FileMgr.saveUserPvtPhotos(thumbs, _username);
                            }
                        }
                    });

                    Map<String, String> params = new HashMap<>();
                    params.put("id", imageName);
                    WebMgr.createRequestForNoResponse(params, "apiin/cq2");
                    Animation animation = AnimationUtils.loadAnimation(_rootView.getContext(), R.anim.fade_out);
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            // The view is removed when the fade starts, and the selection moves
                            // back one. Deleting index 2 of 3 selects index 1, while deleting
                            // index 0 clamps to 0 and selects the thumbnail that followed it.
                            _thumbContainer.removeViewAt(_currentIndex);
                            // With no thumbnails left, the info area is hidden and the fling and
                            // header handlers are cleared, so they no longer act on an empty
                            // strip.
                            if(_thumbContainer.getChildCount() == 0) {
                                _txtDesc.setVisibility(View.GONE);
                                _actionBox.setVisibility(View.GONE);
                                _photoView.setOnSingleFlingListener(null);
                                _header.getRightImg().setOnClickListener(null);
                            }
                            else {
                                int prevIndex;
                                prevIndex = _currentIndex - 1;
                                if(prevIndex < 0)
                                    prevIndex = 0;
                                _currentIndex = prevIndex;
                                _currentThumb = (tThumbnail)  _thumbContainer.getChildAt(_currentIndex);
                                // oldIndex 0 is never greater than the new index, so this always
                                // uses the right-in entry animation.
                                showEnterAnimation(null, 0, _currentThumb, _currentIndex);
                            }
                        }
                        @Override public void onAnimationEnd(Animation animation) {
                            // Me's row of this kind reloads, as its reload button does, once the
                            // server has had the delete.
                            baseController me = MainActivity.getController(_rootView, "meController");
                            if(me != null) {
                                // Any type other than public reloads the private row.
                                if(_phototype.equals("images/public/")) ((meController)me)._thumbsPublic.reload();
                                else ((meController)me)._thumbsPrivate.reload();
                            }
                        }
                        @Override public void onAnimationRepeat(Animation animation) {}
                    });
                    _currentThumb.startAnimation(animation);
                }
            }
            catch(JSONException e) { }
        }
    }

    /**
     * Does nothing at either end of the strip: Left at index 0, or Right at the last child.
     */
    private void shiftView(String dir) {
        tThumbnail thumb;
        switch(dir) {
            case Direction_Left:
                if(_currentIndex > 0) {
                    int nextIndex = _currentIndex - 1;
                    thumb = (tThumbnail)  _thumbContainer.getChildAt(nextIndex);
                    showExitAnimation(_currentThumb, _currentIndex, thumb, nextIndex);
                }
                break;
            case Direction_Right:
                if(_currentIndex < (_thumbContainer.getChildCount() - 1)) {
                    int nextIndex = _currentIndex + 1;
                    thumb = (tThumbnail) _thumbContainer.getChildAt(nextIndex);
                    showExitAnimation(_currentThumb, _currentIndex, thumb, nextIndex);
                }
                break;
        }
    }

    /**
     * Queues the full image for imageName on FileMgr's executor, then selects the first thumbnail
     * whose image name matches.
     */
    private void setView(final String imageName) {
        FileMgr.getExecutor().submit(new Runnable() {
            @Override
            public void run() {
                ImageLoader.addTask(_photoView, _phototype, imageName);
            }
        });
        for(int i = 0; i < _thumbContainer.getChildCount(); i++) {
            tThumbnail curr = (tThumbnail) _thumbContainer.getChildAt(i);
            if(curr.getImageName().equals(imageName)) {
                _currentThumb = curr;
                _currentIndex = i;
                showEnterAnimation(null, 0, _currentThumb, _currentIndex);
                break;
            }
        }
    }

    /**
     * Ignores anything that is not a tThumbnail; the tapped view's current child index becomes the
     * target.
     */
    private void setView(View view) {
        if(view instanceof tThumbnail) {
            tThumbnail thumb = (tThumbnail)view;
            showExitAnimation(_currentThumb, _currentIndex, thumb, _thumbContainer.indexOfChild(thumb));
        }
    }

    /**
     * With no previous selection the entry animation runs at once. Otherwise the exit animation
     * runs first and its end starts the entry, so the new image is set only after the old one has
     * slid out.
     */
    private void showExitAnimation(final tThumbnail oldThumb, final int oldIndex, final tThumbnail thumb, final int index) {
        if(oldThumb == null) {
            showEnterAnimation(oldThumb, oldIndex, thumb, index);
        }
        else {
            Animation animation;
            // Moving to a lower index slides out to the right and later in from the left; the same
            // or a higher index slides out left and in from the right. For example, tapping the
            // current thumbnail again gives left-out then right-in.
            if(oldIndex > index) {
                animation = AnimationUtils.loadAnimation(_rootView.getContext(), R.anim.right_out_now);
            }
            else {
                animation = AnimationUtils.loadAnimation(_rootView.getContext(), R.anim.left_out_now);
            }
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    showEnterAnimation(oldThumb, oldIndex, thumb, index);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            // Clears the old thumbnail's highlight at once; showEnterAnimation highlights the new
            // one.
            oldThumb.setBackground(false);
            _photoView.setAnimation(animation);
        }
    }

    private void showEnterAnimation(final tThumbnail oldThumb, final int oldIndex, final tThumbnail thumb, final int index) {
        // Uses the thumbnail's own drawable if it has loaded, and otherwise queues a load from the
        // thumbnail's path.
        if(thumb.getImageDrawable() == null) {
            ImageLoader.addTask(_photoView, thumb.getPath(), thumb.getImageName());
        } else {
            _photoView.setImageDrawable(thumb.getImageDrawable());
        }

        Animation enterAnim;
        if(oldIndex > index) {
            enterAnim = AnimationUtils.loadAnimation(_rootView.getContext(), R.anim.left_in_now);
        }
        else {
            enterAnim = AnimationUtils.loadAnimation(_rootView.getContext(), R.anim.right_in_now);
        }
        _photoView.setAnimation(enterAnim);
        thumb.setBackground(true);
        // Only public photos update the like, comment and description area; for private ones it
        // stays hidden.
        if(_phototype.equals("images/public/")) {
            showInfo(thumb.getData());
        }

        // Scrolls the strip so the selected thumbnail's left edge sits at the scroller's left
        // edge, as far as scrolling allows.
        _scroller.scrollTo((int)thumb.getX(), 0);
        // Every caller relies on these two assignments to commit the new selection.
        _currentIndex = index;
        _currentThumb = thumb;
    }

    /**
     * Fills the info area from a thumbnail's entry; a null entry hides it.
     */
    private void showInfo(JSONObject json) {
        if(json != null) {
            try {
                // This matches getCheckedPhotoID, which returns no id for these photos, so the
                // like and comment handlers would do nothing for them.
                if(_username.equals(exApplication.Username) && !json.getBoolean("chk")) {
                    _actionBox.setVisibility(View.GONE);
                    _txtDesc.setText("");
                    return;
                }

                _actionBox.setVisibility(View.VISIBLE);
                // A missing lCo, cCo, fDe or fID key throws and leaves the remaining fields as
                // they were for the previous photo.
                _txtLike.setText(json.getString("lCo"));
                _txtCmt.setText(json.getString("cCo"));
                String desc = json.getString("fDe");
                if(TextUtils.isEmpty(desc)) {
                    _txtDesc.setVisibility(View.GONE);
                }
                else {
                    _txtDesc.setVisibility(View.VISIBLE);
                    _txtDesc.setText(desc);
                }

                // The like icon follows galleryController's record. Without that controller, the
                // icon keeps whatever it showed for the previous photo, and the like toggle then
                // reads that state.
                baseController controller = MainActivity.getController(_rootView, "galleryController");
                if(controller != null) {
                    if(((galleryController)controller).isLiked(json.getString("fID"))) {
                        _iconLike.setImageDrawable(DrawableMgr.getDrawable(R.drawable.ic_like_yes));
                    }
                    else {
                        _iconLike.setImageDrawable(DrawableMgr.getDrawable(R.drawable.ic_like_no_white));
                    }
                }
            }
            catch(JSONException e) {
            }
        }
        else {
            _actionBox.setVisibility(View.GONE);
            _txtDesc.setVisibility(View.GONE);
        }
    }
}
