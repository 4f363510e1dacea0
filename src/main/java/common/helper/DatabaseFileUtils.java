package common.helper;

import android.content.Context;
import android.content.res.AssetManager;

import com.cysaro.dronalite.Utils.Utils;

import dhq__.data.AppSessionTracker;
import dhq__.data.DownloadDatabase;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File work on the app's stored data: database files, folders and packaged assets.
 */
public class DatabaseFileUtils {

    /** Moves everything under from into to, merging folders; from is gone afterwards. */
    public static void moveDirectory(String from, String to) {
        File source = new File(from);
        if (!source.exists()) {
            return;
        }
        File target = new File(to);
        if (source.isDirectory()) {
            target.mkdirs();
            String[] names = source.list();
            if (names != null) {
                for (String name : names) {
                    moveDirectory(new File(source, name).getPath(), new File(target, name).getPath());
                }
            }
            source.delete();
        } else if (!source.renameTo(target)) {
            try {
                copy(new FileInputStream(source), target);
                source.delete();
            } catch (IOException e) {
                Utils.logException(e, "moveDirectory", "DatabaseFileUtils");
            }
        }
    }

    /** Deletes every database file in dir, after the app's store has let go of its file. */
    public static void clearDatabaseFiles(Context context, File dir) {
        DownloadDatabase.getInstance().close();
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                Utils.deleteRecursive(file);
            }
        }
    }

    /** Deletes the database files in dir whose names start with prefix (a micro-app's documents). */
    public static void deleteDatabaseFiles(Context context, File dir, String prefix) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.getName().startsWith(prefix)) {
                    Utils.deleteRecursive(file);
                }
            }
        }
    }

    public static byte[] readBytes(File file) throws IOException {
        byte[] bytes = new byte[(int) file.length()];
        InputStream in = new FileInputStream(file);
        try {
            int read = 0;
            while (read < bytes.length) {
                int n = in.read(bytes, read, bytes.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
        } finally {
            in.close();
        }
        return bytes;
    }

    /** Copies the asset folder assetDir, with its subfolders, to destPath. */
    public static void copyAssetFolder(AssetManager assets, String assetDir, String destPath) {
        try {
            String[] names = assets.list(assetDir);
            new File(destPath).mkdirs();
            for (String name : names) {
                String asset = assetDir + "/" + name;
                String[] children = assets.list(asset);
                if (children != null && children.length > 0) {
                    copyAssetFolder(assets, asset, destPath + "/" + name);
                } else {
                    copy(assets.open(asset), new File(destPath, name));
                }
            }
        } catch (IOException e) {
            Utils.logException(e, "copyAssetFolder", "DatabaseFileUtils");
        }
    }

    /** Writes the stream into target, then closes both. */
    public static void copy(InputStream in, File target) throws IOException {
        OutputStream out = new FileOutputStream(target);
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
            out.close();
        }
    }

    /** A user is signed in on this device: the store's file exists and holds their id. */
    public static boolean hasActiveSession(Context context) {
        if (context == null || !DownloadDatabase.getDatabaseFile(context).exists()) {
            return false;
        }
        AppSessionTracker.initialize(context);
        return DownloadDatabase.getInstance().getCurrentUser() != null;
    }
}
