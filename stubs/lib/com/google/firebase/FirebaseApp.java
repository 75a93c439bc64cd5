// Stand-in for Firebase's FirebaseApp: the database stand-in is in-process, so there is nothing to set up.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp
{
    private static FirebaseApp _instance;

    private FirebaseApp()
    {}

    /**
     * Context ignored; Firebase reads options from it.
     */
    public static synchronized FirebaseApp initializeApp(Context context)
    {
        if(_instance == null)
            _instance = new FirebaseApp();
        return _instance;
    }
}
