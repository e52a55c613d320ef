package com.zenrivio.anytrans.model.file.secondarysdcard;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

/**
 * The system's external storage documents provider for a removable card: the tree the user grants
 * the app for its secondary SD card. Document ids are "card:" plus the path inside the card folder.
 * It speaks the documents contract itself (tree/document uris, the create/rename/delete calls),
 * since Robolectric's resolver hands queries to a provider in the form DocumentsProvider refuses.
 */
public class CardDocumentsProvider extends ContentProvider {
    public static final String AUTHORITY = "com.android.externalstorage.documents";
    private static final String[] COLUMNS = {Document.COLUMN_DOCUMENT_ID, Document.COLUMN_DISPLAY_NAME,
            Document.COLUMN_MIME_TYPE, Document.COLUMN_SIZE, Document.COLUMN_LAST_MODIFIED, Document.COLUMN_FLAGS};
    private static File card;

    /** Registers the provider for the card folder. */
    public static void register(File cardFolder) {
        card = cardFolder;
        ProviderInfo info = new ProviderInfo();
        info.authority = AUTHORITY;
        Robolectric.buildContentProvider(CardDocumentsProvider.class).create(info);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        try {
            String id = DocumentsContract.getDocumentId(uri);
            List<String> segments = uri.getPathSegments();
            return "children".equals(segments.get(segments.size() - 1))
                    ? queryChildDocuments(id, projection, sortOrder) : queryDocument(id, projection);
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Uri uri = extras.getParcelable(DocumentsContract.EXTRA_URI);
        String id = DocumentsContract.getDocumentId(uri);
        try {
            String result = null;
            if ("android:createDocument".equals(method)) {
                result = createDocument(id, extras.getString(Document.COLUMN_MIME_TYPE), extras.getString(Document.COLUMN_DISPLAY_NAME));
            } else if ("android:renameDocument".equals(method)) {
                result = renameDocument(id, extras.getString(Document.COLUMN_DISPLAY_NAME));
            } else if ("android:deleteDocument".equals(method)) {
                deleteDocument(id);
            } else {
                return null;
            }
            Bundle out = new Bundle();
            if (result != null) {
                out.putParcelable(DocumentsContract.EXTRA_URI,
                        DocumentsContract.buildDocumentUriUsingTree(uri, result));
            }
            return out;
        } catch (FileNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return openDocument(DocumentsContract.getDocumentId(uri), mode, null);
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

    @Override
    public String getType(Uri uri) {
        return null;
    }

    private Cursor queryDocument(String documentId, String[] projection) throws FileNotFoundException {
        MatrixCursor cursor = new MatrixCursor(projection != null ? projection : COLUMNS);
        add(cursor, file(documentId));
        return cursor;
    }

    private Cursor queryChildDocuments(String parentDocumentId, String[] projection, String sortOrder) throws FileNotFoundException {
        MatrixCursor cursor = new MatrixCursor(projection != null ? projection : COLUMNS);
        File[] children = file(parentDocumentId).listFiles();
        if (children != null) {
            for (File child : children) {
                add(cursor, child);
            }
        }
        return cursor;
    }

    private ParcelFileDescriptor openDocument(String documentId, String mode, CancellationSignal signal) throws FileNotFoundException {
        return ParcelFileDescriptor.open(file(documentId), ParcelFileDescriptor.parseMode(mode));
    }

    private String createDocument(String parentDocumentId, String mimeType, String displayName) throws FileNotFoundException {
        File created = new File(file(parentDocumentId), displayName);
        try {
            boolean made = Document.MIME_TYPE_DIR.equals(mimeType) ? created.mkdir() : created.createNewFile();
            if (!made) {
                throw new FileNotFoundException("exists: " + created);
            }
        } catch (IOException e) {
            throw new FileNotFoundException(e.getMessage());
        }
        return id(created);
    }

    private void deleteDocument(String documentId) throws FileNotFoundException {
        delete(file(documentId));
    }

    private String renameDocument(String documentId, String displayName) throws FileNotFoundException {
        File from = file(documentId);
        File to = new File(from.getParentFile(), displayName);
        if (!from.renameTo(to)) {
            throw new FileNotFoundException("cannot rename " + from);
        }
        return id(to);
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    private static void add(MatrixCursor cursor, File file) {
        int flags = Document.FLAG_SUPPORTS_DELETE | Document.FLAG_SUPPORTS_RENAME | Document.FLAG_SUPPORTS_WRITE
                | (file.isDirectory() ? Document.FLAG_DIR_SUPPORTS_CREATE : 0);
        Object[] values = {id(file), file.getName(), file.isDirectory() ? Document.MIME_TYPE_DIR : "application/octet-stream",
                file.length(), file.lastModified(), flags};
        MatrixCursor.RowBuilder row = cursor.newRow();
        for (int i = 0; i < COLUMNS.length; i++) {
            row.add(COLUMNS[i], values[i]);
        }
    }

    private static String id(File file) {
        return "card:" + file.getPath().substring(card.getPath().length()).replaceFirst("^/", "");
    }

    private static File file(String documentId) throws FileNotFoundException {
        if (!documentId.startsWith("card:")) {
            throw new FileNotFoundException(documentId);
        }
        String path = documentId.substring("card:".length());
        return path.isEmpty() ? card : new File(card, path);
    }
}
