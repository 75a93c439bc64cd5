/*
 * Holds the string keys used to read and write the fields of a comment record, such as its author
 * and date.
 */
package com.obrobex.aod.attributes;

public class CmtAttrs
{
    public static final String CmtID = "ID";
    public static final String CmtUser = "User"; // commenter's name
    public static final String CmtIcon = "Icon"; // commenter's icon
    public static final String CmtDate = "CDate";
    public static final String CmtDesc = "Desc";
    public static final String CmtGender = "Gender";
}
