/*
 * Same fields as oLiker without the numeric id. The constructor again takes sexuality before
 * status, so argument order differs from field order.
 */
package com.obrobex.aod.objects;

public class oSimpProfile
{
    public String mUsername;
    public String mAge;
    public String mGender;
    public String mStatus;
    public String mSexuality;
    public String mCounty;

    public boolean mIcon;

    public oSimpProfile(String username, boolean icon, String age, String gender, String sexuality, String status, String county)
    {
        mUsername = username;
        mIcon = icon;
        mAge = age;
        mGender = gender;
        mStatus = status;
        mSexuality = sexuality;
        mCounty = county;
    }
}
