/*
 * Gathers string constants for section labels, the sub-tab labels inside Message, Favorite and
 * Search, and short controller identifiers. The private constructor keeps the class from being
 * instantiated.
 */
package com.obrobex.aod.attributes;

public class ControllerAttrs
{
    public static final String Message = "Message";
    public static final String Favorite = "Fav";
    public static final String Search = "Search";
    public static final String Chat = "Chat";
    public static final String Me = "Me";
    public static final String Gallery = "Gallery";

    public static final String Message_Inbox = "Inbox";
    public static final String Message_Sent = "Sent";

    /**
     * These sub-tab labels contain spaces, so they read as display text rather than compact keys.
     */
    public static final String Favorite_Liked = "Who I liked";
    public static final String Favorite_Liker = "Who Liked me";

    public static final String Search_user = "User";
    public static final String Search_advanced = "Advanced";

    /**
     * These are bare lowercase identifiers, not the fully qualified names that insideController
     * passes to Class.forName.
     */
    public static final String Class_Inside = "insideController";
    public static final String Class_Me = "meController";
    public static final String Class_Gallery = "galleryController";

    public static final String Class_Inbox = "inboxController";
    public static final String Class_Sent = "sentController";

    public static final String Class_fav_liked = "favLikedController";
    public static final String Class_fav_liker = "favLikerController";

    private ControllerAttrs(){}
}
