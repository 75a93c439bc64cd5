/*
 * Wraps a caller-supplied Bundle and writes into it through chained putString/putInt calls.
 * build() hands back that same Bundle, so every put also lands on the caller's instance.
 */
package com.obrobex.aod.Managers;

import android.os.Bundle;

/**
 * Fills a Bundle with chained puts, for controller args.
 */
public class BundleMgr {
    private Bundle _bundle;

    public BundleMgr(Bundle bundle) {
        _bundle = bundle;
    }

    public BundleMgr putString(String key, String value) {
        _bundle.putString(key, value);
        return this;
    }

    public BundleMgr putInt(String key, int value) {
        _bundle.putInt(key, value);
        return this;
    }

    public Bundle build() {
        return _bundle;
    }
}
