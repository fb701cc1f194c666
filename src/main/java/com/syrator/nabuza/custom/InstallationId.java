/*
 * Returns a random UUID string stored in the app's files directory as INSTALLATION. The file is
 * created on first use, or again after forceNew deletes it. The method is synchronized on the
 * class, so concurrent callers never create the file twice. Any I/O error is rethrown as a
 * RuntimeException.
 */
package com.syrator.nabuza.custom;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.UUID;

public final class InstallationId {
    public static synchronized String getInstallationId(Context context, boolean forceNew) {
        File installation = new File(context.getFilesDir(), "INSTALLATION");
        RandomAccessFile file;
        try {
            if (forceNew && installation.exists()) {
                installation.delete();
            }
            if (!installation.exists()) {
                FileOutputStream out = new FileOutputStream(installation);
                try {
                    out.write(UUID.randomUUID().toString().getBytes());
                } finally {
                    out.close();
                }
            }
            file = new RandomAccessFile(installation, "r");
            byte[] bytes = new byte[((int) file.length())];
            file.readFully(bytes);
            file.close();
            // Decoding uses the platform default charset, the same one getBytes used when writing.
            return new String(bytes);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
