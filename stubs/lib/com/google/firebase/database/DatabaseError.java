// Stand-in for the Firebase Realtime Database DatabaseError; the in-memory database never cancels a listener.
package com.google.firebase.database;

public class DatabaseError
{
    private DatabaseError()
    {}
}
