/*
 * Gives file panes one interface over three stores: the device's file system, an SFTP session and
 * an S3 bucket. Callers get a start folder from home(), pass folder paths and Entry.path values
 * back into list, delete and download, and upload into a folder by name. list() is the one shared
 * step: it takes each store's raw entries and sorts them. The S3 store wraps its SDK's unchecked
 * exceptions as IOException, so all three report failures through the same checked type.
 */
package com.server.auditor.ssh.client.sftp;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.regions.Region;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.GetObjectRequest;
import com.amazonaws.services.s3.model.ListObjectsRequest;
import com.amazonaws.services.s3.model.ObjectListing;
import com.amazonaws.services.s3.model.S3ObjectSummary;
import com.crystalnix.termius.libtermius.wrappers.TerminalSession;

import net.schmizz.sshj.sftp.RemoteResourceInfo;
import net.schmizz.sshj.sftp.SFTPClient;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The files a pane shows: the device's own folder, an SSH server's over SFTP, or an S3 bucket's
 * objects. Folders are named by path; every call may block, so panes call them off the main thread.
 */
public abstract class FileStore {

    /** A file or folder of a listed folder. */
    public static final class Entry {
        /**
         * name is what the pane shows, path is what the store needs back (for S3 a key or key
         * prefix), and folder tells folders from files.
         */
        public final String name;
        public final String path;
        public final boolean folder;

        Entry(String name, String path, boolean folder) {
            this.name = name;
            this.path = path;
            this.folder = folder;
        }
    }

    /** The folder a pane opens first, and its top. */
    public abstract String home() throws IOException;

    /** The folder's entries, folders first, each by name. */
    public final List<Entry> list(String folder) throws IOException {
        List<Entry> entries = entries(folder);
        // !entry.folder is false for folders, and false sorts before true, so folders come first;
        // names then sort in String order, which is case-sensitive, so "B.txt" comes before
        // "a.txt".
        entries.sort(Comparator.comparing((Entry entry) -> !entry.folder).thenComparing(entry -> entry.name));
        // The returned list is the one entries() built, sorted in place.
        return entries;
    }

    protected abstract List<Entry> entries(String folder) throws IOException;

    public abstract void delete(Entry entry) throws IOException;

    /** Copies the file at path into the local file target. */
    public abstract void download(String path, File target) throws IOException;

    /** Copies the local file source into the folder under the name. */
    public abstract void upload(File source, String folder, String name) throws IOException;

    /** The app's files folder on the device. */
    public static final class Local extends FileStore {
        private final File top;

        public Local(File top) {
            this.top = top;
        }

        @Override
        public String home() {
            return top.getAbsolutePath();
        }

        @Override
        protected List<Entry> entries(String folder) throws IOException {
            // listFiles() gives null when the path is not a folder or cannot be read, turned here
            // into an IOException.
            File[] files = new File(folder).listFiles();
            if (files == null) {
                throw new IOException("Cannot read " + folder);
            }
            List<Entry> entries = new ArrayList<>();
            for (File file : files) {
                entries.add(new Entry(file.getName(), file.getAbsolutePath(), file.isDirectory()));
            }
            return entries;
        }

        @Override
        public void delete(Entry entry) throws IOException {
            // Files.delete throws when the path is missing or is a folder that still has entries.
            Files.delete(new File(entry.path).toPath());
        }

        @Override
        public void download(String path, File target) throws IOException {
            // REPLACE_EXISTING overwrites a target that is already there instead of failing.
            Files.copy(new File(path).toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }

        @Override
        public void upload(File source, String folder, String name) throws IOException {
            Files.copy(source.toPath(), new File(folder, name).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /** An SSH server's files through a file session, which connects on the first call. */
    public static final class Sftp extends FileStore {
        private final TerminalSession session;
        private SFTPClient client;

        public Sftp(TerminalSession session) {
            this.session = session;
        }

        /**
         * Opens the SFTP channel on the first call only and reuses it after; synchronized so two
         * threads calling at once open one client.
         */
        private synchronized SFTPClient client() throws IOException {
            if (client == null) {
                client = session.openSftp();
            }
            return client;
        }

        @Override
        public String home() throws IOException {
            // Canonicalizing "." gives the server's absolute path for the session's starting
            // directory.
            return client().canonicalize(".");
        }

        @Override
        protected List<Entry> entries(String folder) throws IOException {
            List<Entry> entries = new ArrayList<>();
            for (RemoteResourceInfo info : client().ls(folder)) {
                entries.add(new Entry(info.getName(), info.getPath(), info.isDirectory()));
            }
            return entries;
        }

        @Override
        public void delete(Entry entry) throws IOException {
            // SFTP removes folders and files with different requests, so the entry's kind picks
            // rmdir or rm.
            if (entry.folder) {
                client().rmdir(entry.path);
            } else {
                client().rm(entry.path);
            }
        }

        @Override
        public void download(String path, File target) throws IOException {
            client().get(path, target.getAbsolutePath());
        }

        @Override
        public void upload(File source, String folder, String name) throws IOException {
            // Remote paths are joined with "/", so folder is given without a trailing slash.
            client().put(source.getAbsolutePath(), folder + "/" + name);
        }
    }

    /** An S3 bucket's objects; a key's parts up to each "/" are its folders. */
    public static final class S3 extends FileStore {
        private final AmazonS3Client client;
        private final String bucket;

        public S3(String accessKey, String secretKey, String bucket, String region) {
            this.client = new AmazonS3Client(new BasicAWSCredentials(accessKey, secretKey), Region.getRegion(region));
            this.bucket = bucket;
        }

        @Override
        public String home() {
            // The empty prefix is the bucket's top level.
            return "";
        }

        @Override
        protected List<Entry> entries(String folder) throws IOException {
            List<Entry> entries = new ArrayList<>();
            try {
                // With the "/" delimiter S3 returns keys directly under the prefix as object
                // summaries and groups deeper keys into common prefixes, which act as subfolders;
                // so folder must be "" or end with "/".
                ObjectListing listing = client.listObjects(new ListObjectsRequest().withBucketName(bucket)
                        .withPrefix(folder).withDelimiter("/"));
                do {
                    for (String prefix : listing.getCommonPrefixes()) {
                        // For folder "logs/" a prefix "logs/app/" gives name "app" and keeps
                        // "logs/app/" as path, so that path can be listed next as it is.
                        entries.add(new Entry(prefix.substring(folder.length(), prefix.length() - 1), prefix, true));
                    }
                    for (S3ObjectSummary object : listing.getObjectSummaries()) {
                        // Object "logs/a.txt" under "logs/" shows as "a.txt" with its full key as
                        // path.
                        entries.add(new Entry(object.getKey().substring(folder.length()), object.getKey(), false));
                    }
                    // A listing holds one page; while it is truncated the next page is fetched, so
                    // every key under the prefix is read.
                    listing = listing.isTruncated() ? client.listNextBatchOfObjects(listing) : null;
                } while (listing != null);
            } catch (RuntimeException e) {
                // The SDK reports failures as unchecked exceptions; wrapping them keeps this store
                // within the IOException contract of the others.
                throw new IOException(e.getMessage(), e);
            }
            return entries;
        }

        @Override
        public void delete(Entry entry) throws IOException {
            try {
                client.deleteObject(bucket, entry.path);
            } catch (RuntimeException e) {
                throw new IOException(e.getMessage(), e);
            }
        }

        @Override
        public void download(String path, File target) throws IOException {
            try {
                client.getObject(new GetObjectRequest(bucket, path), target);
            } catch (RuntimeException e) {
                throw new IOException(e.getMessage(), e);
            }
        }

        @Override
        public void upload(File source, String folder, String name) throws IOException {
            try {
                // No separator is added: folder already ends with "/" or is empty, so "logs/" and
                // "b.txt" make the key "logs/b.txt".
                client.putObject(bucket, folder + name, source);
            } catch (RuntimeException e) {
                throw new IOException(e.getMessage(), e);
            }
        }
    }
}
