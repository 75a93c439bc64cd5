// Stand-in for the Firebase Realtime Database DataSnapshot: a key and a value of the in-memory tree.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot
{
    private final String _key;
    final Object _value;

    DataSnapshot(String key, Object value)
    {
        _key = key;
        _value = value;
    }

    public String getKey() { return _key; }

    public Object getValue() { return _value; }

    public <T> T getValue(Class<T> valueType)
    {
        return FirebaseDatabase.Json.fromJson(FirebaseDatabase.Json.toJsonTree(_value), valueType);
    }

    public Iterable<DataSnapshot> getChildren()
    {
        List<DataSnapshot> children = new ArrayList<>();
        // Children follow the map's order; Firebase orders them by query, by key by default.
        if(_value instanceof Map)
            for(Map.Entry<?, ?> e : ((Map<?, ?>) _value).entrySet())
                children.add(new DataSnapshot((String) e.getKey(), e.getValue()));
        return children;
    }
}
