/*
 * Contract for views that show one user and can load that user's icon.
 */
package com.obrobex.aod.interfaces;

public interface absUser
{
    boolean isIconSet();
    void setIcon();
    String getUsername();
}
