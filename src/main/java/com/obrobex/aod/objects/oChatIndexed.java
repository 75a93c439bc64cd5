/*
 * Read-only chat message that also carries a string index. Unlike oChat it has no Gson
 * annotations, and its key constants are plain strings not bound to any field here.
 */
package com.obrobex.aod.objects;

public class oChatIndexed
{
    public static final String Time = "t";
    private long t;
    public static final String Username = "u";
    private String u;
    public static final String Message = "m";
    private String m;
    public static final String Index = "i";
    private String i;

    public oChatIndexed(String index, String username, String message, long time)
    {
        u = username;
        m = message;
        t = time;
        i = index;
    }


    public String getM() { return m; }
    public long getT() { return t; }
    public String getU() { return u; }
    public String getI() { return i; }
}
