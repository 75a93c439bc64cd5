/*
 * Profile summary of one user with a numeric id, username, a boolean icon flag and descriptive
 * fields kept as strings. Note that the constructor takes sexuality before status, which is the
 * reverse of the field order.
 */
package com.obrobex.aod.objects;

public class oLiker
{
    public String mUsername;
    public String mAge;
    public String mGender;
    public String mStatus;
    public String mSexuality;
    public String mCounty;

    public boolean mIcon;

    public int mID;

    public oLiker(int id, String username, boolean icon, String age, String gender, String sexuality, String status, String county)
    {
        mID = id;
        mUsername = username;
        mIcon = icon;
        mAge = age;
        mGender = gender;
        mStatus = status;
        mSexuality = sexuality;
        mCounty = county;
    }
}
