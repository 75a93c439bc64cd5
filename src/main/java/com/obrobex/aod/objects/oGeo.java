/*
 * Holds a state name and a county name as plain strings.
 */
package com.obrobex.aod.objects;

public class oGeo
{
    public String State;
    public String County;

    public oGeo(String state, String county)
    {
        State = state;
        County = county;
    }
}
