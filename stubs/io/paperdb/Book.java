/*
 * Stand-in for Paper's Book (io.paperdb): one small file per key, holding the value as UTF-8
 * text. The app writes only Strings, so values are stored and read back as Strings.
 */
package io.paperdb;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class Book {

    private final File directory;

    Book(File directory) {
        this.directory = directory;
    }

    /** Stores the value's text under the key, replacing any earlier value. */
    public <T> Book write(String key, T value) {
        try {
            directory.mkdirs();
            Files.write(file(key).toPath(), String.valueOf(value).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("Can't write Paper key " + key, e);
        }
        return this;
    }

    /** The stored value, or null when the key has none. */
    public <T> T read(String key) {
        return read(key, null);
    }

    /** The stored value, or defaultValue when the key has none. */
    @SuppressWarnings("unchecked")
    public <T> T read(String key, T defaultValue) {
        File file = file(key);
        if (!file.exists()) {
            return defaultValue;
        }
        try {
            return (T) new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException("Can't read Paper key " + key, e);
        }
    }

    private File file(String key) {
        return new File(directory, key);
    }
}
