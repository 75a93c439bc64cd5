/*
 * Relative folder prefixes for icon, public and private images, each ending in a slash so a file
 * name can be appended directly.
 */
package com.obrobex.aod.attributes;

public class ImagePaths
{
    public static final String Image_Icon = "images/icons/";
    public static final String Image_Public = "images/public/";
    public static final String Image_Private = "images/private/";
}
