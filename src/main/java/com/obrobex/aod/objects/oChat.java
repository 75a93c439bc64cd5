/*
 * Holds one chat message: sender name, text and a long timestamp. Gson maps the fields to
 * one-letter JSON keys. Those keys are the public constants, reused in the @SerializedName
 * annotations. The fields can also be filled one by one through the empty constructor and setters.
 */
package com.obrobex.aod.objects;

import com.google.gson.annotations.SerializedName;

public class oChat
{
    public static final String Time = "t";
    @SerializedName(Time)
    public long t;
    public static final String Username = "u";
    @SerializedName(Username)
    public String u;
    public static final String Message = "m";
    @SerializedName(Message)
    public String m;

    public oChat()
    {}

    public oChat(String username, String message, long time)
    {
        u = username;
        m = message;
        t = time;
    }


    public void setU(String username) { this.u = username; }
    public void setM(String message) { this.m = message; }
    public void setT(long time) { this.t = time; }


    public String getM() { return m; }
    public long getT() { return t; }
    public String getU() { return u; }
}
