/*
 * One comment on a gallery photo. mDate stays a raw string until the row view formats it.
 */
package com.obrobex.aod.objects;

public class oGalleryComment
{
    public String mUser;
    public String mContent;
    public String mDate;
    public int mID;

    public oGalleryComment(int id, String user, String date, String content)
    {
        mID = id;
        mUser = user;
        mDate = date;
        mContent = content;
    }
}
