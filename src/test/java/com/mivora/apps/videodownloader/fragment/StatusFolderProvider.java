/*
 * Serves the granted ".Statuses" document tree from a plain folder on disk, so document-tree code
 * such as DocumentFile can list and open the files in it. Each document ID is the tree ID plus a
 * relative path, and `file` maps that suffix onto `root`. `query` answers both a children listing
 * and a single-document lookup, and `openFile` opens the mapped file. The static `root` must be
 * set before any URI is resolved.
 */
package com.mivora.apps.videodownloader.fragment;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Test stand-in for the system's external storage document provider: the granted ".Statuses" tree
 * is the folder `root`, so DocumentFile can list and open its files.
 */
public class StatusFolderProvider extends ContentProvider {
    public static final String AUTHORITY = "com.android.externalstorage.documents";
    public static final String TREE_ID = "primary:Android/media/com.whatsapp/WhatsApp/Media/.Statuses";
    public static final Uri TREE = DocumentsContract.buildTreeDocumentUri(AUTHORITY, TREE_ID);
    /**
     * Shared by every instance and read on each call; the test points it at a fresh folder before
     * registering the provider.
     */
    public static File root;

    /**
     * The ID must start with TREE_ID: the tree ID itself leaves an empty suffix and maps to
     * `root`, and TREE_ID + "/a.mp4" maps to `root/a.mp4`; an ID shorter than TREE_ID makes
     * substring throw StringIndexOutOfBoundsException.
     */
    private static File file(String documentId) {
        return new File(root, documentId.substring(TREE_ID.length()));
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(projection);
        String documentId = DocumentsContract.getDocumentId(uri);
        // A children URI lists the mapped directory; `list()` returns null for a missing folder or
        // a non-directory, and the loop then throws NullPointerException.
        if (uri.getPath().endsWith("/children")) {
            for (String name : file(documentId).list()) {
                // Each row holds one value, the child's document ID, so it fits only a one-column
                // projection; MatrixCursor rejects a row whose length differs from the column
                // count.
                cursor.addRow(new Object[]{documentId + "/" + name});
            }
        } else {
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                // The display-name column gets the file's name, and any other requested column
                // gets the document ID.
                row[i] = DocumentsContract.Document.COLUMN_DISPLAY_NAME.equals(projection[i]) ? file(documentId).getName() : documentId;
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // The mode argument is ignored; the file is always opened read-only, and a missing file
        // raises FileNotFoundException.
        return ParcelFileDescriptor.open(file(DocumentsContract.getDocumentId(uri)), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
