/*
 * Plain pair of strings; the class gives them no fixed meaning.
 */
package com.obrobex.aod.objects;

public class oDoubleStrs
{
    public String _1stStr;
    public String _2ndStr;

    public oDoubleStrs(String _1stStr, String _2ndStr)
    {
        this._1stStr = _1stStr;
        this._2ndStr = _2ndStr;
    }
}
