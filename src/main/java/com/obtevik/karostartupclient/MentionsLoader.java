package com.obtevik.karostartupclient;

import android.content.res.Resources;
import android.util.Log;

import com.linkedin.android.spyglass.tokenization.QueryToken;

import org.json.JSONArray;

import java.io.InputStream;
import java.util.List;
import java.util.Scanner;

/**
 * Reads a JSON array from a raw resource off the main thread and keeps what loadData makes of it
 * in mData, so subclasses can suggest mentions from it.
 */
public abstract class MentionsLoader<T> {
    private static final String TAG = MentionsLoader.class.getSimpleName();
    protected T[] mData;

    public MentionsLoader(final Resources resources, final int resourceId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    InputStream stream = resources.openRawResource(resourceId);
                    String json = new Scanner(stream, "UTF-8").useDelimiter("\\A").next();
                    stream.close();
                    mData = loadData(new JSONArray(json));
                } catch (Exception e) {
                    Log.e(TAG, "Unable to load the mentions data", e);
                }
            }
        }).start();
    }

    public abstract T[] loadData(JSONArray array);

    public abstract List<T> getSuggestions(QueryToken query);
}
