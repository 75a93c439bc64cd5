// Stand-in for the Firebase Realtime Database DatabaseReference: a path into the in-memory tree.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DatabaseReference extends Query
{
    private static final String Key_Chars = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static long _lastTime;
    private static long _keyCount;

    DatabaseReference(FirebaseDatabase db, String[] path)
    {
        super(db, path, null, null, 0);
    }

    public DatabaseReference child(String path)
    {
        List<String> parts = new ArrayList<>(Arrays.asList(_path));
        for(String p : path.split("/"))
            if(!p.isEmpty())
                parts.add(p);
        return new DatabaseReference(_db, parts.toArray(new String[0]));
    }

    /**
     * A child with a new key; keys sort in the order they were made.
     */
    public DatabaseReference push()
    {
        String key;
        synchronized(DatabaseReference.class)
        {
            _lastTime = Math.max(_lastTime, System.currentTimeMillis());
            _keyCount++;
            // The last 12 characters here encode one counter shared by all keys; Firebase's push
            // IDs fill them with random characters.
            key = encode(_lastTime, 8) + encode(_keyCount, 12);
        }
        return child(key);
    }

    public void setValue(Object value)
    {
        _db.write(_path, value);
    }

    private static String encode(long n, int length)
    {
        char[] chars = new char[length];
        for(int i = length - 1; i >= 0; i--)
        {
            chars[i] = Key_Chars.charAt((int) (n % 64));
            n /= 64;
        }
        return new String(chars);
    }
}
