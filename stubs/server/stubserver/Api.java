// Stands in for the app's web server: the apiout/ and apiin/ endpoints over in-memory data.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

class Api
{
    static class Req
    {
        final Map<String, String> params = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();
        String user;
        String newSid;

        String p(String key)
        {
            String v = params.get(key);
            return v == null ? "" : v;
        }

        int i(String key)
        {
            return num(p(key), -1);
        }
    }

    static class Row { int id; }
    static class User { String name, psd; boolean icon, notify = true; final Map<String, String> prof = new LinkedHashMap<>(); }
    static class Photo extends Row { String name, owner, desc; boolean pvt; }
    static class Link extends Row { String from, to; }
    static class Comment extends Row { int fid; String user, desc; Date date; }
    static class Msg extends Row { String from, to, content, photo; Date date; boolean viewed, delFrom, delTo; }
    static class Note { String from, about, content; }

    private static final String[] PROFILE = {"Age", "Gdr", "Sex", "Sts", "Stt", "Cty", "Smk", "Drk", "Drg", "Eth", "Rlg", "Icm", "App", "Per", "Edu", "Wrk", "Ist", "Lk4", "Oth"};
    private static final String[] SIMPLE = {"Age", "Gdr", "Sex", "Sts", "Cty"};
    private static final String[][] SIGNUP = {{"age", "Age"}, {"gender", "Gdr"}, {"sex", "Sex"}, {"sts", "Sts"}, {"stt", "Stt"}, {"city", "Cty"},
            {"smk", "Smk"}, {"drk", "Drk"}, {"drg", "Drg"}, {"eth", "Eth"}, {"rlg", "Rlg"}, {"icm", "Icm"}, {"app", "App"}, {"psn", "Per"},
            {"edu", "Edu"}, {"work", "Wrk"}, {"intr", "Ist"}, {"look", "Lk4"}, {"other", "Oth"}};
    // path -> param, profile key [, param, profile key]
    private static final Map<String, String[]> UPDATES = new HashMap<>();

    static
    {
        String[][] u = {{"ab", "age", "Age"}, {"ac", "status", "Sts"}, {"ad", "gender", "Gdr"}, {"ae", "sex", "Sex"}, {"af", "drink", "Drk"},
                {"ag", "smoke", "Smk"}, {"ah", "drug", "Drg"}, {"dm", "eth", "Eth"}, {"dn", "rlg", "Rlg"}, {"dp", "icm", "Icm"},
                {"ai", "state", "Stt", "city", "Cty"}, {"aj", "appearance", "App"}, {"an", "personality", "Per"}, {"ak", "education", "Edu"},
                {"al", "work", "Wrk"}, {"ao", "look4", "Lk4"}, {"ap", "other", "Oth"}, {"am", "interest", "Ist"}};
        for (String[] r : u)
            UPDATES.put(r[0], Arrays.copyOfRange(r, 1, r.length));
    }

    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, String> sessions = new HashMap<>();
    // "icons/<user>", "public/<fNa>", "private/<fNa>"
    final Map<String, byte[]> images = new HashMap<>();
    final List<Photo> photos = new ArrayList<>();
    final List<Link> photoLikes = new ArrayList<>(), userLikes = new ArrayList<>();
    final List<Comment> comments = new ArrayList<>();
    final List<Msg> msgs = new ArrayList<>();
    final List<Note> reports = new ArrayList<>(), contacts = new ArrayList<>();
    private int _seq;

    Object call(String path, Req r)
    {
        switch (path)
        {
            case "apiout/ac":
                return users.containsKey(r.p("name")) ? "Signup_User_Exist" : "Signup_User_Not_Exist";
            case "apiout/ab":
                return signup(r);
            case "apiout/aa":
                return login(r);
        }
        if (!path.startsWith("apiin/"))
            return null;
        User me = r.user == null ? null : users.get(r.user);
        if (me == null)
            return "User_Not_Existing";
        String op = path.substring(6);
        String[] upd = UPDATES.get(op);
        if (upd != null)
        {
            for (int i = 0; i < upd.length; i += 2)
                if (r.params.containsKey(upd[i]))
                    me.prof.put(upd[i + 1], r.p(upd[i]));
            return "true";
        }
        String n = me.name;
        char mode = "ay be br bz cc ci ck cm".contains(op) ? '<' : "cd ch cj cn".contains(op) ? '>' : ' ';
        int cur = r.i(op.equals("be") || op.equals("br") ? "lid" : "id");
        int fid = r.i("fid");
        String other = r.p("name");
        switch (op)
        {
            //region profile
            case "aa":
                return full(me);
            case "dt":
            {
                User u = users.get(r.p("_user"));
                if (u == null)
                    return "User_Not_Existing";
                JsonObject o = full(u);
                o.addProperty("Lkd", find(userLikes, n, u.name) == null ? 0 : 1);
                return o;
            }
            case "dj":
            {
                JsonArray a = new JsonArray();
                for (String name : r.p("names").split("\\*"))
                    if (users.containsKey(name))
                        a.add(simple(users.get(name)));
                return a;
            }
            case "da":
            {
                if (!me.psd.equals(r.p("psd1")))
                    return "Password_Unmatch";
                String psd = r.p("psd2");
                if (psd.length() < 6 || psd.length() > 20 || psd.contains(" "))
                    return "false";
                me.psd = psd;
                return "true";
            }
            case "db":
                deleteUser(n);
                return "true";
            case "cx":
                me.notify = !me.notify;
                return "true";
            //endregion
            //region photos
            case "de":
            {
                byte[] data = r.files.get("avatar");
                if (data == null || data.length == 0)
                    return "false";
                images.put("icons/" + n, data);
                me.icon = true;
                return "true";
            }
            case "dc":
            case "dd":
            {
                byte[] data = r.files.get("avatar");
                if (data == null || data.length == 0)
                    return "false";
                Photo p = new Photo();
                p.id = ++_seq;
                p.name = "p" + p.id + "_" + UUID.randomUUID().toString().replace("-", "").substring(0, 10);
                p.owner = n;
                p.pvt = op.equals("dd");
                p.desc = p.pvt ? "" : r.p("description");
                photos.add(p);
                images.put(folder(p) + p.name, data);
                return photo(p);
            }
            case "ar":
                return photoList(n, false);
            case "at":
                return photoList(n, true);
            case "co":
                return photoList(other, false);
            case "cr":
            {
                int count = 0;
                for (Photo p : photos)
                    if (p.pvt && p.owner.equals(other))
                        count++;
                return String.valueOf(count);
            }
            case "cq2":
            {
                Photo p = photo(r.i("id"));
                if (p == null || !p.owner.equals(n))
                    return "false";
                deletePhoto(p);
                return "true";
            }
            //endregion
            //region gallery, likes, comments
            case "aw":
            case "ay":
            {
                JsonArray a = new JsonArray();
                for (Photo p : page(photos, p -> !p.pvt, mode, cur, 10))
                    a.add(photo(p));
                return a;
            }
            case "ba":
            {
                JsonArray a = new JsonArray();
                for (Link l : photoLikes)
                    if (l.from.equals(n))
                        a.add(Integer.parseInt(l.to));
                return a;
            }
            case "bb":
            case "bu":
            {
                boolean isPhoto = op.equals("bb");
                String to = isPhoto ? String.valueOf(r.i("id")) : other;
                if ((isPhoto ? photo(r.i("id")) != null : users.containsKey(to)) && find(isPhoto ? photoLikes : userLikes, n, to) == null)
                {
                    Link l = new Link();
                    l.id = ++_seq;
                    l.from = n;
                    l.to = to;
                    (isPhoto ? photoLikes : userLikes).add(l);
                }
                return "true";
            }
            case "bc":
                photoLikes.remove(find(photoLikes, n, String.valueOf(r.i("id"))));
                return "true";
            case "bv":
                userLikes.remove(find(userLikes, n, other));
                return "true";
            case "bd":
            case "be":
                return likers(page(photoLikes, l -> l.to.equals(String.valueOf(fid)), mode, cur, 10), true);
            case "by":
            case "bz":
                return likers(page(userLikes, l -> l.from.equals(n), mode, cur, 20), false);
            case "cb":
            case "cc":
            case "cd":
                return likers(page(userLikes, l -> l.to.equals(n), mode, cur, 20), true);
            case "bq":
            case "br":
            {
                JsonArray a = new JsonArray();
                for (Comment c : page(comments, c -> c.fid == fid, mode, cur, 10))
                    a.add(comment(c));
                return a;
            }
            case "bp":
            {
                Photo p = photo(r.i("id"));
                String desc = r.p("desc").trim();
                if (p == null || desc.isEmpty())
                    return "false";
                Comment c = new Comment();
                c.id = ++_seq;
                c.fid = p.id;
                c.user = n;
                c.desc = desc;
                c.date = new Date();
                comments.add(c);
                return comment(c);
            }
            //endregion
            //region messages
            case "bk":
            {
                String text = r.p("msg").trim();
                if (!users.containsKey(r.p("receiver")) || text.isEmpty())
                    return "false";
                Msg m = new Msg();
                m.id = ++_seq;
                m.from = n;
                m.to = r.p("receiver");
                m.content = text;
                m.photo = r.p("photo");
                m.date = new Date();
                msgs.add(m);
                JsonArray a = new JsonArray();
                a.add(msg(m, "Sen", m.from));
                return a;
            }
            case "cf":
            case "ci":
            case "ch":
            {
                JsonArray a = new JsonArray();
                for (Msg m : page(msgs, m -> m.to.equals(n) && !m.delTo, mode, cur, 20))
                    a.add(msg(m, "User", m.from));
                return a;
            }
            case "cg":
            case "ck":
            case "cj":
            {
                JsonArray a = new JsonArray();
                for (Msg m : page(msgs, m -> m.from.equals(n) && !m.delFrom, mode, cur, 20))
                    a.add(msg(m, "User", m.to));
                return a;
            }
            case "cl":
            case "cm":
            case "cn":
            {
                JsonArray a = new JsonArray();
                for (Msg m : page(msgs, m -> (m.from.equals(n) && m.to.equals(other) && !m.delFrom)
                        || (m.from.equals(other) && m.to.equals(n) && !m.delTo), mode, cur, 20))
                    a.add(msg(m, "Sen", m.from));
                return a;
            }
            case "ct":
            case "cu":
                for (Msg m : msgs)
                    if (m.id == r.i("id"))
                    {
                        if (op.equals("ct") && m.to.equals(n))
                            m.viewed = true;
                        if (op.equals("cu"))
                        {
                            m.delFrom |= m.from.equals(n);
                            m.delTo |= m.to.equals(n);
                        }
                    }
                return "true";
            //endregion
            //region search, reports
            case "bi":
            {
                String name = r.p("username").trim().toLowerCase();
                JsonArray a = new JsonArray();
                for (User u : users.values())
                    if (!name.isEmpty() && (r.p("type").equals("1") ? u.name.equals(name) : u.name.contains(name)))
                        a.add(simple(u));
                return a;
            }
            case "bj":
                return search(r);
            case "bs":
            case "bt":
            {
                boolean report = op.equals("bs");
                String content = r.p("content").trim();
                if (content.isEmpty() || report && !users.containsKey(r.p("reported")))
                    return "false";
                Note note = new Note();
                note.from = n;
                note.about = r.p("reported");
                note.content = content;
                (report ? reports : contacts).add(note);
                return "true";
            }
            //endregion
        }
        return null;
    }

    //region accounts
    private Object signup(Req r)
    {
        String name = r.p("name");
        if (name.isEmpty() || r.p("psd").isEmpty())
            return "Parameter_Invalid_Or_Empty";
        if (users.containsKey(name))
            return "Signup_User_Exist";
        User u = new User();
        u.name = name;
        u.psd = r.p("psd");
        for (String k : PROFILE)
            u.prof.put(k, "");
        for (String[] kv : SIGNUP)
            u.prof.put(kv[1], r.p(kv[0]));
        users.put(name, u);
        r.newSid = open(name);
        return "true";
    }

    private Object login(Req r)
    {
        String name = r.p("name");
        if (name.isEmpty() || r.p("psd").isEmpty())
            return "Parameter_Invalid_Or_Empty";
        User u = users.get(name);
        if (u == null)
            return "Login_User_Not_Exist";
        if (!u.psd.equals(r.p("psd")))
            return "Login_Invalid_Password_Username";
        r.newSid = open(name);
        return "Login_Success";
    }

    private String open(String name)
    {
        String sid = UUID.randomUUID().toString().replace("-", "");
        sessions.put(sid, name);
        return sid;
    }

    private void deleteUser(String n)
    {
        users.remove(n);
        sessions.values().removeIf(n::equals);
        images.remove("icons/" + n);
        for (Photo p : new ArrayList<>(photos))
            if (p.owner.equals(n))
                deletePhoto(p);
        photoLikes.removeIf(l -> l.from.equals(n));
        userLikes.removeIf(l -> l.from.equals(n) || l.to.equals(n));
        comments.removeIf(c -> c.user.equals(n));
        msgs.removeIf(m -> m.from.equals(n) || m.to.equals(n));
    }
    //endregion

    //region photos
    private Photo photo(int id)
    {
        for (Photo p : photos)
            if (p.id == id)
                return p;
        return null;
    }

    private static String folder(Photo p)
    {
        return p.pvt ? "private/" : "public/";
    }

    private void deletePhoto(Photo p)
    {
        photos.remove(p);
        images.remove(folder(p) + p.name);
        photoLikes.removeIf(l -> l.to.equals(String.valueOf(p.id)));
        comments.removeIf(c -> c.fid == p.id);
    }

    private JsonArray photoList(String owner, boolean pvt)
    {
        JsonArray a = new JsonArray();
        for (Photo p : photos)
            if (p.owner.equals(owner) && p.pvt == pvt)
                a.add(photo(p));
        return a;
    }
    //endregion

    //region search
    private JsonArray search(Req r)
    {
        int from = num(r.p("from"), 0), to = num(r.p("to"), Integer.MAX_VALUE);
        String[][] choices = {{"status", "Sts"}, {"gender", "Gdr"}, {"sex", "Sex"}, {"state", "Stt"}, {"city", "Cty"}};
        JsonArray a = new JsonArray();
        next:
        for (User u : users.values())
        {
            int age = num(u.prof.get("Age"), -1);
            if (age < from || age > to)
                continue;
            for (String[] c : choices)
            {
                String want = r.p(c[0]);
                if (!want.isEmpty() && !want.equals("-1") && !want.equals(u.prof.get(c[1])))
                    continue next;
            }
            if (r.p("photo").equals("true") && !u.icon && photoList(u.name, false).size() == 0)
                continue;
            a.add(simple(u));
        }
        return a;
    }
    //endregion

    //region paging and JSON
    /**
     * Newest first. mode ' ' gives the first page, '<' the rows older than cursor, '>' the rows
     * just newer than cursor.
     */
    private static <T extends Row> List<T> page(List<T> all, Predicate<T> keep, char mode, int cursor, int size)
    {
        List<T> out = new ArrayList<>();
        if (mode == '>')
        {
            for (T t : all)
                if (out.size() < size && t.id > cursor && keep.test(t))
                    out.add(t);
            Collections.reverse(out);
            return out;
        }
        for (int i = all.size() - 1; i >= 0 && out.size() < size; i--)
        {
            T t = all.get(i);
            if ((mode != '<' || t.id < cursor) && keep.test(t))
                out.add(t);
        }
        return out;
    }

    private static Link find(List<Link> links, String from, String to)
    {
        for (Link l : links)
            if (l.from.equals(from) && l.to.equals(to))
                return l;
        return null;
    }

    private static int num(String s, int def)
    {
        try
        {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e)
        {
            return def;
        }
    }

    private static String date(Date d)
    {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(d);
    }

    private JsonObject simple(User u)
    {
        JsonObject o = new JsonObject();
        o.addProperty("Nam", u.name);
        o.addProperty("Icon", u.icon);
        for (String k : SIMPLE)
            o.addProperty(k, u.prof.get(k));
        return o;
    }

    private JsonObject full(User u)
    {
        JsonObject o = new JsonObject();
        o.addProperty("Nam", u.name);
        o.addProperty("Icon", u.icon);
        for (String k : PROFILE)
            o.addProperty(k, u.prof.get(k));
        return o;
    }

    private JsonArray likers(List<Link> links, boolean byFrom)
    {
        JsonArray a = new JsonArray();
        for (Link l : links)
        {
            User u = users.get(byFrom ? l.from : l.to);
            if (u == null)
                continue;
            JsonObject o = simple(u);
            o.addProperty("LID", l.id);
            a.add(o);
        }
        return a;
    }

    private JsonElement photo(Photo p)
    {
        int likes = 0, cmts = 0;
        for (Link l : photoLikes)
            if (l.to.equals(String.valueOf(p.id)))
                likes++;
        for (Comment c : comments)
            if (c.fid == p.id)
                cmts++;
        JsonObject o = new JsonObject();
        o.addProperty("fID", p.id);
        o.addProperty("fNa", p.name);
        o.addProperty("fDe", p.desc);
        o.addProperty("fCr", p.owner);
        o.addProperty("lCo", likes);
        o.addProperty("cCo", cmts);
        o.addProperty("chk", true);
        return o;
    }

    private JsonObject comment(Comment c)
    {
        JsonObject o = new JsonObject();
        o.addProperty("ID", c.id);
        o.addProperty("User", c.user);
        o.addProperty("CDate", date(c.date));
        o.addProperty("Desc", c.desc);
        return o;
    }

    private JsonObject msg(Msg m, String key, String who)
    {
        JsonObject o = new JsonObject();
        o.addProperty("ID", m.id);
        o.addProperty(key, who);
        o.addProperty("Content", m.content);
        o.addProperty("Photo", m.photo);
        o.addProperty("Create", date(m.date));
        o.addProperty("Viewed", m.viewed);
        return o;
    }
    //endregion
}
