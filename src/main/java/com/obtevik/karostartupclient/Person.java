/*
 * Represents a person (first name, last name, picture URL) as a mention candidate: it supplies the
 * text shown for full and partial mentions, an id taken from the full name, and Parcel
 * serialization that writes the three strings in the same fixed order the Parcel constructor reads
 * them back. The nested loader turns a JSON array into Person objects and filters them against a
 * typed query by lowercase name prefixes.
 */
package com.obtevik.karostartupclient;

import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.linkedin.android.spyglass.mentions.Mentionable;
import com.linkedin.android.spyglass.tokenization.QueryToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Person implements Mentionable {
    private final String mFirstName;
    private final String mLastName;
    private final String mPictureURL;

    public Person(String firstName, String lastName, String pictureUrl) {
        mFirstName = firstName;
        mLastName = lastName;
        mPictureURL = pictureUrl;
    }

    public String getFirstName() {
        return mFirstName;
    }

    public String getLastName() {
        return mLastName;
    }

    /**
     * Joins the names with a single space, e.g. "Ada" and "Lovelace" give "Ada Lovelace"; the
     * display text, suggestion id and suggestion text all derive from this string.
     */
    public String getFullName() {
        return getFirstName() + " " + getLastName();
    }

    public String getPictureURL() {
        return mPictureURL;
    }

    /* Mentionable implementation */

    @Override
    public String getTextForDisplayMode(MentionDisplayMode mode) {
        switch (mode) {
            case FULL:
                return getFullName();
            case PARTIAL:
                // The full name always contains the joining space, e.g. "Ada Lovelace" splits to
                // ["Ada", "Lovelace"] and yields "Ada"; with an empty last name "Ada " splits to
                // ["Ada"] because trailing empty parts are dropped, so the result is "".
                String[] splits = getFullName().split(" ");
                if(splits.length > 1) {  // More than one word: show only the first one
                    return splits[0];
                } else {
                    return "";
                }
            // Any mode other than FULL or PARTIAL gets empty text.
            default:
                return "";
        }
    }

    @Override
    public MentionDeleteStyle getDeleteStyle() {
        return MentionDeleteStyle.PARTIAL_NAME_DELETE;
    }

    /* Suggestible implementation */

    @Override
    public int getSuggestibleId() {
        // Two people with the same full name get the same id, and different names can also collide
        // through hashCode.
        return getFullName().hashCode();
    }

    @Override
    public String getSuggestiblePrimaryText() {
        return getFullName();
    }

    /* Parcelable implementation */

    public static final Parcelable.Creator<Person> CREATOR
            = new Parcelable.Creator<Person>() {
        public Person createFromParcel(Parcel in) {
            return new Person(in);
        }

        public Person[] newArray(int size) {
            return new Person[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the read order in the Parcel constructor, or fields come
        // back swapped.
        dest.writeString(mFirstName);
        dest.writeString(mLastName);
        dest.writeString(mPictureURL);
    }

    public Person(Parcel in) {
        // Reads the strings in the order writeToParcel wrote them; the fields are final, so this
        // is the only place they are set for a parcelled copy.
        mFirstName = in.readString();
        mLastName = in.readString();
        mPictureURL = in.readString();
    }

    public static class PersonLoader extends MentionsLoader<Person> {
        private static final String TAG = PersonLoader.class.getSimpleName();

        public PersonLoader(Resources resources) {
            super(resources, R.raw.people);
        }

        @Override
        public Person[] loadData(JSONArray array) {
            // De-serialize our JSONArray into an array of Person objects
            // in the same order they were written in the JSONArray
            Person[] data = new Person[array.length()];
            // One try covers the whole loop, so a failing element (e.g. an object lacking
            // "picture", where getString throws) ends parsing there; that slot and all later ones
            // stay null in the returned array, which still has array.length() slots.
            try {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject person = array.getJSONObject(i);
                    String firstName = person.getString("first");
                    String lastName = person.getString("last");
                    String pictureUrl = person.getString("picture");
                    data[i] = new Person(firstName, lastName, pictureUrl);
                }
            } catch (Exception e) {
                Log.e(TAG, "Unhandled exception while parsing person JSONArray", e);
            }
            return data;
        }

        @Override
        public List<Person> getSuggestions(QueryToken query) {
            // The query is lowercased and split on single spaces, e.g. "Ada Lo" becomes ["ada",
            // "lo"]; an empty query becomes [""], which every name starts with.
            String[] names = query.getKeywords().toLowerCase().split(" ");
            List<Person> suggestions = new ArrayList<>();
            // Pick out persons from dataset whose name starts with search string
            if (mData != null) {
                for (Person person : mData) {
                    String firstName = person.getFirstName().toLowerCase();
                    String lastName = person.getLastName().toLowerCase();
                    // Exactly two words must prefix first and last name respectively, e.g. "ada
                    // lo" matches Ada Lovelace but "lo ada" does not; one word or three or more
                    // words fall to the else branch, which checks only the first word.
                    if (names.length == 2) {  // First + last name
                        if (firstName.startsWith(names[0]) && lastName.startsWith(names[1])) {
                            suggestions.add(person);
                        }
                    } else {    // Either partial first or last name
                        if (firstName.startsWith(names[0]) || lastName.startsWith(names[0])) {
                            suggestions.add(person);
                        }
                    }
                }
            }
            return suggestions;
        }
    }
}
