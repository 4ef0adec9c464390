package com.telsario.tct.utilities;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * Resolves a picked image's Uri to its file path through the MediaStore DATA column.
 */
public class RealPathUtil
{
    /**
     * A document Uri ("image:<id>") is looked up by its id in the external images table. Any
     * other Uri is queried as on API 11 to 18.
     */
    public static String getRealPathFromURI_API19(Context context, Uri uri)
    {
        if (!DocumentsContract.isDocumentUri(context, uri))
            return getRealPathFromURI_API11to18(context, uri);

        String documentId = DocumentsContract.getDocumentId(uri);
        String id = documentId.split(":")[1];
        return getDataColumn(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                MediaStore.Images.Media._ID + "=?", new String[] { id });
    }

    public static String getRealPathFromURI_API11to18(Context context, Uri uri)
    {
        return getDataColumn(context, uri, null, null);
    }

    public static String getRealPathFromURI_BelowAPI11(Context context, Uri uri)
    {
        return getDataColumn(context, uri, null, null);
    }

    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs)
    {
        String path = null;
        String[] projection = { MediaStore.Images.Media.DATA };
        Cursor cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
        if (cursor != null)
        {
            if (cursor.moveToFirst())
                path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            cursor.close();
        }
        return path;
    }
}
