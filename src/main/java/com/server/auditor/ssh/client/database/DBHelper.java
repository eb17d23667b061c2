/*
 * Creates the app's SQLite database at version 1. It issues one CREATE TABLE per TABLES entry, in
 * array order, with the shared sync columns placed before each table's own columns. TABLES is also
 * what isKnownTable searches, so the content provider accepts exactly the tables created here and
 * no others.
 */
package com.server.auditor.ssh.client.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's SQLite schema. Every table carries the sync columns of SyncableModel (_id,
 * id_on_server, updated_at, status, is_shared) followed by its own columns.
 */
public class DBHelper extends SQLiteOpenHelper {

    /**
     * This is the database file name. Changing it makes SQLiteOpenHelper open a different file,
     * which starts empty and runs onCreate.
     */
    public static final String DATABASE_NAME = "vault.db";
    /**
     * SQLiteOpenHelper compares this value with the one stored in the file. A new file gets
     * onCreate; a stored value lower than this one gets onUpgrade.
     */
    public static final int DATABASE_VERSION = 1;

    /**
     * A table name needs an entry in TABLES both to be created and to pass isKnownTable. Without
     * one, the content provider rejects URIs that use it.
     */
    public static final String HOSTS = "hosts";
    public static final String GROUPS = "host_groups";
    public static final String IDENTITIES = "identities";
    public static final String SSH_KEYS = "ssh_keys";
    public static final String SNIPPETS = "snippets";
    public static final String SNIPPET_HOSTS = "snippet_hosts";
    public static final String TAGS = "tags";
    public static final String TAG_HOSTS = "tag_hosts";
    public static final String PF_RULES = "pf_rules";
    public static final String PORT_KNOCKINGS = "port_knockings";
    public static final String PROXIES = "proxies";
    public static final String KNOWN_HOSTS = "known_hosts";
    public static final String CHAIN_HOSTS = "chain_hosts";
    public static final String SSH_CONFIGS = "ssh_configs";
    public static final String TELNET_CONFIGS = "telnet_configs";
    public static final String SSH_CONFIG_IDENTITIES = "ssh_config_identities";
    public static final String TELNET_CONFIG_IDENTITIES = "telnet_config_identities";
    public static final String SHARED_SSH_CONFIG_IDENTITIES = "shared_ssh_config_identities";
    public static final String SHARED_TELNET_CONFIG_IDENTITIES = "shared_telnet_config_identities";
    public static final String MULTI_KEYS = "multi_keys";
    public static final String LAST_CONNECTIONS = "last_connections";
    public static final String LAST_CONNECTIONS_CACHE = "last_connections_cache";
    public static final String LOCAL_CONFIGS = "local_configs";
    public static final String SHORTCUTS_TRAIN = "shortcuts_train";
    public static final String COMPLETIONS = "completions";

    /**
     * These columns are prepended to every table. _id is the local id that insert returns and the
     * adapters select by. A row inserted without status or is_shared gets 0 for both.
     * AUTOINCREMENT keeps SQLite from reusing the _id of a deleted row.
     */
    private static final String SYNC_COLUMNS = "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "id_on_server INTEGER, updated_at TEXT, status INTEGER NOT NULL DEFAULT 0, "
            + "is_shared INTEGER NOT NULL DEFAULT 0";

    /**
     * Table name and its own columns, in creation order.
     */
    private static final String[][] TABLES = {
            {HOSTS, "title TEXT, address TEXT, group_id INTEGER, ssh_config_id INTEGER, telnet_config_id INTEGER"},
            {GROUPS, "title TEXT, parent_group_id INTEGER, ssh_config_id INTEGER, telnet_config_id INTEGER, sharing_mode TEXT"},
            {IDENTITIES, "title TEXT, username TEXT, password TEXT, ssh_key_id INTEGER, is_visible INTEGER NOT NULL DEFAULT 1"},
            {SSH_KEYS, "label TEXT, private_key TEXT, public_key TEXT, passphrase TEXT, key_type TEXT"},
            {SNIPPETS, "title TEXT, expression TEXT, close_after_run INTEGER NOT NULL DEFAULT 0"},
            {SNIPPET_HOSTS, "snippet_id INTEGER, host_id INTEGER"},
            {TAGS, "title TEXT"},
            {TAG_HOSTS, "tag_id INTEGER, host_id INTEGER"},
            {PF_RULES, "host_id INTEGER, type TEXT, label TEXT, bound_address TEXT, local_port INTEGER NOT NULL DEFAULT 0, host TEXT, remote_port INTEGER NOT NULL DEFAULT 0"},
            {PORT_KNOCKINGS, "host_id INTEGER, title TEXT, expression TEXT"},
            {PROXIES, "type TEXT, host TEXT, port INTEGER NOT NULL DEFAULT 0, identity_id INTEGER"},
            {KNOWN_HOSTS, "hostname TEXT, public_key TEXT"},
            {CHAIN_HOSTS, "ssh_config_id INTEGER, chaining_hosts TEXT"},
            {SSH_CONFIGS, "port INTEGER, identity_id INTEGER, proxy_id INTEGER"},
            {TELNET_CONFIGS, "port INTEGER, identity_id INTEGER"},
            {SSH_CONFIG_IDENTITIES, "ssh_config_id INTEGER, identity_id INTEGER"},
            {TELNET_CONFIG_IDENTITIES, "telnet_config_id INTEGER, identity_id INTEGER"},
            {SHARED_SSH_CONFIG_IDENTITIES, "ssh_config_id INTEGER, identity_id INTEGER"},
            {SHARED_TELNET_CONFIG_IDENTITIES, "telnet_config_id INTEGER, identity_id INTEGER"},
            {MULTI_KEYS, "label TEXT, public_key TEXT"},
            {LAST_CONNECTIONS, "host_id INTEGER, connection_type TEXT, created_at TEXT, address TEXT, port INTEGER, username TEXT"},
            {LAST_CONNECTIONS_CACHE, "host_id INTEGER, connection_type TEXT, created_at TEXT, address TEXT, port INTEGER, username TEXT"},
            {LOCAL_CONFIGS, "local_path TEXT, color_scheme TEXT"},
            {SHORTCUTS_TRAIN, "keys TEXT, train_order REAL NOT NULL DEFAULT 0"},
            {COMPLETIONS, "command TEXT"},
    };

    /**
     * Nothing is opened here. SQLiteOpenHelper creates or opens the file, and calls onCreate or
     * onUpgrade, only on the first getReadableDatabase or getWritableDatabase call.
     */
    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Runs a linear scan over the 25 TABLES entries using exact, case-sensitive equality. For
     * example, "hosts" returns true, while "Hosts" and null return false. The content provider
     * relies on this check before a URI path segment is used as a table name.
     */
    public static boolean isKnownTable(String table) {
        for (String[] definition : TABLES) {
            if (definition[0].equals(table)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String[] definition : TABLES) {
            // For TAGS this runs: CREATE TABLE tags (_id INTEGER PRIMARY KEY AUTOINCREMENT,
            // id_on_server INTEGER, updated_at TEXT, status INTEGER NOT NULL DEFAULT 0, is_shared
            // INTEGER NOT NULL DEFAULT 0, title TEXT). No column declares a foreign key, so
            // creation order places no constraint on references.
            db.execSQL("CREATE TABLE " + definition[0] + " (" + SYNC_COLUMNS + ", " + definition[1] + ")");
        }
    }

    /**
     * Because this changes nothing, a table or column added to TABLES reaches only new database
     * files, since onCreate runs only for them. Existing installs keep their old schema unless a
     * migration is written here.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Version 1 is the only schema so far; there is nothing to migrate.
    }
}
