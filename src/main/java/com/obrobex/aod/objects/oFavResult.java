/*
 * Pairs a list of names with a JSONArray, keeping both references exactly as passed.
 */
package com.obrobex.aod.objects;

import java.util.List;

import org.json.JSONArray;

public class oFavResult
{
    public List<String> _names;
    public JSONArray _infos;

    public oFavResult(List<String> names, JSONArray infos)
    {
        _names = names;
        _infos = infos;
    }
}
