/*
 * Static file helpers that read and write whole files in the app's private internal storage, find
 * or create an audio folder under the app's directory on external storage, and get a display
 * filename and MIME type from a Uri. I/O errors are printed and swallowed, so a failed read
 * returns null and a failed write returns normally. The directory helpers return null when storage
 * is unavailable or a folder can't be made. The Uri helpers first ask the content resolver about
 * content: Uris and otherwise fall back to the Uri's path.
 */
package com.cylenia.android.pingdomapp.utility;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.webkit.MimeTypeMap;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class FileUtils {

    private static final String TAG = FileUtils.class.getSimpleName();

    /**
     * Lines are joined without separators, so a file holding "a\nb" reads back as "ab"; an empty
     * file gives "" and a missing file gives null, since FileNotFoundException is an IOException.
     */
    public static String readFileFromPrivateDir(Context context, String filename) {
        String result = null;
        BufferedReader reader = null;
        try {
            FileInputStream inputStream = context.openFileInput(filename);
            // InputStreamReader uses the platform default charset here.
            reader = new BufferedReader(new InputStreamReader(inputStream));
            StringBuilder builder = new StringBuilder();

            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }

            result = builder.toString();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    public static void writeFileToPrivateDir(Context context, byte[] data, String filename) {
        FileOutputStream outputStream = null;
        try {
            // MODE_PRIVATE replaces any existing file of that name instead of appending.
            outputStream = context.openFileOutput(filename, Context.MODE_PRIVATE);
            outputStream.write(data);
            outputStream.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The result is <external storage>/Android/data/<package>/audio; an existing folder is reused,
     * and null comes back if it or its parent can't be made.
     */
    public static File getOrCreateAudioDir(Context context) {
        File dataDir = getDataDir(context);
        if (dataDir == null) {
            return null;
        }

        String audioDirName = dataDir.getPath() + File.separator + "audio";
        File audioDir = new File(audioDirName);

        // Short-circuit: mkdirs runs only when the folder is absent, and it also creates missing
        // parents.
        if (!audioDir.exists() && !audioDir.mkdirs()) {
            return null;
        }

        return audioDir;
    }

    private static File getDataDir(Context context) {

        // The app folder path is built by hand from the external storage root and the package
        // name.
        File externalStorage = Environment.getExternalStorageDirectory();
        if (externalStorage == null) {
            return null;
        }

        String packageName = context.getPackageName();
        String dataDirName = externalStorage.getPath() + File.separator + "Android" + File.separator + "data"
                + File.separator + packageName;
        File dataDir = new File(dataDirName);

        if (!dataDir.exists() && !dataDir.mkdirs()) {
            return null;
        }

        return dataDir;
    }

    public static String getFilenameFromUri(Context context, @NonNull Uri uri) {
        String filename = null;

        if ("content".equals(uri.getScheme())) {
            Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
            if (cursor != null) {
                // Both an empty cursor and a missing DISPLAY_NAME column are checked before moving
                // to the first row.
                if (cursor.getCount() != 0 && cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME) != -1) {
                    cursor.moveToFirst();
                    filename = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME));
                }
                cursor.close();
            }
        }

        // Fallback for other schemes or no display name: the text after the last '/', e.g.
        // "/sdcard/a/b.mp3" gives "b.mp3", and a path with no '/' is returned whole.
        if (filename == null) {
            filename = uri.getPath();
            int cut = filename.lastIndexOf('/');
            if (cut != -1) {
                filename = filename.substring(cut + 1);
            }
        }

        return filename;
    }

    public static String getMimeTypeFromUri(Context context, @NonNull Uri uri) {
        String mimeType = null;

        if ("content".equals(uri.getScheme())) {
            ContentResolver cr = context.getContentResolver();
            mimeType = cr.getType(uri);
        }

        if (mimeType == null) {
            String filename = uri.getPath();

            String extension = null;
            final int idx = filename.lastIndexOf('.');
            // A dot at index 0 or as the last character yields no extension; "/x/clip.mp3" yields
            // "mp3".
            if (idx > 0 && idx < (filename.length() - 1)) {
                extension = filename.substring(idx + 1, filename.length());
            }
            if (extension != null) {
                // Stays null when MimeTypeMap knows no type for the extension.
                mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            }
        }

        return mimeType;
    }
}
