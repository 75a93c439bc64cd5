/*
 * Plain triple of strings; the class gives its three slots no meaning of their own.
 */
package com.obrobex.aod.objects;

public class oTripleStrs
{
    public String _1stStr;
    public String _2ndStr;
    public String _3rdStr;

    public oTripleStrs(String _1stStr, String _2ndStr, String _3rdStr)
    {
        this._1stStr = _1stStr;
        this._2ndStr = _2ndStr;
        this._3rdStr = _3rdStr;
    }
}
