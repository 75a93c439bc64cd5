// Stand-in for the Firebase Realtime Database: one in-memory tree in the app's process, events on the main thread.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseDatabase
{
    static final Gson Json = new Gson();
    private static FirebaseDatabase _instance;

    /**
     * Maps of String to Map or leaf value. A write copies the maps on its path, so a snapshot never changes.
     */
    private Object _root;
    private final List<Listening> _listenings = new ArrayList<>();

    private static class Listening
    {
        Query query;
        ChildEventListener listener;
        List<DataSnapshot> window = new ArrayList<>();
        volatile boolean removed;
    }

    private FirebaseDatabase()
    {}

    /**
     * No FirebaseApp has to be initialized first; the Firebase call throws IllegalStateException
     * when the default app is missing.
     */
    public static synchronized FirebaseDatabase getInstance()
    {
        if(_instance == null)
            _instance = new FirebaseDatabase();
        return _instance;
    }

    public DatabaseReference getReference()
    {
        return new DatabaseReference(this, new String[0]);
    }

    synchronized void listen(Query query, ChildEventListener listener)
    {
        Listening l = new Listening();
        l.query = query;
        l.listener = listener;
        _listenings.add(l);
        post(l, query.window(_root));
    }

    /**
     * Events already posted to a removed listener are dropped, as Firebase raises none after removal.
     */
    synchronized void unlisten(Query query, ChildEventListener listener)
    {
        for(Iterator<Listening> it = _listenings.iterator(); it.hasNext(); )
        {
            Listening l = it.next();
            if(l.listener == listener && l.query.sameAs(query))
            {
                l.removed = true;
                it.remove();
            }
        }
    }

    synchronized void write(String[] path, Object value)
    {
        // Gson serializes every non-transient field under its Java name, while Firebase maps
        // public fields and getters, so a class with private fields or getter-only values can be
        // stored differently here.
        _root = with(_root, path, 0, toPlain(Json.toJsonTree(value)));
        for(Listening l : _listenings)
            post(l, l.query.window(_root));
    }

    /**
     * Posts to the main thread the events that turn the listener's last window into the new one.
     */
    private void post(final Listening l, final List<DataSnapshot> now)
    {
        final List<DataSnapshot> was = l.window;
        l.window = now;
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                if(l.removed)
                    return;
                for(DataSnapshot old : was)
                    if(find(now, old.getKey()) == null)
                        l.listener.onChildRemoved(old);
                // Firebase also raises onChildMoved when a child's place in the order changes;
                // this stub never calls onChildMoved or onCancelled.
                String previous = null;
                for(DataSnapshot s : now)
                {
                    DataSnapshot old = find(was, s.getKey());
                    if(old == null)
                        l.listener.onChildAdded(s, previous);
                    else if(!old._value.equals(s._value))
                        l.listener.onChildChanged(s, previous);
                    previous = s.getKey();
                }
            }
        });
    }

    private static DataSnapshot find(List<DataSnapshot> list, String key)
    {
        for(DataSnapshot s : list)
            if(s.getKey().equals(key))
                return s;
        return null;
    }

    static Object get(Object node, String[] path)
    {
        for(String p : path)
            node = node instanceof Map ? ((Map<?, ?>) node).get(p) : null;
        return node;
    }

    @SuppressWarnings("unchecked")
    private static Object with(Object node, String[] path, int i, Object value)
    {
        if(i == path.length)
            return value;
        TreeMap<String, Object> map = node instanceof Map ? new TreeMap<>((Map<String, Object>) node) : new TreeMap<String, Object>();
        Object child = with(map.get(path[i]), path, i + 1, value);
        if(child == null)
            map.remove(path[i]);
        else
            map.put(path[i], child);
        return map.isEmpty() ? null : map;
    }

    /**
     * Gson's tree as maps and leaves; whole numbers become Long, as the database gives them back.
     */
    private static Object toPlain(JsonElement e)
    {
        if(e == null || e.isJsonNull())
            return null;
        if(e.isJsonObject())
        {
            TreeMap<String, Object> map = new TreeMap<>();
            for(Map.Entry<String, JsonElement> entry : e.getAsJsonObject().entrySet())
            {
                Object v = toPlain(entry.getValue());
                if(v != null)
                    map.put(entry.getKey(), v);
            }
            return map.isEmpty() ? null : map;
        }
        JsonPrimitive p = e.getAsJsonPrimitive();
        if(p.isBoolean())
            return p.getAsBoolean();
        if(p.isString())
            return p.getAsString();
        double d = p.getAsDouble();
        return d == Math.rint(d) ? (Object) p.getAsLong() : (Object) d;
    }
}
