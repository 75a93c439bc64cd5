/*
 * Keys for message fields: the user, icon and gender of each participant, the short sender and
 * receiver keys, and a photo link. The class holds constants only.
 */
package com.obrobex.aod.attributes;

public class MsgAttrs
{
    public static final String MsgCreate = "Create";
    public static final String MsgViewed = "Viewed";
    public static final String MsgUser = "User";
    public static final String MsgGender = "Gender";
    public static final String MsgIcon = "Icon";
    /**
     * The Counter keys form a second set that runs parallel to User, Icon and Gender.
     */
    public static final String MsgCounterIcon = "CounterIcon";
    public static final String MsgCounterGender = "CounterGender";
    public static final String MsgCounterUser = "CounterUser";
    public static final String MsgID = "ID";
    public static final String MsgContent = "Content";

    /**
     * These two keys use three-letter spellings, unlike the full-word keys above, and must be
     * matched exactly.
     */
    public static final String MsgSender = "Sen";
    public static final String MsgReceiver = "Rec";

    public static final String Photo = "Photo"; //photo link of a post

    private MsgAttrs(){}
}
