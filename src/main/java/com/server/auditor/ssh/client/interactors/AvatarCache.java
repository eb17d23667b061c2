/*
 * Stores team avatar images as files in the app cache, one file per team id in a dedicated
 * subdirectory, and hands them out as file Uris. Every lookup goes through avatarFile, which also
 * creates the directory when it is missing, so no setup call is needed; clearAvatars empties that
 * directory.
 */
package com.server.auditor.ssh.client.interactors;

import android.content.Context;
import android.net.Uri;

import com.crystalnix.terminal.utils.logging.exceptions.ExceptionLogger;
import com.server.auditor.ssh.client.app.TermiusApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class AvatarCache {
    public static final Companion Companion = new Companion(null);

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    /**
     * Example: teamId 42 resolves to <cacheDir>/termius_team_avatars/42.jpg, and a negative id
     * gives a name such as -5.jpg.
     */
    private final File avatarFile(int teamId) {
        File avatarDirectory = getAvatarDirectory();

        return new File(avatarDirectory, avatarFileName(teamId));
    }

    private final String avatarFileName(int teamId) {
        return teamId + ".jpg";
    }

    private final File getAvatarDirectory() {
        Context context = TermiusApplication.getTermiusAppContext();
        File cacheDir = context.getCacheDir();
        File avatarDirectory = new File(cacheDir, "termius_team_avatars");
        if (!avatarDirectory.exists()) {
            // mkdir creates a single level, which is enough because the system provides the cache
            // directory; its boolean result is ignored.
            avatarDirectory.mkdir();
        }

        return avatarDirectory;
    }

    public final void clearAvatars() {
        File[] files = getAvatarDirectory().listFiles();
        // listFiles returns null if the directory cannot be read, and then nothing is deleted.
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
    }

    public final boolean hasAvatar(int teamId) {
        return avatarFile(teamId).exists();
    }

    public final Uri getAvatarUri(int teamId) {
        File file = avatarFile(teamId);

        return file.exists() ? Uri.fromFile(file) : null;
    }

    /**
     * Unlike getAvatarUri, this treats a zero-length file as missing, which covers the empty file
     * saveAvatar leaves when given null bytes.
     */
    public final Uri getNonEmptyAvatarUri(int teamId) {
        File file = avatarFile(teamId);

        return file.exists() && file.length() > 0 ? Uri.fromFile(file) : null;
    }

    /**
     * createNewFile returns false when the file already exists, so an existing avatar is never
     * overwritten and null is returned. With null bytes the empty file is still created, but null
     * is returned. I/O errors are logged and also give null.
     */
    public final Uri saveAvatar(int teamId, byte[] bytes) {
        Uri result = null;
        File file = avatarFile(teamId);
        try {
            if (file.createNewFile()) {
                if (bytes != null) {
                    FileOutputStream fileOutputStream = new FileOutputStream(file);
                    try {
                        fileOutputStream.write(bytes);
                        fileOutputStream.flush();
                    } finally {
                        fileOutputStream.close();
                    }
                    result = Uri.fromFile(file);
                }
            }
        } catch (IOException e) {
            ExceptionLogger.log(e);
        }

        return result;
    }
}
