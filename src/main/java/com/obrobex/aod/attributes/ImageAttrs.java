/*
 * Defines the abbreviated keys under which a photo's creator, description, comments, ID, checked
 * state, name and like count are stored. The class cannot be instantiated.
 */
package com.obrobex.aod.attributes;

/**
 *  The "flag name" of photo
 */
public class ImageAttrs
{
    public static final String Image_Creator = "fCr";
    public static final String Image_Description = "fDe";
    public static final String Image_Cmts = "cCo";
    public static final String Image_ID = "fID";
    public static final String Image_Checked = "chk";
    public static final String Image_Name = "fNa";
    public static final String Image_Likes = "lCo";

    private ImageAttrs (){}
}
