/*
 * Stand-in for Firebase Storage's StorageReference: a path into the in-memory FirebaseStorage byte
 * store. Each call runs at once; its task is already finished, so it may be awaited from any
 * background thread, and its listeners run on the main thread.
 */
package com.google.firebase.storage;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public class StorageReference {
    private final FirebaseStorage storage;
    private final String path;

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    /** Joins the path with "/", dropping empty segments. */
    public StorageReference child(String pathString) {
        StringBuilder joined = new StringBuilder(path);
        for (String segment : pathString.split("/")) {
            if (!segment.isEmpty()) {
                joined.append(joined.length() == 0 ? "" : "/").append(segment);
            }
        }
        return new StorageReference(storage, joined.toString());
    }

    /** Stores a copy of the bytes, replacing any object at this path. */
    public UploadTask putBytes(byte[] bytes) {
        synchronized (storage) {
            storage.objects.put(path, bytes.clone());
        }
        TaskCompletionSource<UploadTask.TaskSnapshot> source = new TaskCompletionSource<>();
        source.setResult(new UploadTask.TaskSnapshot());
        return new UploadTask(source.getTask());
    }

    /** Finishes with a copy of the bytes; fails for a missing object or one larger than max. */
    public Task<byte[]> getBytes(long maxDownloadSizeBytes) {
        byte[] bytes;
        synchronized (storage) {
            bytes = storage.objects.get(path);
        }
        TaskCompletionSource<byte[]> source = new TaskCompletionSource<>();
        if (bytes == null) {
            source.setException(new IllegalStateException("Object does not exist at location: " + path));
        } else if (bytes.length > maxDownloadSizeBytes) {
            source.setException(new IndexOutOfBoundsException("the maximum allowed buffer size was exceeded: " + path));
        } else {
            source.setResult(bytes.clone());
        }
        return source.getTask();
    }
}
