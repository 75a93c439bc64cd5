/*
 * Hands out one lazily created Gson instance shared by every caller.
 */
package com.obrobex.aod.Managers;

import com.google.gson.Gson;

public class GsonMgr {

    public static Gson _gson;

    public static Gson getInstance(){
        if (_gson == null){
            _gson = new Gson();
        }
        return _gson;
    }

    private GsonMgr() {
    }
}
