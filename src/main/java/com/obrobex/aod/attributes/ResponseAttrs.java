/*
 * Lists the plain-text status strings that the server returns and that the controllers switch on.
 * Each constant equals its own name, except the two action results, which are "true" and "false".
 */
package com.obrobex.aod.attributes;

public class ResponseAttrs
{
    /**
     * homeController treats "true" as success alongside Login_Success. loginController does the
     * same but does not save preferences in that case.
     */
    public static final String Action_Response_True = "true";
    public static final String Action_Response_False = "false";

    /**
     * In loginController, only Parameter_Invalid_Or_Empty, Login_On_Hold, Login_User_Not_Exist and
     * Login_Invalid_Password_Username get their own message. Any other value just stops the button
     * in its error state.
     */
    public static final String Login_Success = "Login_Success";
    public static final String Login_Invalid_Password_Username = "Login_Invalid_Password_Username";
    public static final String Login_hint_password_Username = "Login_hint_password_Username";
    public static final String Login_User_Not_Exist = "Login_User_Not_Exist";
    public static final String Login_On_Hold = "Login_On_Hold";

    public static final String Username_Not_Match = "Username_Not_Match";
    public static final String Signup_User_Exist = "Signup_User_Exist";
    public static final String Android_Error_IO = "Android_Error_IO";


    public static final String Password_Unmatch = "Password_Unmatch";

    public static final String Email_Not_Match = "Email_Not_Match";


    public static final String Parameter_Invalid_Or_Empty = "Parameter_Invalid_Or_Empty";
    public static final String Signup_User_Not_Exist = "Signup_User_Not_Exist";

    public static final String User_Not_Existing = "User_Not_Existing";
    public static final String User_Account_Deleted = "User_Account_Deleted";
    public static final String Account_Not_Verified = "Account_Not_Verified";
    public static final String Time_Out = "Time_Out";
    public static final String Async_Internet_Response_Not_OK = "Async_Internet_Response_Not_OK";
}
