/*
 * Integer codes that tell icon, public-photo and private-photo crop targets apart.
 */
package com.obrobex.aod.attributes;

public class CropAttrs
{
    public static final int Profile_Icon = 10001;
    public static final int Profile_Public_Photo = 10002;
    public static final int Profile_Private_Photo = 10003;
}
