/*
 * Stand-in for Paper (io.paperdb), the key-value store the app keeps its language in. Only the
 * calls the app makes: init(Context) and book().
 */
package io.paperdb;

import android.content.Context;

import java.io.File;

public class Paper {

    private static File directory;

    /** Must run before book(); values are kept under the app's files directory. */
    public static void init(Context context) {
        directory = new File(context.getFilesDir(), "paper");
    }

    /** The default book. Like the real library, it fails when init has not been called. */
    public static Book book() {
        if (directory == null) {
            throw new IllegalStateException("Paper.init is not called");
        }
        return new Book(directory);
    }
}
