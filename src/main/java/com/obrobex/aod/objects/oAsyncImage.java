/*
 * Bundles an ImageView with the path and name of the server image meant for it. getFullUrl builds
 * the same root + path + name + ".webp" URL that ImageLoader uses.
 */
package com.obrobex.aod.objects;

import android.widget.ImageView;

import com.obrobex.aod.exApplication;

public class oAsyncImage
{
    public ImageView Image_View;
    public String Image_Path;
    public String Image_Name;

    public oAsyncImage(ImageView imageView, String imagePath, String imageName)
    {
        Image_View = imageView;
        Image_Path = imagePath;
        Image_Name = imageName;
    }


    public String getFullUrl()
    {
        return exApplication.Server_Url_Root + Image_Path + Image_Name + ".webp";
    }
}
