/*
 * Wraps one image thumbnail. Its first child is the ImageView and, for JSON-backed thumbnails, its
 * second child is an overlay toggled by the "chk" flag. Both start overloads queue the image with
 * ImageLoader from a path and file name; the JSON overload also keeps the record so the name
 * ("fNa"), creator ("fCr") and id ("fID") can be read back. Selection is stored only as the
 * background drawable: setBackground(boolean) swaps it, and isSelected compares it by reference
 * with the selected drawable.
 */
package com.obrobex.aod.templates;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obrobex.aod.Managers.DrawableMgr;
import com.obrobex.aod.R;
import com.obrobex.aod.networks.ImageLoader;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class tThumbnail extends RelativeLayout {


    private JSONObject _data;
    private ImageView _img;
    private String _imagePath;
    private String _photoname;

    public tThumbnail(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void start(String imagePath, String photoname){
        _imagePath = imagePath;
        _img = (ImageView) this.getChildAt(0);
        _photoname = photoname;
        ImageLoader.addTask(_img, imagePath, photoname);
    }

    public void start(JSONObject data, String imagePath) {
        _imagePath = imagePath;
        _data = data;

        try {
            _img = (ImageView) this.getChildAt(0);
            _photoname = _data.getString("fNa");
            ImageLoader.addTask(_img, imagePath, _photoname);

            if (data.has("chk")) {
                if (_data.getBoolean("chk")) {
                    // A true chk hides the second child and a false one shows it. Without the key,
                    // its visibility is left as it was.
                    this.getChildAt(1).setVisibility(GONE);
                } else {
                    this.getChildAt(1).setVisibility(VISIBLE);
                }
            }
        } catch (JSONException e) {
            // If fNa is missing or chk is not a boolean, the whole thumbnail is hidden instead of
            // showing a blank tile.
            this.setVisibility(GONE);
        }
    }

    /**
     * Prefers the stored name, then fNa from the JSON record, and otherwise returns an empty
     * string. After the string overload of start, the JSON record is never consulted.
     */
    public String getImageName() {

        if (TextUtils.isEmpty(_photoname)) {
            if (_data != null) try {
                return _data.getString("fNa");
            } catch (JSONException e) {

            }
        } else {
            return _photoname;
        }

        return "";
    }

    public String getUserName() {
        String result = "";
        try{
            result = _data.getString("fCr");
        }catch(JSONException jErr){

        }
        return result;
    }

    public void setBackground(boolean isSelected) {
        if (isSelected) {
            this.setBackground(DrawableMgr.getDrawable(R.drawable.bg_thumbnail_selected));
        } else {
            this.setBackground(DrawableMgr.getDrawable(R.drawable.bg_thumbnail_default));
        }
    }

    @Override
    public boolean isSelected() {
        // Overrides View.isSelected, so the view's own selected state is ignored. It is true only
        // when the background is the same object DrawableMgr returns for the selected drawable.
        return Objects.equals(this.getBackground(), DrawableMgr.getDrawable(R.drawable.bg_thumbnail_selected));
    }

    public JSONObject getData() {
        return _data;
    }

    public String getImageID() {
        try {
            return _data.getString("fID");
        } catch (JSONException e) {
            return "";
        }
    }

    public void setImageDrawable(Drawable drawable){
        // The ImageView is looked up lazily, so a drawable can be set before either start has run.
        if(_img==null){
            _img = (ImageView) this.getChildAt(0);
        }
        _img.setImageDrawable(drawable);
    }

    public void setImageDrawable(int id) {
        if(_img==null){
            _img = (ImageView) this.getChildAt(0);
        }
        final Drawable drawable = getContext().getDrawable(id);
        // If no drawable comes back for the id, the current image is left as it is.
        if (drawable != null) {
            _img.setImageDrawable(drawable);
        }
    }

    public Drawable getImageDrawable() {
        if (_img != null) return _img.getDrawable();
        return null;
    }

    public String getPath() {
        return _imagePath;
    }

    /**
     * Lets a caller gather names from many thumbnails; unselected ones give an empty string.
     */
    public String getNameIfSelected() {
        return (isSelected()) ? getImageName() : "";
    }

}
