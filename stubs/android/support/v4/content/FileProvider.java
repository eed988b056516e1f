/* Stand-in for the Android support library (not available from a package registry). */
package android.support.v4.content;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Shares files below the app's files folder as content:// uris. The folders come from the
 * provider's meta-data android.support.FILE_PROVIDER_PATHS ({@code files-path} entries); a uri is
 * {@code content://<authority>/<name>/<path below that folder>}.
 */
public class FileProvider extends ContentProvider {
    private static final String META_DATA = "android.support.FILE_PROVIDER_PATHS";

    public static Uri getUriForFile(Context context, String authority, File file) {
        try {
            String path = file.getCanonicalPath();
            for (String[] root : roots(context, authority)) {
                String rootPath = new File(context.getFilesDir(), root[1]).getCanonicalPath();
                if (path.startsWith(rootPath + File.separator)) {
                    return new Uri.Builder().scheme("content").authority(authority).appendPath(root[0])
                            .appendEncodedPath(Uri.encode(path.substring(rootPath.length() + 1), "/")).build();
                }
            }
        } catch (IOException e) {
            throw new IllegalArgumentException("cannot resolve " + file, e);
        }
        throw new IllegalArgumentException("no configured root holds " + file);
    }

    /**
     * Returns name and path of every files-path entry of the provider with this authority.
     */
    private static List<String[]> roots(Context context, String authority) {
        ArrayList<String[]> roots = new ArrayList<>();
        PackageManager packageManager = context.getPackageManager();
        ProviderInfo info = packageManager.resolveContentProvider(authority, PackageManager.GET_META_DATA);
        if (info == null) {
            throw new IllegalArgumentException("no provider for " + authority);
        }
        try (XmlResourceParser parser = info.loadXmlMetaData(packageManager, META_DATA)) {
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                // Only files-path entries count here; the support FileProvider also reads
                // cache-path, external-path and the other root kinds.
                if (event == XmlPullParser.START_TAG && "files-path".equals(parser.getName())) {
                    roots.add(new String[] {parser.getAttributeValue(null, "name"), parser.getAttributeValue(null, "path")});
                }
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("cannot read " + META_DATA + " of " + authority, e);
        }
        return roots;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        for (String[] root : roots(getContext(), uri.getAuthority())) {
            if (root[0].equals(uri.getPathSegments().get(0))) {
                File file = new File(new File(getContext().getFilesDir(), root[1]),
                        uri.getPath().substring(root[0].length() + 2));
                // The mode is ignored and every file opens read-only, unlike the support
                // FileProvider, which honours the requested mode.
                return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            }
        }
        throw new FileNotFoundException(uri.toString());
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        // Only .zip gets its own type here; the support FileProvider derives the type from any
        // file extension.
        return uri.getPath().endsWith(".zip") ? "application/zip" : "application/octet-stream";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Null here, where the support FileProvider returns a cursor with the file's display name
        // and size.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("read only");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read only");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read only");
    }
}
