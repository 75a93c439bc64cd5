/*
 * Checks sign-up input: username and password shape, a loose e-mail test, and banned words or
 * usernames found by substring search. Each Validate method returns true when the input passes,
 * while FilterBlackWords instead masks banned words.
 */
package com.obrobex.aod.Managers;

import android.text.TextUtils;

import java.util.Objects;

public class ValidatorMgr {

    private ValidatorMgr() {
    }

    /**
     * Usernames may contain only these characters, so capital letters fail.
     */
    private final static String _validChars="abcdefghijklmnopqrstuvwxyz0123456789_";

    public static String[] _blackWords = {
            "amateur", "amatuer", "anal", "ass", "balls", "bestiality", "bitch", "boob", "blowjob", "booty", "busty", " butt",
            "bondage", "cam4", "cock", "cuckold", "cumshot", "cunt", "creampie", "deepthroat", "dick", "doggie",
            "ejaculation", "erotic",
            "fingering", "fuck", "gangbang", "genital", "granny", "hardcore", "handjob", "hand job", "hentai", "fisting",
            "horny",
            "intercourse",
            "kinky",
            "licking",
            "masturbat", "milf",
            "naked", "nigga", "nipple",
            "orgasm", "oral",
            "pennis", "penis", "porn", "prostit", "pussy", "pusssy", "pussies",
            "sex", "shaved", "slut", "spank", "suck",
            "teen", "tits",
            "xhamster",
            "vagina", "vulva",
            "money", "cash", "dollar", "dolar","escort"
    };

    public static String[] _blackUsernames ={
        "support","webmaster"
    };

    /**
     * Accepts 6 to 18 characters, all from _validChars; e.g. "user_01" passes, while "User01"
     * fails on the capital.
     */
    public static boolean ValidateUser(String _value) {

        if (TextUtils.isEmpty(_value)) {
            return false;
        }

        if (_value.length() < 6 || _value.length() > 18) {
            return false;
        }

        char[] _chars = _value.toCharArray();
        for (char _temp_char : _chars) {
            int _tag = _validChars.indexOf(_temp_char);
            if (_tag < 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Accepts 6 to 20 characters with no space character; other whitespace is not checked.
     */
    public static boolean ValidatePassword(String _password) {

        if (TextUtils.isEmpty(_password)) {
            return false;
        }

        if (_password.length() < 6 || _password.length() > 20) {
            return false;
        }

        if (_password.indexOf(" ") >= 0) {
            return false;
        }
        return true;
    }

    /**
     * The first password must be valid and both must be equal, which makes the second valid as
     * well.
     */
    public static boolean ValidatePasswords(String _password1, String _password2) {

        if (!ValidatePassword(_password1)) {
            return false;
        }
        if (!Objects.equals(_password1, _password2)) {
            return false;
        }
        return true;
    }

    /**
     * Only requires an '@' and a '.' somewhere after the first character, in either order, so
     * "a.b@c" passes.
     */
    public static boolean ValidateEmail(String _email) {

        if (TextUtils.isEmpty(_email)) {
            return false;
        } else {
            int pos_1 = _email.indexOf("@");
            int pos_2 = _email.indexOf(".");
            if (pos_1 < 1 || pos_2 < 1) {
                return false;
            }
        }

        return true;
    }

    /**
     * Case-sensitive substring test that returns false when any listed word appears, and also for
     * empty input. "Money" passes, while "money" fails.
     */
    public static boolean ValidateBlackWords(String input_str) {
        if (!TextUtils.isEmpty(input_str)) {
            for (int i = 0; i < _blackWords.length; i++) {
                int pos = input_str.indexOf(_blackWords[i]);
                if (pos >= 0) {
                    return false;
                }
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * Replaces each word case-insensitively with "***", in list order, treating each word as a
     * regex; empty input gives "".
     */
    public static String FilterBlackWords(String input_str) {
        if (!TextUtils.isEmpty(input_str)) {

            for (int i = 0; i < _blackWords.length; i++) {
                input_str = input_str.replaceAll("(?i)" + _blackWords[i], "***");
            }

        } else {
            return "";
        }
        return input_str;
    }


    /**
     * Lowercases the name first, so "Support1" is rejected because it contains "support". A null
     * name throws.
     */
    public static boolean ValidateBlackUsername(String _username) {
        boolean _res=true;
        _username=_username.toLowerCase();
        for (String _black_username:_blackUsernames){
            if (_username.indexOf(_black_username)>=0){
                _res= false;
                break;
            }
        }
        return _res;
    }
}
