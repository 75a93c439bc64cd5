// Stand-in for the Firebase Realtime Database Query: orderByChild, endAt and limitToLast over the in-memory tree; listeners are added and removed.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class Query
{
    final FirebaseDatabase _db;
    final String[] _path;
    private final String _orderBy;
    private final Double _endAt;
    private final int _limit;

    Query(FirebaseDatabase db, String[] path, String orderBy, Double endAt, int limit)
    {
        _db = db;
        _path = path;
        _orderBy = orderBy;
        _endAt = endAt;
        _limit = limit;
    }

    /**
     * Firebase throws if an order was already set; this replaces it.
     */
    public Query orderByChild(String path) { return new Query(_db, _path, path, _endAt, _limit); }

    public Query endAt(double value) { return new Query(_db, _path, _orderBy, value, _limit); }

    /**
     * Firebase rejects a limit below one or a limit set twice; here a limit of zero or less means
     * no limit.
     */
    public Query limitToLast(int limit) { return new Query(_db, _path, _orderBy, _endAt, limit); }

    public ChildEventListener addChildEventListener(ChildEventListener listener)
    {
        _db.listen(this, listener);
        return listener;
    }

    public void removeEventListener(ChildEventListener listener)
    {
        _db.unlisten(this, listener);
    }

    /**
     * Whether both ask for the same children, as Firebase matches a listener to remove.
     */
    boolean sameAs(Query q)
    {
        return Arrays.equals(_path, q._path) && Objects.equals(_orderBy, q._orderBy) && Objects.equals(_endAt, q._endAt) && _limit == q._limit;
    }

    /**
     * The children of this query's node that it matches, in its order.
     */
    List<DataSnapshot> window(Object root)
    {
        List<DataSnapshot> children = new ArrayList<>();
        for(DataSnapshot s : new DataSnapshot(null, FirebaseDatabase.get(root, _path)).getChildren())
        {
            if(_endAt == null || compare(orderValue(s), _endAt) <= 0)
                children.add(s);
        }
        Collections.sort(children, new Comparator<DataSnapshot>()
        {
            @Override
            public int compare(DataSnapshot a, DataSnapshot b)
            {
                int c = Query.compare(orderValue(a), orderValue(b));
                // Firebase orders keys that parse as 32-bit integers numerically, ahead of other
                // keys; here keys compare as strings, so "10" sorts before "9".
                return c != 0 ? c : a.getKey().compareTo(b.getKey());
            }
        });
        if(_limit > 0 && children.size() > _limit)
            children = children.subList(children.size() - _limit, children.size());
        return children;
    }

    private Object orderValue(DataSnapshot s)
    {
        if(_orderBy == null || !(s._value instanceof Map))
            return null;
        return ((Map<?, ?>) s._value).get(_orderBy);
    }

    // null sorts first, then booleans, numbers, strings, and objects last
    private static int compare(Object a, Object b)
    {
        int c = Integer.compare(rank(a), rank(b));
        if(c != 0)
            return c;
        if(a instanceof Boolean)
            return Boolean.compare((Boolean) a, (Boolean) b);
        if(a instanceof Number)
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if(a instanceof String)
            return ((String) a).compareTo((String) b);
        return 0;
    }

    private static int rank(Object v)
    {
        if(v == null) return 0;
        if(v instanceof Boolean) return 1;
        if(v instanceof Number) return 2;
        if(v instanceof String) return 3;
        return 4;
    }
}
