/*
 * Data for one gallery photo: id, image name (mName comes from the photo argument), description,
 * owner, and like and comment counts.
 */
package com.obrobex.aod.objects;

public class oGallery
{
    public String mName;
    public String mContent;
    public String mUser;

    public int mID;
    public int mLikers;
    public int mCmts;

    public oGallery(int id, String photo, String desc, String user, int likerCnt, int cmtCnt)
    {
        mID = id;
        mName = photo;
        mContent = desc;
        mUser = user;
        mLikers = likerCnt;
        mCmts = cmtCnt;
    }
}
