/*
 * Gives read and write streams to a single file under the app's private files directory, creating
 * the file and its parent directories on first access. Creation and open failures become a
 * StorageException with the same code.
 */
package app.secure;

import android.content.Context;

import app.security.StorageException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PrivateFileStore {

    private final Context context;
    private final String path;

    /**
     * A null path is rejected. One leading slash is dropped so the path stays relative to the
     * files directory; for example, /keys/a.bin becomes keys/a.bin.
     */
    public PrivateFileStore(Context context, String path) {
        this.context = context;
        if (path == null) {
            throw new IllegalArgumentException("Path cannot be null.");
        }
        this.path = normalizePath(path);
    }

    private String normalizePath(String path) {
        return path.startsWith("/") ? path.substring(1) : path;
    }

    /**
     * A SecurityException from creating directories and an IOException from creating the file are
     * both turned into StorageException.
     */
    private void ensureFile(File file) throws StorageException {
        try {
            ensureExists(file);
        } catch (SecurityException e) {
            throw wrapError(e, "Error occurs while creating directories for private file: does not have " +
                    "read/write permission");
        } catch (IOException e) {
            throw wrapError(e, "Error occurs while creating private file: file not created");
        }
    }

    private void ensureExists(File file) throws IOException {
        if (!file.exists()) {
            createFile(file);
        }
    }

    private File getFile() throws StorageException {
        File file = new File(this.context.getFilesDir(), this.path);
        ensureFile(file);
        return file;
    }

    private void createFile(File file) throws IOException {
        // The parent directories must exist first, because createNewFile throws IOException when
        // the parent is missing.
        file.getParentFile().mkdirs();
        file.createNewFile();
    }

    private InputStream openInput(File file) throws StorageException {
        try {
            return new FileInputStream(file);
        } catch (FileNotFoundException e) {
            throw wrapError(e, "Error occurs while creating input stream: private file not found");
        }
    }

    private OutputStream openOutput(File file) throws StorageException {
        try {
            return new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            throw wrapError(e, "Error occurs while creating output stream: private file not found");
        }
    }

    /**
     * Returns null for an empty file, including one that getFile has just created, so callers must
     * handle null.
     */
    public InputStream readStream() throws StorageException {
        File file = getFile();
        if (file.length() == 0) {
            return null;
        }
        return openInput(file);
    }

    /**
     * FileOutputStream truncates the file, so each write replaces the whole content. The caller
     * must close the stream.
     */
    public OutputStream writeStream() throws StorageException {
        return openOutput(getFile());
    }

    private StorageException wrapError(Exception cause, String message) {
        return new StorageException(-7775, message, cause);
    }

}
