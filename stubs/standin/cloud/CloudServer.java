// Stand-in for the app's cloud service (a server that cannot be had here): a small HTTP server on 127.0.0.1 that
// keeps accounts (each with its salts, plan, devices and settings), each account's synced vault objects and connection
// history in memory and answers the app's REST calls from them. A team's members share a vault: the objects they sync
// as shared go there, and an account with no team is refused shared data. The start command and tests start it and
// point the app's base-address setting at it.
package standin.cloud;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public final class CloudServer {

    /** Which collection a reference field of an uploaded object points into. */
    private static final Map<String, String> REFERENCES = new HashMap<>();

    static {
        REFERENCES.put("group", "group_set");
        REFERENCES.put("parent_group", "group_set");
        REFERENCES.put("ssh_config", "sshconfig_set");
        REFERENCES.put("telnet_config", "telnetconfig_set");
        REFERENCES.put("identity", "identity_set");
        REFERENCES.put("ssh_key", "sshkeycrypt_set");
        REFERENCES.put("host", "host_set");
        REFERENCES.put("tag", "tag_set");
        REFERENCES.put("snippet", "snippet_set");
        REFERENCES.put("proxycommand", "proxycommand_set");
    }

    private final HttpServer server;
    private final Gson gson = new Gson();
    private final AtomicLong ids = new AtomicLong(1000);
    private final Map<String, Account> accountsByUser = new HashMap<>();

    private final Map<String, SignInSession> signIns = new java.util.concurrent.ConcurrentHashMap<>();
    /** The e-mails the password-reset requests named. */
    public final List<String> passwordResets = java.util.Collections.synchronizedList(new ArrayList<>());

    public CloudServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
    }

    public static final class Account {
        /** The account's e-mail; a change of e-mail renames it. */
        public volatile String username;
        public final String apiKey;
        public final String salt = randomBase64();
        public final String hmacSalt = randomBase64();
        /** The plan the account pays for; "Free" unless a test or try sets another. */
        public volatile String plan = "Free";
        /** The sync settings the app last put. */
        public volatile JsonObject settings;
        /** Verification emails sent to the account. */
        public final AtomicInteger verificationEmails = new AtomicInteger();
        /** collection name -> remote id -> stored object */
        final Map<String, Map<Long, JsonObject>> collections = new LinkedHashMap<>();
        final List<JsonObject> history = new ArrayList<>();
        JsonObject keySet;
        JsonObject encryptionKey;
        /** Device tokens of the devices signed in or activated, until they log out. */
        public final java.util.Set<String> devices = java.util.Collections.synchronizedSet(new java.util.HashSet<>());
        /** Team members' public keys (user, public_key or none, has_team_key), for the team owner. */
        final List<JsonObject> teamMemberKeys = new ArrayList<>();
        /** The team the account belongs to, or null. */
        volatile Team team;
        /** The expiry screen the account answer names (a trial or team plan that ended), or null. */
        public volatile String expiredScreenType;
        /** The current plan period, sent as "current_period" when set. */
        public volatile String periodFrom;
        public volatile String periodUntil;

        /** The SRP salt and verifier of the account's password; null for an account made without one. */
        byte[] srpSalt;
        java.math.BigInteger srpVerifier;
        /** Signs in only through the REST log-in (the SRP sign-in asks for it). */
        public volatile boolean legacy;

        Account(String username) {
            this.username = username;
            this.apiKey = UUID.randomUUID().toString().replace("-", "");
        }

        public synchronized Map<Long, JsonObject> collection(String name) {
            return collections.computeIfAbsent(name, key -> new LinkedHashMap<>());
        }
    }

    public CloudServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** Base address the app's setting takes, ending with a slash. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public synchronized Account createAccount(String username) {
        Account account = new Account(username);
        accountsByUser.put(username, account);
        return account;
    }

    /** The account kept under the e-mail, or null. */
    public synchronized Account account(String username) {
        return accountsByUser.get(username);
    }

    /** An account whose password is the given one, as its sign-up would have made it. */
    public synchronized Account createAccount(String username, String password) {
        Account account = createAccount(username);
        StringBuilder hex = new StringBuilder();
        for (byte b : password.getBytes(StandardCharsets.UTF_8)) {
            hex.append(String.format("%02X", b));
        }
        com.nimbusds.srp6.SRP6VerifierGenerator generator = new com.nimbusds.srp6.SRP6VerifierGenerator(SRP);
        account.srpSalt = generator.generateRandomSalt(16);
        account.srpVerifier = generator.generateVerifier(account.srpSalt, username.getBytes(StandardCharsets.UTF_8),
                hex.toString().getBytes(StandardCharsets.US_ASCII));
        return account;
    }

    /** Stores an object for the account as if another device had synced it; returns its remote id. */
    public long putObject(Account account, String collection, JsonObject object) {
        long id = ids.incrementAndGet();
        JsonObject stored = object.deepCopy();
        stored.addProperty("id", id);
        stored.addProperty("updated_at", now());
        synchronized (account) {
            account.collection(collection).put(id, stored);
        }
        return id;
    }

    public void deleteObject(Account account, String collection, long id) {
        synchronized (account) {
            account.collection(collection).remove(id);
        }
    }

    public List<JsonObject> objects(Account account, String collection) {
        synchronized (account) {
            return new ArrayList<>(account.collection(collection).values());
        }
    }

    /** Adds a connection to the account's history; returns it with its id. */
    public JsonObject addHistory(Account account, JsonObject entry) {
        synchronized (account) {
            JsonObject stored = entry.deepCopy();
            stored.addProperty("id", ids.incrementAndGet());
            account.history.add(stored);
            return stored;
        }
    }

    public int historySize(Account account) {
        synchronized (account) {
            return account.history.size();
        }
    }

    private static String randomBase64() {
        byte[] bytes = new byte[16];
        new java.security.SecureRandom().nextBytes(bytes);
        return java.util.Base64.getEncoder().encodeToString(bytes);
    }

    private static String now() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
        format.setTimeZone(TimeZone.getDefault());
        return format.format(new Date());
    }

    private synchronized Account authorize(HttpExchange exchange) {
        // "ApiKey <username>:<key>"
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        if (header == null || !header.startsWith("ApiKey ")) {
            return null;
        }
        String credentials = header.substring("ApiKey ".length());
        int colon = credentials.lastIndexOf(':');
        if (colon < 0) {
            return null;
        }
        Account account = accountsByUser.get(credentials.substring(0, colon));
        return account != null && account.apiKey.equals(credentials.substring(colon + 1)) ? account : null;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String method = exchange.getRequestMethod();
            if (path.endsWith("/auth/social/") && "POST".equals(method)) {
                socialSignIn(exchange, JsonParser.parseString(body(exchange)).getAsJsonObject());
                return;
            }
            if (path.contains("/api/v1/auth/") && "POST".equals(method)) {
                JsonObject request = JsonParser.parseString(body(exchange)).getAsJsonObject();
                if (twoFactorSignInCall(exchange, path, request) || signInCall(exchange, path, request)) {
                    return;
                }
            }
            Account account = authorize(exchange);
            if (account == null) {
                send(exchange, 401, error("Invalid API key."));
                return;
            }
            if (twoFactorCall(exchange, account, path, method) || plansCall(exchange, account, path, method)
                    || inAppCall(exchange, account, path, method)) {
                return;
            }
            if (teamTrialCall(exchange, account, path, method)) {
                return;
            }
            if (accountChangeCall(exchange, account, path, method)) {
                return;
            }
            if (path.endsWith("/terminal/bulk/") && "POST".equals(method)) {
                bulk(exchange, account, JsonParser.parseString(body(exchange)).getAsJsonObject());
            } else if (path.endsWith("/terminal/bulk/") && "GET".equals(method)) {
                bulk(exchange, account, new JsonObject());
            } else if (path.endsWith("/crypto/keyset/") || path.endsWith("/crypto/encryption-key/")) {
                keys(exchange, account, path.endsWith("/crypto/keyset/"), method);
            } else if (path.endsWith("/crypto/team-member-keys/approve/")) {
                approveTeamMemberKey(exchange, account);
            } else if (path.endsWith("/crypto/team-member-keys/")) {
                teamMemberKeys(exchange, account);
            } else if (path.endsWith("/account/bulk/")) {
                send(exchange, 200, bulkAccount(account));
            } else if (path.endsWith("/account/device/activate/") || path.endsWith("/account/logout/")) {
                String device = JsonParser.parseString(body(exchange)).getAsJsonObject().get("device_token").getAsString();
                if (path.endsWith("/activate/")) {
                    account.devices.add(device);
                } else {
                    account.devices.remove(device);
                }
                send(exchange, 204, null);
            } else if (path.endsWith("/account/verify-email/")) {
                account.verificationEmails.incrementAndGet();
                send(exchange, 204, null);
            } else if (path.endsWith("/account/settings/")) {
                account.settings = JsonParser.parseString(body(exchange)).getAsJsonObject();
                send(exchange, 200, account.settings);
            } else if (path.endsWith("/terminal/history/") && "GET".equals(method)) {
                history(exchange, account);
            } else if (path.endsWith("/terminal/history/") && "POST".equals(method)) {
                send(exchange, 201, addHistory(account, JsonParser.parseString(body(exchange)).getAsJsonObject()));
            } else if (path.endsWith("/terminal/history/") && "DELETE".equals(method)) {
                synchronized (account) {
                    account.history.clear();
                }
                send(exchange, 204, null);
            } else {
                send(exchange, 404, error("Not found."));
            }
        } catch (RuntimeException e) {
            send(exchange, 500, error(String.valueOf(e.getMessage())));
        } finally {
            exchange.close();
        }
    }

    /**
     * Applies an upload (lists of objects under their collection names, deletions under
     * "delete_sets") and answers with the account's whole vault. Objects without an id are created
     * and keep the client's local_id in the answer. A reference is a server id, {"id": n}, or
     * "<set>/<local id>" for an object created in the same upload; it is stored as {"id": n}. A
     * reference to an object the account does not hold refuses the whole upload with 400 and the
     * offending object.
     */
    private void bulk(HttpExchange exchange, Account account, JsonObject upload) throws IOException {
        synchronized (account) {
            JsonObject notTeamData = refuseSharedData(account, upload);
            if (notTeamData != null) {
                send(exchange, 400, notTeamData);
                return;
            }
            Map<String, Long> idsByLocalRef = new HashMap<>();
            List<Map.Entry<String, JsonObject>> received = new ArrayList<>();
            for (Map.Entry<String, JsonElement> entry : upload.entrySet()) {
                if (!entry.getKey().endsWith("_set") || !entry.getValue().isJsonArray()) {
                    continue;
                }
                for (JsonElement element : entry.getValue().getAsJsonArray()) {
                    JsonObject object = element.getAsJsonObject().deepCopy();
                    boolean known = object.has("id") && !object.get("id").isJsonNull();
                    long id = known ? object.get("id").getAsLong() : ids.incrementAndGet();
                    if (!known) {
                        object.addProperty("new_id", id);
                    }
                    if (object.has("local_id") && !object.get("local_id").isJsonNull()) {
                        idsByLocalRef.put(entry.getKey() + "/" + object.get("local_id").getAsLong(), id);
                    }
                    received.add(new java.util.AbstractMap.SimpleEntry<>(entry.getKey(), object));
                }
            }
            for (Map.Entry<String, JsonObject> entry : received) {
                JsonObject refused = resolveReferences(account, entry.getValue(), idsByLocalRef, received, entry.getKey());
                if (refused != null) {
                    send(exchange, 400, refused);
                    return;
                }
            }
            for (Map.Entry<String, JsonObject> entry : received) {
                JsonObject object = entry.getValue();
                if (object.has("new_id")) {
                    object.add("id", object.remove("new_id"));
                }
                object.addProperty("updated_at", now());
                store(account, entry.getKey(), object);
            }
            if (upload.has("delete_sets") && upload.get("delete_sets").isJsonObject()) {
                for (Map.Entry<String, JsonElement> entry : upload.getAsJsonObject("delete_sets").entrySet()) {
                    for (JsonElement id : entry.getValue().getAsJsonArray()) {
                        account.collection(entry.getKey()).remove(id.getAsLong());
                        if (account.team != null) {
                            account.team.collection(entry.getKey()).remove(id.getAsLong());
                        }
                    }
                }
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("last_synced", now());
            for (Map.Entry<String, Map<Long, JsonObject>> collection : account.collections.entrySet()) {
                JsonArray objects = new JsonArray();
                collection.getValue().values().forEach(objects::add);
                answer.add(collection.getKey(), objects);
            }
            addTeamVault(account, answer);
            answer.add("delete_sets", new JsonObject());
            send(exchange, 200, answer);
        }
    }

    private JsonObject resolveReferences(Account account, JsonObject object, Map<String, Long> idsByLocalRef,
                                         List<Map.Entry<String, JsonObject>> received, String collectionName) {
        for (Map.Entry<String, String> reference : REFERENCES.entrySet()) {
            JsonElement value = object.get(reference.getKey());
            if (value == null || value.isJsonNull()) {
                continue;
            }
            Long remoteId = null;
            boolean found;
            if (value.isJsonPrimitive() && value.getAsJsonPrimitive().isString()) {
                remoteId = idsByLocalRef.get(value.getAsString());
                found = remoteId != null;
            } else {
                remoteId = value.isJsonObject() ? value.getAsJsonObject().get("id").getAsLong() : value.getAsLong();
                found = holds(account, reference.getValue(), remoteId)
                        || uploaded(received, reference.getValue(), remoteId);
            }
            if (!found) {
                JsonObject refused = new JsonObject();
                refused.add("local_id", object.get("local_id"));
                refused.add("remote_id", object.get("id"));
                refused.addProperty("error_message", "The " + reference.getKey() + " " + value + " does not exist.");
                refused.addProperty("object_type", collectionName);
                return refused;
            }
            JsonObject normalized = new JsonObject();
            normalized.addProperty("id", remoteId);
            object.add(reference.getKey(), normalized);
        }
        return null;
    }

    private static boolean uploaded(List<Map.Entry<String, JsonObject>> received, String collection, long id) {
        for (Map.Entry<String, JsonObject> entry : received) {
            JsonObject object = entry.getValue();
            long objectId = object.has("new_id") ? object.get("new_id").getAsLong() : object.get("id").getAsLong();
            if (entry.getKey().equals(collection) && objectId == id) {
                return true;
            }
        }
        return false;
    }

    private JsonObject bulkAccount(Account account) {
        JsonObject answer = new JsonObject();
        JsonObject user = new JsonObject();
        user.addProperty("email", account.username);
        user.addProperty("plan_type", account.plan);
        user.addProperty("user_type", account.plan);
        user.addProperty("is_paid", isPaid(account));
        answer.add("account", user);
        addTeam(account, user, answer);
        addTeamTrialPeriod(account, user);
        addExpiry(account, user);
        if (teamTrialEnded(account) && account.expiredScreenType == null) {
            user.addProperty("expired_screen_type", "TRIAL_TEAM_OWNER");
        }
        addFeatureToggles(account, user);
        return answer;
    }

    /** A team: its name, its owner, and the vault its members share. */
    public static final class Team {
        public final String name;
        final Account owner;
        final Map<String, Map<Long, JsonObject>> collections = new LinkedHashMap<>();

        Team(String name, Account owner) {
            this.name = name;
            this.owner = owner;
        }

        synchronized Map<Long, JsonObject> collection(String name) {
            return collections.computeIfAbsent(name, key -> new LinkedHashMap<>());
        }
    }

    /** The owner's new team, the owner its first member. */
    public Team createTeam(String name, Account owner) {
        Team team = new Team(name, owner);
        owner.team = team;
        return team;
    }

    public void addToTeam(Team team, Account member) {
        member.team = team;
    }

    /** The team's shared objects of a collection. */
    public List<JsonObject> sharedObjects(Team team, String collection) {
        synchronized (team) {
            return new ArrayList<>(team.collection(collection).values());
        }
    }

    /** What goes to the team: an object marked shared, and every shared credentials link. */
    private static boolean isShared(String collection, JsonObject object) {
        return collection.startsWith("shared") || object.has("shared") && !object.get("shared").isJsonNull() && object.get("shared").getAsBoolean();
    }

    /**
     * An account without a team may not create shared data: the upload is refused with 400 and
     * the first shared object, as the app reads a refused bulk.
     */
    private static JsonObject refuseSharedData(Account account, JsonObject upload) {
        if (account.team != null) {
            return null;
        }
        for (Map.Entry<String, JsonElement> entry : upload.entrySet()) {
            if (!entry.getKey().endsWith("_set") || !entry.getValue().isJsonArray()) {
                continue;
            }
            for (JsonElement element : entry.getValue().getAsJsonArray()) {
                JsonObject object = element.getAsJsonObject();
                if (isShared(entry.getKey(), object)) {
                    JsonObject refused = new JsonObject();
                    refused.add("local_id", object.get("local_id"));
                    refused.add("remote_id", object.get("id"));
                    refused.addProperty("error_message", "User does not have permission to create shared data.");
                    refused.addProperty("object_type", entry.getKey());
                    return refused;
                }
            }
        }
        return null;
    }

    private static boolean holds(Account account, String collection, long id) {
        return account.collection(collection).containsKey(id)
                || account.team != null && account.team.collection(collection).containsKey(id);
    }

    /** A shared object goes to the team's vault, any other to the account's own; it leaves the other one. */
    private static void store(Account account, String collection, JsonObject object) {
        long id = object.get("id").getAsLong();
        boolean shared = account.team != null && isShared(collection, object);
        (shared ? account.team.collection(collection) : account.collection(collection)).put(id, object);
        (shared ? account.collection(collection) : account.team != null ? account.team.collection(collection) : new HashMap<Long, JsonObject>()).remove(id);
    }

    /** The team's shared objects go to each member with the member's own. */
    private static void addTeamVault(Account account, JsonObject answer) {
        Team team = account.team;
        if (team == null) {
            return;
        }
        synchronized (team) {
            for (Map.Entry<String, Map<Long, JsonObject>> collection : team.collections.entrySet()) {
                JsonArray objects = answer.has(collection.getKey()) ? answer.getAsJsonArray(collection.getKey()) : new JsonArray();
                collection.getValue().values().forEach(objects::add);
                answer.add(collection.getKey(), objects);
            }
        }
    }

    /** A member of a team is told so, with the team and the member's role. */
    private static void addTeam(Account account, JsonObject user, JsonObject answer) {
        Team team = account.team;
        user.addProperty("team", team != null);
        if (team == null) {
            return;
        }
        JsonObject teamJson = new JsonObject();
        teamJson.addProperty("id", Math.abs((long) team.name.hashCode()));
        teamJson.addProperty("name", team.name);
        teamJson.addProperty("owner", team.owner.username);
        teamJson.addProperty("role", team.owner == account ? "owner" : "member");
        teamJson.addProperty("is_active", true);
        answer.add("team", teamJson);
    }

    /**
     * A team trial: the team an account started by asking for it (it owns the team, whose trial
     * began at from and ends at until) and the colleagues its members invited (e-mail, role).
     */
    public static final class TeamTrial {
        public final Team team;
        public final java.time.Instant from = java.time.Instant.now();
        public volatile java.time.Instant until;
        public final List<JsonObject> invitations = java.util.Collections.synchronizedList(new ArrayList<>());

        TeamTrial(Team team, int days) {
            this.team = team;
            this.until = from.plus(java.time.Duration.ofDays(days));
        }
    }

    private final Map<Team, TeamTrial> teamTrials = new java.util.concurrent.ConcurrentHashMap<>();
    /** When team trials were asked for, within the last TEAM_TRIAL_WINDOW. */
    private final List<Long> teamTrialRequests = new ArrayList<>();
    private static final long TEAM_TRIAL_WINDOW = 600_000;
    /** How many team trials may be asked for within TEAM_TRIAL_WINDOW; more are throttled (a test or try may lower it). */
    public volatile int teamTrialRequestsPerWindow = 5;

    /** Starts a team trial: the owner's new team, on the plan "TEAM_TRIAL" for days. */
    public TeamTrial startTeamTrial(Account owner, String teamName, int days) {
        Team team = createTeam(teamName, owner);
        owner.plan = "TEAM_TRIAL";
        TeamTrial trial = new TeamTrial(team, days);
        teamTrials.put(team, trial);
        return trial;
    }

    /** Whether the account owns a team trial whose end has come. */
    private boolean teamTrialEnded(Account account) {
        TeamTrial trial = teamTrial(account);
        return trial != null && trial.team.owner == account && !java.time.Instant.now().isBefore(trial.until);
    }

    /** A plan other than "Free" is paid, unless it is a team trial past its end. */
    private boolean isPaid(Account account) {
        return !"Free".equals(account.plan) && !teamTrialEnded(account);
    }

    /** The account's team trial (of its team), or null. */
    public TeamTrial teamTrial(Account account) {
        Team team = account.team;
        return team == null ? null : teamTrials.get(team);
    }

    /**
     * The team-trial calls: starting one (a team of the posted name that the account owns; asked
     * again by its owner it answers the same team; refused to a member of another team; throttled
     * past the requests a window allows, 429 with the seconds left), and inviting a colleague to
     * the account's team (an e-mail that is not well formed, or of a member already, is refused
     * with 400 naming "email"). Returns false for other calls.
     */
    private boolean teamTrialCall(HttpExchange exchange, Account account, String path, String method) throws IOException {
        if (!"POST".equals(method) || !path.endsWith("/account/team-trial/") && !path.endsWith("/account/team/invite/")) {
            return false;
        }
        JsonObject request = JsonParser.parseString(body(exchange)).getAsJsonObject();
        if (path.endsWith("/account/team/invite/")) {
            invite(exchange, account, string(request, "email"), string(request, "role"));
            return true;
        }
        synchronized (teamTrialRequests) {
            long now = System.currentTimeMillis();
            teamTrialRequests.removeIf(at -> at <= now - TEAM_TRIAL_WINDOW);
            if (teamTrialRequests.size() >= teamTrialRequestsPerWindow) {
                long waitUntil = teamTrialRequests.isEmpty() ? now + TEAM_TRIAL_WINDOW : teamTrialRequests.get(0) + TEAM_TRIAL_WINDOW;
                exchange.getResponseHeaders().set("Retry-After", String.valueOf((waitUntil - now + 999) / 1000));
                send(exchange, 429, error("Too many requests."));
                return true;
            }
            teamTrialRequests.add(now);
        }
        String name = string(request, "team_name").trim();
        TeamTrial trial;
        synchronized (account) {
            if (account.team != null && account.team.owner != account) {
                send(exchange, 400, error("You are already a member of a team."));
                return true;
            }
            if (name.isEmpty()) {
                send(exchange, 400, error("The team needs a name."));
                return true;
            }
            trial = account.team != null ? teamTrial(account) : startTeamTrial(account, name, 14);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("id", Math.abs((long) trial.team.name.hashCode()));
        answer.addProperty("name", trial.team.name);
        send(exchange, 201, answer);
        return true;
    }

    private void invite(HttpExchange exchange, Account account, String email, String role) throws IOException {
        TeamTrial trial = teamTrial(account);
        String refused = null;
        if (trial == null) {
            send(exchange, 400, error("You are not a member of a team trial."));
            return;
        } else if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            refused = "Enter a valid email address.";
        } else {
            Account invited = account(email);
            if (invited != null && invited.team == trial.team) {
                refused = "This user is already a member of the team.";
            }
        }
        if (refused != null) {
            JsonObject answer = new JsonObject();
            JsonArray messages = new JsonArray();
            messages.add(refused);
            answer.add("email", messages);
            send(exchange, 400, answer);
            return;
        }
        JsonObject invitation = new JsonObject();
        invitation.addProperty("email", email);
        invitation.addProperty("role", role);
        trial.invitations.add(invitation);
        send(exchange, 201, invitation);
    }

    /** A team trial's owner is told when the trial ends, and the server's time. */
    private void addTeamTrialPeriod(Account account, JsonObject user) {
        TeamTrial trial = teamTrial(account);
        if (trial == null) {
            return;
        }
        JsonObject period = new JsonObject();
        period.addProperty("from", trial.from.toString());
        period.addProperty("until", trial.until.toString());
        user.add("current_period", period);
        user.addProperty("now", java.time.Instant.now().toString());
    }

    /** The account's key set or team encryption key: POST stores it, GET answers it or 404. */
    private void keys(HttpExchange exchange, Account account, boolean keySet, String method) throws IOException {
        synchronized (account) {
            if ("POST".equals(method)) {
                JsonObject posted = JsonParser.parseString(body(exchange)).getAsJsonObject();
                if (keySet) {
                    account.keySet = posted;
                } else {
                    account.encryptionKey = new JsonObject();
                    account.encryptionKey.add("encrypted_key", posted.get("encrypted_key"));
                }
                send(exchange, 201, keySet ? account.keySet : account.encryptionKey);
                return;
            }
            JsonObject stored = keySet ? account.keySet : account.encryptionKey;
            send(exchange, stored == null ? 404 : 200, stored == null ? error("Not found.") : stored);
        }
    }

    /** Accounts here have no team: the collection holds this account's own public key, once posted. */
    private void teamMemberKeys(HttpExchange exchange, Account account) throws IOException {
        JsonArray objects = new JsonArray();
        synchronized (account) {
            if (account.keySet != null) {
                JsonObject member = new JsonObject();
                member.addProperty("user", account.username);
                member.add("public_key", account.keySet.get("public_key"));
                objects.add(member);
            }
            account.teamMemberKeys.forEach(objects::add);
        }
        JsonObject answer = new JsonObject();
        answer.add("objects", objects);
        JsonObject meta = new JsonObject();
        meta.addProperty("total_count", objects.size());
        answer.add("meta", meta);
        send(exchange, 200, answer);
    }

    /** A member of the account's team with a public key (null: none yet), not yet approved. */
    public void addTeamMember(Account account, String user, String publicKey) {
        JsonObject member = new JsonObject();
        member.addProperty("user", user);
        member.addProperty("public_key", publicKey);
        member.addProperty("has_team_key", false);
        synchronized (account) {
            account.teamMemberKeys.add(member);
        }
    }

    /**
     * The owner approves a member's public key: the member gets the team key. A key other than the
     * member's current one (or none) is refused with 400.
     */
    private void approveTeamMemberKey(HttpExchange exchange, Account account) throws IOException {
        JsonObject posted = JsonParser.parseString(body(exchange)).getAsJsonObject();
        synchronized (account) {
            for (JsonObject member : account.teamMemberKeys) {
                if (member.get("user").equals(posted.get("user")) && !member.get("public_key").isJsonNull()
                        && member.get("public_key").equals(posted.get("public_key"))) {
                    member.addProperty("has_team_key", true);
                    send(exchange, 200, member);
                    return;
                }
            }
        }
        send(exchange, 400, error("No such member key."));
    }

    /** History pages of ten, newest first: ?page=N (from 1). */
    private void history(HttpExchange exchange, Account account) throws IOException {
        String query = exchange.getRequestURI().getQuery();
        int page = 1;
        if (query != null) {
            for (String parameter : query.split("&")) {
                if (parameter.startsWith("page=")) {
                    page = Integer.parseInt(parameter.substring(5));
                }
            }
        }
        JsonArray objects = new JsonArray();
        int from = (page - 1) * 10;
        for (int i = account.history.size() - 1 - from; i >= 0 && objects.size() < 10; i--) {
            objects.add(account.history.get(i));
        }
        JsonObject answer = new JsonObject();
        answer.add("objects", objects);
        answer.addProperty("next", from + 10 < account.history.size() ? page + 1 : 0);
        send(exchange, 200, answer);
    }

    /**
     * Sign-in with an identity token (type 1 Google, 2 Apple). The token is the identity provider's
     * ID token, "header.payload.signature" in Base64url; its "email" claim must name the posted
     * email. A known account answers its API key; an unknown one 404.
     */
    private void socialSignIn(HttpExchange exchange, JsonObject request) throws IOException {
        String email = request.has("email") ? request.get("email").getAsString() : "";
        int type = request.has("type") ? request.get("type").getAsInt() : 0;
        if (type != 1 && type != 2) {
            send(exchange, 400, error("Unknown sign-in provider."));
            return;
        }
        String claimed = null;
        String[] parts = request.has("token") ? request.get("token").getAsString().split("\\.", -1) : new String[0];
        if (parts.length == 3) {
            try {
                JsonObject payload = JsonParser.parseString(new String(
                        java.util.Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8)).getAsJsonObject();
                claimed = payload.has("email") ? payload.get("email").getAsString() : null;
            } catch (RuntimeException e) {
                claimed = null;
            }
        }
        if (claimed == null || !claimed.equalsIgnoreCase(email)) {
            send(exchange, 401, error("Invalid identity token."));
            return;
        }
        Account account;
        synchronized (this) {
            account = accountsByUser.get(email);
        }
        if (account == null) {
            send(exchange, 404, error("No account with this email."));
            return;
        }
        JsonObject answer = new JsonObject();
        synchronized (account) {
            if (request.has("device_token")) {
                account.devices.add(request.get("device_token").getAsString());
            }
            answer.addProperty("username", account.username);
            answer.addProperty("key", account.apiKey);
            answer.addProperty("salt", account.salt);
            answer.addProperty("hmac_salt", account.hmacSalt);
        }
        send(exchange, 200, answer);
    }

    private static final com.nimbusds.srp6.SRP6CryptoParams SRP = com.nimbusds.srp6.SRP6CryptoParams.getInstance(2048, "SHA-256");

    private static final class SignInSession {
        final Account account;
        final com.nimbusds.srp6.SRP6ServerSession srp = new com.nimbusds.srp6.SRP6ServerSession(SRP);
        final String deviceToken;

        SignInSession(Account account, String deviceToken) {
            this.account = account;
            this.deviceToken = deviceToken;
        }
    }

    /**
     * The sign-in calls: sign-up (SRP salt and verifier; an e-mail already kept is refused with 409,
     * an empty reCAPTCHA token with 400), the SRP sign-in's two steps (the last answers the API key
     * encrypted with the session's key), the REST log-in of a legacy account, and the password-reset
     * request. Returns false for a path that is none of them.
     */
    private boolean signInCall(HttpExchange exchange, String path, JsonObject request) throws IOException {
        if (path.endsWith("/auth/signup/")) {
            String email = string(request, "email");
            if (string(request, "recaptcha_token").isEmpty()) {
                JsonObject refused = error("Invalid reCAPTCHA.");
                refused.add("recaptcha_token", new JsonArray());
                send(exchange, 400, refused);
                return true;
            }
            if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                send(exchange, 400, error("Enter a valid e-mail address."));
                return true;
            }
            synchronized (this) {
                if (accountsByUser.containsKey(email)) {
                    send(exchange, 409, error("An account with this e-mail already exists."));
                    return true;
                }
                Account account = createAccount(email);
                account.srpSalt = java.util.Base64.getDecoder().decode(string(request, "srp_salt"));
                account.srpVerifier = com.nimbusds.srp6.BigIntegerUtils.bigIntegerFromBytes(
                        java.util.Base64.getDecoder().decode(string(request, "srp_verifier")));
            }
            send(exchange, 201, new JsonObject());
        } else if (path.endsWith("/auth/signin/")) {
            Account account;
            synchronized (this) {
                account = accountsByUser.get(string(request, "username"));
            }
            JsonObject answer = new JsonObject();
            if (account == null || account.srpVerifier == null) {
                send(exchange, 401, error("Invalid credentials."));
                return true;
            } else if (account.legacy) {
                answer.addProperty("status", "legacy");
            } else {
                JsonObject device = request.getAsJsonObject("device");
                SignInSession session = new SignInSession(account, device != null ? string(device, "token") : "");
                String id = UUID.randomUUID().toString();
                signIns.put(id, session);
                java.math.BigInteger b = session.srp.step1(account.username,
                        com.nimbusds.srp6.BigIntegerUtils.bigIntegerFromBytes(account.srpSalt), account.srpVerifier);
                answer.addProperty("status", "public_data");
                answer.addProperty("session", id);
                answer.addProperty("public_data", base64(b));
                answer.addProperty("salt", java.util.Base64.getEncoder().encodeToString(account.srpSalt));
                answer.addProperty("identifier", account.username);
            }
            send(exchange, 200, answer);
        } else if (path.endsWith("/auth/signin/proof/")) {
            SignInSession session = signIns.remove(string(request, "session"));
            java.math.BigInteger serverProof;
            try {
                serverProof = session == null ? null : session.srp.step2(unbase64(string(request, "public_data")),
                        unbase64(string(request, "proof")));
            } catch (com.nimbusds.srp6.SRP6Exception e) {
                serverProof = null;
            }
            if (serverProof == null) {
                send(exchange, 401, error("Invalid credentials."));
                return true;
            }
            Account account = session.account;
            account.devices.add(session.deviceToken);
            byte[] sessionSalt = new byte[16];
            new java.security.SecureRandom().nextBytes(sessionSalt);
            JsonObject answer = new JsonObject();
            answer.addProperty("status", "proof");
            answer.addProperty("server_proof", base64(serverProof));
            answer.addProperty("encrypted_api_key", encryptApiKey(account,
                    com.nimbusds.srp6.BigIntegerUtils.bigIntegerToBytes(session.srp.getSessionKey()), sessionSalt));
            answer.addProperty("salt", account.salt);
            answer.addProperty("hmac_salt", account.hmacSalt);
            answer.addProperty("session_salt", java.util.Base64.getEncoder().encodeToString(sessionSalt));
            JsonObject state = new JsonObject();
            state.addProperty("accountId", ids.incrementAndGet());
            state.addProperty("username", account.username);
            state.addProperty("email", account.username);
            state.addProperty("isPaid", isPaid(account));
            state.addProperty("isTeamMember", account.team != null);
            state.addProperty("isVerified", true);
            JsonObject bulk = new JsonObject();
            bulk.add("account", state);
            answer.add("bulk_account", bulk);
            send(exchange, 200, answer);
        } else if (path.endsWith("/auth/login/")) {
            Account account;
            synchronized (this) {
                account = accountsByUser.get(string(request, "username"));
            }
            if (account == null || account.srpVerifier == null || !account.srpVerifier.equals(
                    new com.nimbusds.srp6.SRP6VerifierGenerator(SRP).generateVerifier(account.srpSalt,
                            account.username.getBytes(StandardCharsets.UTF_8),
                            unhex(string(request, "password"))))) {
                send(exchange, 400, error("Wrong e-mail or password."));
                return true;
            }
            JsonObject apiKey = new JsonObject();
            apiKey.addProperty("username", account.username);
            apiKey.addProperty("key", account.apiKey);
            apiKey.addProperty("base64Salt", account.salt);
            apiKey.addProperty("base64HMacSalt", account.hmacSalt);
            JsonObject bulk = bulkAccount(account);
            bulk.getAsJsonObject("account").addProperty("team", account.team != null);
            JsonObject answer = new JsonObject();
            answer.add("api_key", apiKey);
            answer.add("bulk_account", bulk);
            send(exchange, 200, answer);
        } else if (path.endsWith("/auth/password-reset/")) {
            passwordResets.add(string(request, "email"));
            send(exchange, 204, null);
        } else {
            return false;
        }
        return true;
    }

    /** AES-GCM, [12-byte IV][ciphertext and tag], under HMAC-SHA256(session salt, shared secret). */
    private static String encryptApiKey(Account account, byte[] sharedSecret, byte[] sessionSalt) {
        try {
            javax.crypto.Mac mac = javax.crypto.Mac.getInstance("HmacSHA256");
            mac.init(new javax.crypto.spec.SecretKeySpec(sessionSalt, "HmacSHA256"));
            byte[] iv = new byte[12];
            new java.security.SecureRandom().nextBytes(iv);
            javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(javax.crypto.Cipher.ENCRYPT_MODE, new javax.crypto.spec.SecretKeySpec(mac.doFinal(sharedSecret), "AES"),
                    new javax.crypto.spec.GCMParameterSpec(128, iv));
            byte[] sealed = cipher.doFinal(account.apiKey.getBytes(StandardCharsets.UTF_8));
            byte[] out = new byte[iv.length + sealed.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(sealed, 0, out, iv.length, sealed.length);
            return java.util.Base64.getEncoder().encodeToString(out);
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Two-factor state of an account: the TOTP secret (Base32) while two-factor is on, the one
     * being set up, whether the account's team requires it before sync; and the wrong master
     * passwords given for a security token (three lock the token for a minute).
     */
    public static final class TwoFactor {
        public volatile String secret;
        volatile String pending;
        public volatile boolean required;
        int failedTokenAttempts;
        long lockedUntil;
    }

    private final Map<String, TwoFactor> twoFactors = new java.util.concurrent.ConcurrentHashMap<>();

    public TwoFactor twoFactor(Account account) {
        return twoFactors.computeIfAbsent(account.username, name -> new TwoFactor());
    }

    /** Turns two-factor on for the account; returns the secret its user's authenticator app keeps. */
    public String enableTwoFactor(Account account) {
        TwoFactor twoFactor = twoFactor(account);
        twoFactor.secret = newTotpSecret();
        return twoFactor.secret;
    }

    private static String newTotpSecret() {
        byte[] secret = new byte[20];
        new java.security.SecureRandom().nextBytes(secret);
        return new org.apache.commons.codec.binary.Base32().encodeToString(secret);
    }

    /** A code of the secret for this 30-second step, the one before or the one after (RFC 6238). */
    private static boolean totpValid(String secret, String code) {
        if (secret == null || code == null || code.isEmpty()) {
            return false;
        }
        try {
            com.eatthepath.otp.TimeBasedOneTimePasswordGenerator totp = new com.eatthepath.otp.TimeBasedOneTimePasswordGenerator();
            java.security.Key key = new javax.crypto.spec.SecretKeySpec(
                    new org.apache.commons.codec.binary.Base32().decode(secret), totp.getAlgorithm());
            java.time.Instant now = java.time.Instant.now();
            for (int step = -1; step <= 1; step++) {
                int expected = totp.generateOneTimePassword(key, now.plus(totp.getTimeStep().multipliedBy(step)));
                if (code.equals(String.format("%06d", expected))) {
                    return true;
                }
            }
            return false;
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Before the sign-in calls: an account with two-factor on signs in only with a valid code
     * ("otp_token"); the SRP sign-in answers "otp_error", the REST log-in a 400 naming
     * "authy_token". Also the security token asked for over the sign-in channel (the API key in
     * the message). Returns false when the sign-in call goes on.
     */
    private boolean twoFactorSignInCall(HttpExchange exchange, String path, JsonObject request) throws IOException {
        if (path.endsWith("/auth/security-token/")) {
            Account account = null;
            synchronized (this) {
                for (Account candidate : accountsByUser.values()) {
                    if (candidate.apiKey.equals(string(request, "api_key"))) {
                        account = candidate;
                    }
                }
            }
            if (account == null) {
                send(exchange, 401, error("Authentication required."));
            } else {
                securityToken(exchange, account, string(request, "password").getBytes(StandardCharsets.US_ASCII));
            }
            return true;
        }
        if (!path.endsWith("/auth/signin/") && !path.endsWith("/auth/login/")) {
            return false;
        }
        TwoFactor twoFactor = twoFactors.get(string(request, "username"));
        String code = string(request, "otp_token");
        if (twoFactor == null || twoFactor.secret == null || totpValid(twoFactor.secret, code)) {
            return false;
        }
        String detail = code.isEmpty() ? "Enter the two-factor code." : "Invalid two-factor code.";
        if (path.endsWith("/auth/signin/")) {
            JsonObject answer = error(detail);
            answer.addProperty("status", "otp_error");
            send(exchange, 200, answer);
        } else {
            JsonObject answer = new JsonObject();
            JsonArray messages = new JsonArray();
            messages.add(detail);
            answer.add("authy_token", messages);
            send(exchange, 400, answer);
        }
        return true;
    }

    /**
     * The signed-in account's two-factor set-up (a new secret; on with a code of it; off with a
     * code), the security token against its master password, and sync refused with 487 while its
     * team requires two-factor that is off. Returns false for other calls.
     */
    private boolean twoFactorCall(HttpExchange exchange, Account account, String path, String method) throws IOException {
        TwoFactor twoFactor = twoFactor(account);
        if (path.endsWith("/terminal/bulk/") && twoFactor.required && twoFactor.secret == null) {
            send(exchange, 487, error("Two factor auth should be set up before sync."));
        } else if (path.endsWith("/account/2fa/totp/") && "POST".equals(method)) {
            twoFactor.pending = newTotpSecret();
            JsonObject answer = new JsonObject();
            answer.addProperty("secret", twoFactor.pending);
            send(exchange, 200, answer);
        } else if (path.endsWith("/account/2fa/totp/enable/") || path.endsWith("/account/2fa/disable/")) {
            boolean enable = path.endsWith("/enable/");
            String code = string(JsonParser.parseString(body(exchange)).getAsJsonObject(), "code");
            if (!totpValid(enable ? twoFactor.pending : twoFactor.secret, code)) {
                send(exchange, 400, error("Invalid two-factor code."));
                return true;
            }
            twoFactor.secret = enable ? twoFactor.pending : null;
            twoFactor.pending = null;
            send(exchange, 200, new JsonObject());
        } else if (path.endsWith("/account/security-token/")) {
            securityToken(exchange, account, unhex(string(JsonParser.parseString(body(exchange)).getAsJsonObject(), "password")));
        } else {
            return false;
        }
        return true;
    }

    /** A security token for the right master password (as the SRP sign-in takes it). */
    private void securityToken(HttpExchange exchange, Account account, byte[] password) throws IOException {
        TwoFactor twoFactor = twoFactor(account);
        synchronized (twoFactor) {
            long wait = twoFactor.lockedUntil - System.currentTimeMillis();
            if (wait > 0) {
                exchange.getResponseHeaders().set("Retry-After", String.valueOf((wait + 999) / 1000));
                send(exchange, 429, error("Too many attempts."));
                return;
            }
            if (account.srpVerifier == null || !account.srpVerifier.equals(new com.nimbusds.srp6.SRP6VerifierGenerator(SRP)
                    .generateVerifier(account.srpSalt, account.username.getBytes(StandardCharsets.UTF_8), password))) {
                if (++twoFactor.failedTokenAttempts >= 3) {
                    twoFactor.failedTokenAttempts = 0;
                    twoFactor.lockedUntil = System.currentTimeMillis() + 60_000;
                }
                send(exchange, 403, error("Wrong password."));
                return;
            }
            twoFactor.failedTokenAttempts = 0;
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("token", UUID.randomUUID().toString());
        inApp(account).securityTokens.add(answer.get("token").getAsString());
        send(exchange, 200, answer);
    }

    private static String string(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    /** The REST log-in sends the password's bytes hex-encoded. */
    private static byte[] unhex(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    private static String base64(java.math.BigInteger value) {
        return java.util.Base64.getEncoder().encodeToString(com.nimbusds.srp6.BigIntegerUtils.bigIntegerToBytes(value));
    }

    private static java.math.BigInteger unbase64(String value) {
        return com.nimbusds.srp6.BigIntegerUtils.bigIntegerFromBytes(java.util.Base64.getDecoder().decode(value));
    }

    private static JsonObject error(String message) {
        JsonObject error = new JsonObject();
        error.addProperty("detail", message);
        return error;
    }

    private static String body(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private void send(HttpExchange exchange, int code, JsonObject body) throws IOException {
        byte[] bytes = body == null ? new byte[0] : gson.toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    // Plans and expiry: the account's expiry screen and period, the team's members, and the end of
    // a team trial, which moves the team's shared data into the account as its own.

    /** Stores an object in the team's shared vault as if a member had shared it; returns its remote id. */
    public long putSharedObject(Team team, String collection, JsonObject object) {
        long id = ids.incrementAndGet();
        JsonObject stored = object.deepCopy();
        stored.addProperty("id", id);
        stored.addProperty("shared", true);
        stored.addProperty("updated_at", now());
        team.collection(collection).put(id, stored);
        return id;
    }

    private static void addExpiry(Account account, JsonObject user) {
        user.addProperty("expired_screen_type", account.expiredScreenType);
        if (account.periodFrom != null || account.periodUntil != null) {
            JsonObject period = new JsonObject();
            period.addProperty("from", account.periodFrom);
            period.addProperty("until", account.periodUntil);
            user.add("current_period", period);
        }
    }

    /**
     * The team's members (GET teams/members/, with limit and offset), the account's shared data
     * (GET teams/deactivate/) and the end of the account's team trial (POST teams/deactivate/: the
     * posted objects become the account's own, its team and expiry screen end, it is left on the
     * free plan, and the answer is the account). Returns false for other paths.
     */
    private boolean plansCall(HttpExchange exchange, Account account, String path, String method) throws IOException {
        if (path.endsWith("/teams/members/") && "GET".equals(method)) {
            send(exchange, 200, teamMembers(account, exchange.getRequestURI().getQuery()));
        } else if (path.endsWith("/teams/deactivate/") && "GET".equals(method)) {
            JsonObject shared = new JsonObject();
            if (account.team != null) {
                synchronized (account.team) {
                    for (Map.Entry<String, Map<Long, JsonObject>> collection : account.team.collections.entrySet()) {
                        JsonArray objects = new JsonArray();
                        collection.getValue().values().forEach(objects::add);
                        shared.add(collection.getKey(), objects);
                    }
                }
            }
            send(exchange, 200, shared);
        } else if (path.endsWith("/teams/deactivate/") && "POST".equals(method)) {
            JsonObject terminal = JsonParser.parseString(body(exchange)).getAsJsonObject().getAsJsonObject("terminal");
            Team team = account.team;
            synchronized (account) {
                for (Map.Entry<String, JsonElement> entry : terminal.entrySet()) {
                    if (!entry.getKey().endsWith("_set")) {
                        continue;
                    }
                    for (JsonElement element : entry.getValue().getAsJsonArray()) {
                        JsonObject object = element.getAsJsonObject().deepCopy();
                        object.addProperty("updated_at", now());
                        account.collection(entry.getKey()).put(object.get("id").getAsLong(), object);
                        if (team != null) {
                            team.collection(entry.getKey()).remove(object.get("id").getAsLong());
                        }
                    }
                }
                account.team = null;
                account.expiredScreenType = null;
                account.plan = "Free";
            }
            JsonObject answer = new JsonObject();
            answer.add("bulk_account", bulkAccount(account));
            send(exchange, 200, answer);
        } else {
            return false;
        }
        return true;
    }

    // In-app messages, the team key exchange and the move to the new encryption

    /** An account's in-app messages, its switched-on features and its move to the new encryption. */
    public static final class InApp {
        final List<JsonObject> messages = new ArrayList<>();
        /** Feature toggles the account answer names ("new_crypto_migration" lets the account move). */
        public final java.util.Set<String> featureToggles = java.util.Collections.synchronizedSet(new java.util.HashSet<>());
        /** Already moved to the new encryption, and its public key there. */
        public volatile boolean migrated;
        public volatile String newCryptoPublicKey;
        /** The code last sent for the move (as if by e-mail); null when none is waiting. */
        public volatile String code;
        /** How long a sent code must wait before another can be sent. */
        public volatile int resendCoolDownSeconds = 60;
        long resendAt;
        final java.util.Set<String> securityTokens = java.util.Collections.synchronizedSet(new java.util.HashSet<>());
        /** The team key another member's device sealed for this account (encrypted_key, shared_secret). */
        public volatile JsonObject receivedKey;
    }

    private final Map<String, InApp> inApps = new java.util.concurrent.ConcurrentHashMap<>();

    public InApp inApp(Account account) {
        return inApps.computeIfAbsent(account.username, name -> new InApp());
    }

    /** A new active message for the account; the caller may add fields (button_name, terms_version...). */
    public JsonObject addMessage(Account account, String type, String action, String title, String description) {
        JsonObject message = new JsonObject();
        message.addProperty("id", ids.incrementAndGet());
        message.addProperty("type", type);
        message.addProperty("action", action);
        message.addProperty("title", title);
        message.addProperty("description", description);
        message.addProperty("created_at", now());
        message.addProperty("is_read", false);
        message.addProperty("is_active", true);
        InApp inApp = inApp(account);
        synchronized (inApp) {
            inApp.messages.add(message);
        }
        return message;
    }

    /**
     * A team member asks the owner for access to the team's data: a team-access message that also
     * opens the grant-access sheet, naming the member and the member's waiting encrypted key.
     */
    public JsonObject requestAccess(Account owner, Account member) {
        JsonObject message = addMessage(owner, "team_access", "termius-message://kex", "Access request", member.username);
        message.addProperty("member_id", Math.abs((long) member.username.hashCode()));
        message.addProperty("member_email", member.username);
        message.addProperty("encrypted_key", randomBase64());
        message.addProperty("button_name", "Grant access");
        return message;
    }

    private JsonObject message(InApp inApp, String path) {
        String[] parts = path.split("/");
        String id = parts[parts.length - 2];
        synchronized (inApp) {
            return inApp.messages.stream().filter(m -> m.get("id").getAsString().equals(id)).findFirst().orElse(null);
        }
    }

    private void addFeatureToggles(Account account, JsonObject user) {
        JsonObject toggles = new JsonObject();
        JsonArray names = new JsonArray();
        synchronized (inApp(account).featureToggles) {
            inApp(account).featureToggles.forEach(names::add);
        }
        toggles.add("toggles", names);
        user.add("feature_toggles", toggles);
    }

    private boolean inAppCall(HttpExchange exchange, Account account, String path, String method) throws IOException {
        InApp inApp = inApp(account);
        if (path.endsWith("/notifications/in-app/") && "GET".equals(method)) {
            JsonObject answer = new JsonObject();
            JsonArray objects = new JsonArray();
            synchronized (inApp) {
                inApp.messages.forEach(m -> objects.add(m.deepCopy()));
            }
            answer.add("objects", objects);
            send(exchange, 200, answer);
        } else if (path.contains("/notifications/in-app/") && "POST".equals(method)) {
            JsonObject message = message(inApp, path);
            if (message == null) {
                send(exchange, 404, error("No such message."));
            } else if (path.endsWith("/handled/")) {
                message.addProperty("is_active", false);
                send(exchange, 204, null);
            } else {
                message.add("survey_answer", JsonParser.parseString(body(exchange)).getAsJsonObject().get("answer"));
                send(exchange, 204, null);
            }
        } else if (path.endsWith("/crypto/encryption-key/") && "POST".equals(method)) {
            byte[] posted = body(exchange).getBytes(StandardCharsets.UTF_8);
            JsonObject key = JsonParser.parseString(new String(posted, StandardCharsets.UTF_8)).getAsJsonObject();
            if (!key.has("shared_secret")) {
                exchange.setStreams(new java.io.ByteArrayInputStream(posted), null);
                return false;
            }
            exchangeKey(exchange, inApp, key);
        } else if (path.contains("/crypto/migration/") && "POST".equals(method)) {
            migration(exchange, account, inApp, path);
        } else {
            return false;
        }
        return true;
    }

    private synchronized JsonObject teamMembers(Account account, String query) {
        int limit = Integer.MAX_VALUE;
        int offset = 0;
        for (String parameter : query == null ? new String[0] : query.split("&")) {
            if (parameter.startsWith("limit=")) {
                limit = Integer.parseInt(parameter.substring(6));
            } else if (parameter.startsWith("offset=")) {
                offset = Integer.parseInt(parameter.substring(7));
            }
        }
        JsonArray results = new JsonArray();
        for (Account member : accountsByUser.values()) {
            if (account.team != null && member.team == account.team && member != account) {
                JsonObject entry = new JsonObject();
                entry.addProperty("email", member.username);
                results.add(entry);
            }
        }
        JsonArray page = new JsonArray();
        for (int i = offset; i < results.size() && page.size() < limit; i++) {
            page.add(results.get(i));
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("count", results.size());
        answer.add("results", page);
        return answer;
    }

    /** The owner's device posts the team key sealed for the member of an active access request. */
    private void exchangeKey(HttpExchange exchange, InApp owner, JsonObject key) throws IOException {
        JsonObject request;
        synchronized (owner) {
            request = owner.messages.stream().filter(m -> m.get("is_active").getAsBoolean() && m.has("encrypted_key")
                    && m.get("encrypted_key").equals(key.get("encrypted_key"))).findFirst().orElse(null);
        }
        Account member = request == null ? null : account(request.get("member_email").getAsString());
        if (member == null) {
            send(exchange, 400, error("No such access request."));
            return;
        }
        inApp(member).receivedKey = key;
        request.addProperty("is_active", false);
        JsonObject answer = new JsonObject();
        answer.add("encrypted_key", key.get("encrypted_key"));
        send(exchange, 201, answer);
    }

    /**
     * The move to the new encryption: start (already moved, or a code is sent), send the code again
     * after its cool-down (429 with the seconds left before), check a code, and complete with the
     * code, a security token the account was given and the new public key.
     */
    private void migration(HttpExchange exchange, Account account, InApp inApp, String path) throws IOException {
        JsonObject request = path.endsWith("/code/") || path.endsWith("/complete/")
                ? JsonParser.parseString(body(exchange)).getAsJsonObject() : new JsonObject();
        JsonObject answer = new JsonObject();
        synchronized (inApp) {
            long now = System.currentTimeMillis();
            if (path.endsWith("/crypto/migration/") && inApp.migrated) {
                answer.addProperty("status", "already_migrated");
            } else if (path.endsWith("/crypto/migration/") || path.endsWith("/resend/") && inApp.code != null && now >= inApp.resendAt) {
                inApp.code = String.format(Locale.ROOT, "%06d", new java.security.SecureRandom().nextInt(1_000_000));
                inApp.resendAt = now + inApp.resendCoolDownSeconds * 1000L;
                answer.addProperty("status", "code_sent");
                answer.addProperty("resend_in", inApp.resendCoolDownSeconds);
            } else if (path.endsWith("/resend/") && inApp.code != null) {
                answer.addProperty("resend_in", (inApp.resendAt - now + 999) / 1000);
                send(exchange, 429, answer);
                return;
            } else if (path.endsWith("/code/") && inApp.code != null && inApp.code.equals(string(request, "code"))) {
                answer.addProperty("status", "code_valid");
            } else if (path.endsWith("/complete/") && inApp.code != null && inApp.code.equals(string(request, "code"))
                    && inApp.securityTokens.remove(string(request, "security_token")) && !string(request, "public_key").isEmpty()) {
                inApp.migrated = true;
                inApp.newCryptoPublicKey = string(request, "public_key");
                inApp.code = null;
                inApp.messages.stream().filter(m -> "termius-message://migrate-to-new-crypto".equals(string(m, "action")))
                        .forEach(m -> m.addProperty("is_active", false));
                answer.addProperty("status", "migrated");
            } else {
                send(exchange, 400, error("Invalid code."));
                return;
            }
        }
        send(exchange, 200, answer);
    }

    /**
     * The signed-in account's change of password or e-mail, proved by a security token it was
     * given: the new SRP salt and verifier (and, for a new e-mail, the e-mail) take the old ones'
     * place. A two-factor account needs
     * a code of its secret ("otp_token", checked before the token is used); a malformed or taken
     * e-mail is refused with 400 naming "email". Returns false for other calls.
     */
    private boolean accountChangeCall(HttpExchange exchange, Account account, String path, String method) throws IOException {
        boolean email = path.endsWith("/account/change-email/");
        if (!"POST".equals(method) || !email && !path.endsWith("/account/change-password/")) {
            return false;
        }
        JsonObject request = JsonParser.parseString(body(exchange)).getAsJsonObject();
        String newEmail = string(request, "email");
        TwoFactor twoFactor = twoFactor(account);
        String refused = null;
        synchronized (this) {
            if (email && !newEmail.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                refused = "Enter a valid e-mail address.";
            } else if (email && accountsByUser.containsKey(newEmail)) {
                refused = "An account with this e-mail already exists.";
            }
        }
        if (refused != null) {
            refuseField(exchange, "email", refused);
        } else if (twoFactor.secret != null && !totpValid(twoFactor.secret, string(request, "otp_token"))) {
            refuseField(exchange, "otp_token", string(request, "otp_token").isEmpty() ? "Enter the two-factor code." : "Invalid two-factor code.");
        } else if (!inApp(account).securityTokens.remove(string(request, "security_token"))) {
            send(exchange, 403, error("Invalid security token."));
        } else {
            synchronized (this) {
                account.srpSalt = java.util.Base64.getDecoder().decode(string(request, "srp_salt"));
                account.srpVerifier = unbase64(string(request, "srp_verifier"));
                if (email) {
                    accountsByUser.remove(account.username);
                    twoFactors.put(newEmail, twoFactors.remove(account.username));
                    inApps.put(newEmail, inApps.remove(account.username));
                    account.username = newEmail;
                    accountsByUser.put(newEmail, account);
                }
            }
            send(exchange, 200, new JsonObject());
        }
        return true;
    }

    /** 400 with the reason under the field refused. */
    private void refuseField(HttpExchange exchange, String field, String reason) throws IOException {
        JsonObject answer = new JsonObject();
        JsonArray messages = new JsonArray();
        messages.add(reason);
        answer.add(field, messages);
        send(exchange, 400, answer);
    }
}
