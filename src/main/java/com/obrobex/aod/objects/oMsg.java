/*
 * A message with sender, text, a photos string, a creation-date string, a numeric id and a viewed
 * flag. Each value is stored exactly as passed.
 */
package com.obrobex.aod.objects;

public class oMsg
{
    public String mUsername;
    public String mContent;
    public String mPhotos;
    public String mCreate;

    public int mId;

    public boolean mViewed;

    public oMsg(String username, String content, String photos, String createDate, int id, boolean viewed)
    {
        mUsername = username;
        mContent = content;
        mPhotos = photos;
        mCreate = createDate;
        mId = id;
        mViewed = viewed;
    }
}
