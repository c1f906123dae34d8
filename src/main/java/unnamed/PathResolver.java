package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.util.Log;
import android.webkit.MimeTypeMap;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

/**
 * Turns a picked media URI into a file path the upload code can read. A file URI gives its own
 * path; a content URI is copied into the cache folder "picked" under its display name and the
 * copy's path is returned. Returns null when the URI cannot be opened, and an empty string when
 * the copy fails, so the caller can try its own lookup.
 */
public class PathResolver
{
    public static String getPath(Context context, Uri uri)
    {
        if (uri == null)
            return null;
        if ("file".equalsIgnoreCase(uri.getScheme()))
            return uri.getPath();
        if (!"content".equalsIgnoreCase(uri.getScheme()))
            return "";
        InputStream in = null;
        FileOutputStream out = null;
        try
        {
            in = context.getContentResolver().openInputStream(uri);
            if (in == null)
                return null;
            File dir = new File(context.getCacheDir(), "picked");
            dir.mkdirs();
            File dest = new File(dir, getFileName(context, uri));
            out = new FileOutputStream(dest);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1)
            {
                out.write(buffer, 0, read);
            }
            out.close();
            in.close();
            return dest.getAbsolutePath();
        }
        catch (Exception e)
        {
            Log.d("PathResolver", "Exception: " + e.getMessage());
            closeQuietly(out);
            closeQuietly(in);
            return "";
        }
    }

    private static void closeQuietly(Closeable closeable)
    {
        if (closeable == null)
            return;
        try
        {
            closeable.close();
        }
        catch (IOException ignored)
        {
        }
    }

    /* Display name of the content, or a random name with the extension of its MIME type. */
    private static String getFileName(Context context, Uri uri)
    {
        Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
        if (cursor != null)
        {
            try
            {
                if (cursor.moveToFirst() && cursor.getString(0) != null)
                    return new File(cursor.getString(0)).getName();
            }
            finally
            {
                cursor.close();
            }
        }
        String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(context.getContentResolver().getType(uri));
        return UUID.randomUUID().toString() + (extension == null ? "" : "." + extension);
    }
}
