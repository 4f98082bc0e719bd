/*
 * Keeps HTTP cookies in memory and copies them as one Gson JSON list into private
 * SharedPreferences, so they survive a restart. The constructor loads that list and drops entries
 * whose stored expiry has passed. add, remove and the pruning in getCookies each rewrite the whole
 * list through save. Each cookie maps to an absolute expiry in epoch milliseconds, or -1 for a
 * session cookie, and that number is what gets stored. All public methods are synchronized, so get
 * and getURIs see the pruned set.
 */
package com.zl.mb.tools.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 保存在 SharedPreferences 中的 CookieStore，应用重启后会话仍然有效
 */
public class PersistentCookieStore implements CookieStore {
    private static final String COOKIE_PREFS = "CookiePrefsFile";
    private static final String COOKIE_KEY = "cookies";

    private final SharedPreferences cookiePrefs;
    private final Gson gson = new Gson();
    // cookie -> 过期时间(毫秒)，-1 表示会话cookie
    private final Map<HttpCookie, Long> cookies = new LinkedHashMap<HttpCookie, Long>();

    public PersistentCookieStore(Context context) {
        cookiePrefs = context.getSharedPreferences(COOKIE_PREFS, Context.MODE_PRIVATE);
        String json = cookiePrefs.getString(COOKIE_KEY, null);
        if (json == null) {
            return;
        }
        List<SavedCookie> saved = gson.fromJson(json, new TypeToken<List<SavedCookie>>() {
        }.getType());
        long now = System.currentTimeMillis();
        for (SavedCookie s : saved) {
            // A stored expiry of -1 marks a session cookie, which is kept. Any other value at or
            // before now means the cookie lapsed while the app was closed.
            if (s.expiry != -1 && s.expiry <= now) {
                continue;
            }
            HttpCookie cookie = new HttpCookie(s.name, s.value);
            cookie.setDomain(s.domain);
            cookie.setPath(s.path);
            cookie.setVersion(s.version);
            cookie.setSecure(s.secure);
            cookie.setHttpOnly(s.httpOnly);
            // maxAge is rebuilt as the seconds left, so hasExpired counts from this load. An
            // expiry 90,000 ms ahead gives a maxAge of 90.
            cookie.setMaxAge(s.expiry == -1 ? -1 : (s.expiry - now) / 1000);
            cookies.put(cookie, s.expiry);
        }
    }

    @Override
    public synchronized void add(URI uri, HttpCookie cookie) {
        if (cookie.getDomain() == null && uri != null) {
            cookie.setDomain(uri.getHost());
        }
        // HttpCookie equality covers name, domain and path, and a map put on an equal key keeps
        // the old key object. Removing first is what lets the new value replace the old one.
        cookies.remove(cookie);
        // maxAge 为 0 表示删除
        if (cookie.getMaxAge() != 0) {
            long maxAge = cookie.getMaxAge();
            // A maxAge of 3600 stores now plus 3,600,000 ms, and -1 stays -1.
            cookies.put(cookie, maxAge == -1 ? -1L : System.currentTimeMillis() + maxAge * 1000);
        }
        // Saving also runs after a deletion, so the stored list drops the cookie at once.
        save();
    }

    @Override
    public synchronized List<HttpCookie> get(URI uri) {
        List<HttpCookie> result = new ArrayList<HttpCookie>();
        String host = uri.getHost();
        // Going through getCookies prunes expired cookies first. A URI without a host gets an
        // empty list.
        for (HttpCookie cookie : getCookies()) {
            String domain = cookie.getDomain();
            if (host != null && domain != null
                    && (domain.equalsIgnoreCase(host) || HttpCookie.domainMatches(domain, host))) {
                result.add(cookie);
            }
        }
        return result;
    }

    @Override
    public synchronized List<HttpCookie> getCookies() {
        boolean changed = false;
        Iterator<HttpCookie> it = cookies.keySet().iterator();
        while (it.hasNext()) {
            if (it.next().hasExpired()) {
                it.remove();
                changed = true;
            }
        }
        if (changed) {
            save();
        }
        return new ArrayList<HttpCookie>(cookies.keySet());
    }

    @Override
    public synchronized List<URI> getURIs() {
        List<URI> uris = new ArrayList<URI>();
        for (HttpCookie cookie : getCookies()) {
            try {
                // Only domain and path are used, with "/" when the path is null. A URI that fails
                // to build is skipped.
                URI uri = new URI("http", cookie.getDomain(), cookie.getPath() == null ? "/" : cookie.getPath(), null);
                if (!uris.contains(uri)) {
                    uris.add(uri);
                }
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        }
        return uris;
    }

    @Override
    public synchronized boolean remove(URI uri, HttpCookie cookie) {
        boolean removed = cookies.remove(cookie) != null;
        if (removed) {
            save();
        }
        return removed;
    }

    @Override
    public synchronized boolean removeAll() {
        boolean had = !cookies.isEmpty();
        cookies.clear();
        // Clears every key in this preferences file, not only the cookie list.
        cookiePrefs.edit().clear().commit();
        return had;
    }

    private void save() {
        List<SavedCookie> list = new ArrayList<SavedCookie>();
        for (Map.Entry<HttpCookie, Long> entry : cookies.entrySet()) {
            HttpCookie c = entry.getKey();
            SavedCookie s = new SavedCookie();
            s.name = c.getName();
            s.value = c.getValue();
            s.domain = c.getDomain();
            s.path = c.getPath();
            s.version = c.getVersion();
            s.secure = c.getSecure();
            s.httpOnly = c.isHttpOnly();
            s.expiry = entry.getValue();
            list.add(s);
        }
        cookiePrefs.edit().putString(COOKIE_KEY, gson.toJson(list)).commit();
    }

    /**
     * A snapshot Gson can serialize, where expiry holds absolute epoch milliseconds or -1 rather
     * than maxAge.
     */
    private static class SavedCookie {
        String name;
        String value;
        String domain;
        String path;
        int version;
        boolean secure;
        boolean httpOnly;
        long expiry;
    }
}
