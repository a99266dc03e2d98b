package com.zero.support.common.component;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Shares files of registered directories as content://&lt;authority&gt;/&lt;name&gt;/&lt;path&gt; URIs,
 * read-only: each authority registers its named root directories, and only files inside them are
 * served.
 */
public class FileProvider extends ContentProvider {

    private static final Map<String, PathBuilder> AUTHORITIES = new ConcurrentHashMap<>();

    /** The named root directories of one authority. */
    public static class PathBuilder {
        private final String authority;
        private final Map<String, File> roots = new LinkedHashMap<>();

        public PathBuilder(String authority) {
            this.authority = authority;
        }

        /** Shares the files under {@code root} by the path name {@code name}; a null root is skipped. */
        public PathBuilder addPath(String name, File root) {
            if (root != null) {
                roots.put(name, root);
            }
            return this;
        }
    }

    /** Makes the roots of {@code builder} the ones served under {@code authority}. */
    public static void register(String authority, PathBuilder builder) {
        AUTHORITIES.put(authority, builder);
    }

    /** The content URI of {@code file} under {@code authority}; the file must lie in a registered root. */
    public static Uri createUri(Application application, String authority, File file) {
        PathBuilder builder = AUTHORITIES.get(authority);
        if (builder == null) {
            throw new IllegalArgumentException("No paths registered for " + authority);
        }
        String path = canonical(file);
        for (Map.Entry<String, File> root : builder.roots.entrySet()) {
            String rootPath = canonical(root.getValue());
            if (path.startsWith(rootPath + File.separator)) {
                return new Uri.Builder().scheme("content").encodedAuthority(authority)
                        .appendPath(root.getKey())
                        .appendEncodedPath(Uri.encode(path.substring(rootPath.length() + 1), "/"))
                        .build();
            }
        }
        throw new IllegalArgumentException("Not in a shared directory: " + file);
    }

    private static String canonical(File file) {
        try {
            return file.getCanonicalPath();
        } catch (IOException e) {
            throw new IllegalArgumentException("Cannot resolve " + file, e);
        }
    }

    /** The file {@code uri} names, or null when it is outside the registered roots. */
    private static File fileOf(Uri uri) {
        PathBuilder builder = AUTHORITIES.get(uri.getAuthority());
        List<String> segments = uri.getPathSegments();
        if (builder == null || segments.size() < 2) {
            return null;
        }
        File root = builder.roots.get(segments.get(0));
        if (root == null) {
            return null;
        }
        String rest = TextUtils.join(File.separator, segments.subList(1, segments.size()));
        File file = new File(root, rest);
        String rootPath = canonical(root);
        return canonical(file).startsWith(rootPath + File.separator) ? file : null;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        File file = fileOf(uri);
        if (file == null) {
            return null;
        }
        String[] columns = {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE};
        MatrixCursor cursor = new MatrixCursor(columns, 1);
        cursor.addRow(new Object[]{file.getName(), file.length()});
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        File file = fileOf(uri);
        if (file == null) {
            return null;
        }
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        String ext = dot < 0 ? "" : name.substring(dot + 1).toLowerCase();
        if ("apk".equals(ext)) {
            return "application/vnd.android.package-archive";
        }
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        return type != null ? type : "application/octet-stream";
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File file = fileOf(uri);
        if (file == null) {
            throw new FileNotFoundException("Not shared: " + uri);
        }
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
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
