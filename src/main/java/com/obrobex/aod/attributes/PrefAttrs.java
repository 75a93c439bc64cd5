/*
 * Keys into the default SharedPreferences. homeController and loginController use the auto-login,
 * username and password entries to store and restore credentials.
 */
package com.obrobex.aod.attributes;

public class PrefAttrs
{
    public static final String Pref_Auto_Login = "pref_auto_login";
    public static final String Pref_Username = "pref_username";
    public static final String Pref_Password = "pref_password";
    public static final String Pref_Notification_Sound = "pref_notification_sound";

    private PrefAttrs(){}
}
