/*
 * Tab labels. insideController uses Gallery, Message, Search, Chat and Profile as titles for its
 * oController entries.
 */
package com.obrobex.aod.attributes;

public class TabAttrs
{
    public static final String Gallery = "Gallery";
    public static final String Fav = "Favs";
    public static final String Message = "Message";
    public static final String Search = "Search";
    public static final String Chat = "Chat";
    public static final String Profile = "Me";
}
