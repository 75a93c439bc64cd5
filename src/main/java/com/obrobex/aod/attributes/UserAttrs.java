/*
 * Abbreviated keys for user profile fields, from name and age through lifestyle and preference
 * attributes, plus keys for the icon and the two galleries.
 */
package com.obrobex.aod.attributes;

/**
 *  The "flag name" of user
 */

public class UserAttrs
{
    public static final String UserName = "Nam";
    public static final String Age = "Age";
    public static final String Gender = "Gdr";
    public static final String State = "Stt";
    public static final String County = "Cty";
    public static final String LikerID = "LID";
    /**
     * Visible and Icon are spelled out in full while most neighbours use three-letter codes, so
     * both styles must be matched exactly when reading or writing.
     */
    public static final String Visible = "Visible";
    public static final String Appearance = "App";
    public static final String Eth = "Eth";
    public static final String Smoke = "Smk";
    public static final String Drink = "Drk";
    public static final String Drug = "Drg";
    public static final String Religion = "Rlg";
    public static final String Education = "Edu";
    public static final String Work = "Wrk";
    public static final String Income = "Icm";
    public static final String Sexuality = "Sex";
    public static final String Personality = "Per";
    /**
     * Lk4 mixes letters and a digit; keep its exact spelling when sending or parsing.
     */
    public static final String Lookfor = "Lk4";
    public static final String Interest = "Ist";
    public static final String Other = "Oth";
    public static final String Status = "Sts";
    public static final String Liked = "Lkd";
    public static final String Icon = "Icon";

    /**
     * Public_Gallery and Private_Gallery use underscores and mixed case, unlike every other key in
     * this class.
     */
    public static final String Public_Gallery = "Public_Gallery";
    public static final String Private_Gallery = "Private_Gallery";
}
