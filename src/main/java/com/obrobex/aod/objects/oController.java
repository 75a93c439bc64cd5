/*
 * Holds a title, a class name and two int icon ids, one for the active state and one for idle.
 */
package com.obrobex.aod.objects;

public class oController
{
    public int Activie_Icon;
    public int Idle_Icon;
    public String Title;
    public String ClassName;

    public oController(String title, int activeIcon, int idleIcon, String className)
    {
        Title = title;
        ClassName = className;
        Activie_Icon = activeIcon;
        Idle_Icon = idleIcon;
    }
}
