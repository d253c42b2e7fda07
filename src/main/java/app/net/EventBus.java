package app.net;

import app.dataservice.LoggingThread;
import app.dataservice.LruCache;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Vector;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Queues requests and sends them in batches to the maps server, one HTTP POST a batch, then
 * reads each reply back into its request. A worker thread sends what is due; runNext sends on the
 * caller's thread. Failed exchanges are retried, and bytes, latency and errors are counted.
 *
 * A batch is a header (protocol version, client properties, experiment ids, the user actions
 * posted since the last batch) and one frame per request: its message type, the body length and
 * the body; a negative length marks a gzip body. The reply holds the protocol version and one
 * frame per request, in the same order.
 */
public class EventBus {
    /** Status of an exchange that went through. */
    public static final int STATUS_OK = 3;
    /** The server answered with an HTTP error or a reply that does not match the batch. */
    public static final int ERROR_SERVER = 2;
    /** No connection could be made, or it broke. */
    public static final int ERROR_NETWORK = 4;
    /** Requests are suspended. */
    public static final int ERROR_SUSPENDED = 5;

    /** How long a request that is not immediate may wait for others to join its batch. */
    private static final long BATCH_DELAY = 500L;
    /** The delay before the first retry; each further attempt waits this much longer. */
    private static final long RETRY_DELAY = 2000L;
    private static final int MAX_ATTEMPTS = 3;

    private static EventBus instance;

    private final String address;
    private final String language;
    private final String client;
    private final String buildInfo;
    private String loggingId = "";
    private String source = "";
    private String applicationName = "";
    private String clientName = "";
    private String platformName;
    private boolean secure;
    private int protocolVersion = 1;
    private int screenDensity;
    private int[] experimentIds = new int[0];
    private long timeout = 30000L;
    private boolean retryEnabled = true;
    private RequestListener requestListener;

    private final Object lock = new Object();
    /** Entry objects, in posting order. */
    private final Vector queue = new Vector();
    private final Vector actions = new Vector();
    private final Vector networkListeners = new Vector();
    private final LruCache replyCache = new LruCache(32);
    private Worker worker;
    private boolean enabled = true;
    private boolean paused;
    private boolean suspended;
    private boolean batchOpen;
    private boolean flush;

    private long bytesRead;
    private long bytesWritten;
    private long latency;
    private int errorCount;
    private boolean lastFailed;
    private Throwable lastError;

    /** A queued request with the time it is due and the attempts made so far. */
    private static final class Entry {
        final BaseRequest request;
        long due;
        int attempts;

        Entry(BaseRequest request, long due) {
            this.request = request;
            this.due = due;
        }
    }

    /** Sends what is due, until the bus shuts down. */
    private final class Worker extends LoggingThread {
        volatile boolean running = true;

        Worker() {
            super("EventBus");
            setDaemon(true);
        }

        public void execute() {
            while (running) {
                Vector batch;
                synchronized (lock) {
                    batch = takeDue();
                    if (batch == null) {
                        long next = nextDue();
                        long wait = next - System.currentTimeMillis();
                        try {
                            lock.wait(next == 0 ? 0 : Math.max(wait, 1));
                        } catch (InterruptedException e) {
                        }
                        continue;
                    }
                }
                exchange(batch);
            }
        }
    }

    /**
     * address is the server URL, client the client id sent with each batch, and buildInfo the
     * build or platform id.
     */
    protected EventBus(String address, String language, String client, String buildInfo) {
        this.address = address;
        this.language = language;
        this.client = client;
        this.buildInfo = buildInfo;
    }

    /** Creates the bus for the server at address and makes it the instance. */
    public static EventBus create(String address, String buildInfo, String client,
            String language) {
        EventBus bus = new EventBus(address, language, client, buildInfo);
        setInstance(bus);
        return bus;
    }

    public static EventBus getInstance() {
        return instance;
    }

    public static void setInstance(EventBus bus) {
        instance = bus;
    }

    public static void clearInstance() {
        instance = null;
    }

    // ---- settings sent with each batch

    public void setLoggingId(String loggingId) {
        this.loggingId = loggingId;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setApplicationName(String applicationName) {
        this.applicationName = applicationName;
    }

    public void setClient(String clientName) {
        this.clientName = clientName;
    }

    /** The signed-in account's name, or null when nobody is signed in. */
    public void setPlatformName(String platformName) {
        this.platformName = platformName;
    }

    /** Asks the server to treat the client's session as a secure one. */
    public void setSecure(boolean secure) {
        this.secure = secure;
    }

    public void setProtocolVersion(int protocolVersion) {
        this.protocolVersion = protocolVersion;
    }

    public void setScreenDensity(int screenDensity) {
        this.screenDensity = screenDensity;
    }

    public void setExperimentIds(int[] experimentIds) {
        this.experimentIds = experimentIds != null ? experimentIds : new int[0];
    }

    /** Connect and read timeout of an exchange, in milliseconds. */
    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    public void setRetryEnabled(boolean retryEnabled) {
        this.retryEnabled = retryEnabled;
    }

    public void setRequestListener(RequestListener requestListener) {
        this.requestListener = requestListener;
    }

    public void register(NetworkListener listener) {
        if (!networkListeners.contains(listener)) {
            networkListeners.addElement(listener);
        }
    }

    // ---- queueing

    /** Queues the request; the worker sends it when it is due. */
    public void post(BaseRequest request) {
        synchronized (lock) {
            long now = System.currentTimeMillis();
            queue.addElement(new Entry(request, request.isImmediate() ? now : now + BATCH_DELAY));
            lock.notifyAll();
        }
    }

    /** Records a user action; it goes to the server with the next batch. */
    public void post(String action) {
        synchronized (lock) {
            actions.addElement(action);
        }
    }

    /** Queues a message of the given type whose body is already encoded. */
    public void sendMessage(int type, byte[] data, boolean immediate, boolean foreground) {
        post(new RawMessage(type, data, immediate, foreground));
    }

    /** Holds the queued requests back until runNext sends them as one batch. */
    public void startBatch() {
        synchronized (lock) {
            batchOpen = true;
        }
    }

    /** Whether requests are queued that are not cancelled. */
    public boolean hasPending() {
        synchronized (lock) {
            for (int i = 0; i < queue.size(); i++) {
                if (!((Entry) queue.elementAt(i)).request.isCancelled()) {
                    return true;
                }
            }
            return false;
        }
    }

    /** Sends every queued request now, as one batch on the calling thread. */
    public void runNext() {
        Vector batch = new Vector();
        synchronized (lock) {
            batchOpen = false;
            while (!queue.isEmpty()) {
                Entry entry = (Entry) queue.elementAt(0);
                queue.removeElementAt(0);
                if (!entry.request.isCancelled()) {
                    batch.addElement(entry);
                }
            }
        }
        if (!batch.isEmpty()) {
            exchange(batch);
        }
    }

    /** Cancels the queued requests, except the persistent ones. */
    public void stopPending() {
        synchronized (lock) {
            for (int i = queue.size() - 1; i >= 0; i--) {
                BaseRequest request = ((Entry) queue.elementAt(i)).request;
                if (!request.isPersistent()) {
                    request.setCancelled();
                    queue.removeElementAt(i);
                }
            }
        }
    }

    // ---- running

    /** Starts the worker thread; calling it again while it runs does nothing. */
    public void start() {
        synchronized (lock) {
            if (worker == null) {
                worker = new Worker();
                worker.start();
            }
        }
    }

    /** Starts a new session: counters and the last error are cleared. */
    public void init() {
        synchronized (lock) {
            bytesRead = 0;
            bytesWritten = 0;
            latency = 0;
            errorCount = 0;
            lastFailed = false;
            lastError = null;
        }
    }

    /** Sends what is queued at once, without waiting for batches to fill. */
    public void open() {
        synchronized (lock) {
            flush = true;
            lock.notifyAll();
        }
    }

    /** Disabled, the bus keeps requests queued; enabling it starts the worker. */
    public void setEnabled(boolean enabled) {
        synchronized (lock) {
            this.enabled = enabled;
            lock.notifyAll();
        }
        if (enabled) {
            start();
        }
    }

    /** While paused, only foreground requests are sent. */
    public void pause() {
        synchronized (lock) {
            paused = true;
        }
    }

    public void resume() {
        synchronized (lock) {
            paused = false;
            lock.notifyAll();
        }
    }

    public boolean isPaused() {
        return paused;
    }

    /** Whether the worker is started and not paused. */
    public boolean isRunning() {
        return worker != null && !paused;
    }

    /** While suspended nothing is sent; requests stay queued. */
    public void suspendRequests() {
        synchronized (lock) {
            suspended = true;
        }
    }

    public void resumeRequests() {
        synchronized (lock) {
            suspended = false;
            lock.notifyAll();
        }
    }

    /** Stops the worker and cancels the queued requests, except the persistent ones. */
    public void shutdown() {
        stopPending();
        synchronized (lock) {
            if (worker != null) {
                worker.running = false;
                worker = null;
            }
            lock.notifyAll();
        }
    }

    // ---- figures

    public long getBytesRead() {
        return bytesRead;
    }

    public long getBytesWritten() {
        return bytesWritten;
    }

    /** Milliseconds the last exchange took. */
    public long getLatency() {
        return latency;
    }

    public int getErrorCount() {
        return errorCount;
    }

    /** The cause of the last failed exchange, or null when the last one went through. */
    public Throwable getLastError() {
        return lastError;
    }

    public String getServerName() {
        return address;
    }

    // ---- sending

    /** Takes the requests due now, or gives null. Called holding the lock. */
    private Vector takeDue() {
        if (!enabled || suspended || batchOpen) {
            return null;
        }
        long now = System.currentTimeMillis();
        boolean due = false;
        for (int i = queue.size() - 1; i >= 0; i--) {
            Entry entry = (Entry) queue.elementAt(i);
            if (entry.request.isCancelled()) {
                queue.removeElementAt(i);
            } else if (sendable(entry) && (flush || entry.due <= now)) {
                due = true;
            }
        }
        flush = false;
        if (!due) {
            return null;
        }
        // once one request is due, every sendable one whose retry time has come goes along
        Vector batch = new Vector();
        for (int i = 0; i < queue.size(); i++) {
            Entry entry = (Entry) queue.elementAt(i);
            if (sendable(entry) && (entry.attempts == 0 || entry.due <= now)) {
                batch.addElement(entry);
                queue.removeElementAt(i--);
            }
        }
        return batch;
    }

    private boolean sendable(Entry entry) {
        return !paused || entry.request.isForeground();
    }

    /** When the next queued request falls due, or 0 for none. Called holding the lock. */
    private long nextDue() {
        if (!enabled || suspended || batchOpen) {
            return 0;
        }
        long next = 0;
        for (int i = 0; i < queue.size(); i++) {
            Entry entry = (Entry) queue.elementAt(i);
            if (sendable(entry) && (next == 0 || entry.due < next)) {
                next = entry.due;
            }
        }
        return next == 0 ? 0 : Math.max(next, System.currentTimeMillis() + 1);
    }

    /** Answers cacheable requests from the cache, sends the rest and hands out the replies. */
    private void exchange(Vector batch) {
        Vector sent = new Vector();
        byte[][] bodies = new byte[batch.size()][];
        for (int i = 0; i < batch.size(); i++) {
            Entry entry = (Entry) batch.elementAt(i);
            try {
                bodies[i] = encodeBody(entry.request);
            } catch (IOException e) {
                // a request that cannot write itself is dropped
                entry.request.setCancelled();
                continue;
            }
            byte[] cached = entry.request.isCacheable()
                    ? (byte[]) replyCache.get(cacheKey(entry.request, bodies[i])) : null;
            if (cached != null) {
                deliver(entry, cached);
            } else {
                sent.addElement(entry);
                sent.addElement(bodies[i]);
            }
        }
        if (sent.isEmpty()) {
            return;
        }
        boolean started = false;
        HttpURLConnection connection = null;
        Vector taken = new Vector();
        try {
            long begin = System.currentTimeMillis();
            connection = (HttpURLConnection) new URL(address).openConnection();
            connection.setConnectTimeout((int) timeout);
            connection.setReadTimeout((int) timeout);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/binary");
            byte[] body;
            synchronized (lock) {
                Vector copy = (Vector) actions.clone();
                body = encodeBatch(sent);
                taken = copy;
            }
            OutputStream out = connection.getOutputStream();
            started = true;
            out.write(body);
            out.close();
            synchronized (lock) {
                bytesWritten += body.length;
            }
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                connection.disconnect();
                throw new ServerError("HTTP " + status);
            }
            byte[] reply = readAll(connection.getInputStream());
            connection.disconnect();
            synchronized (lock) {
                bytesRead += reply.length;
                latency = System.currentTimeMillis() - begin;
            }
            byte[][] replies = decodeBatch(reply, sent);
            synchronized (lock) {
                lastFailed = false;
                lastError = null;
            }
            notifyStatus(STATUS_OK, true);
            for (int i = 0; i < replies.length; i++) {
                Entry entry = (Entry) sent.elementAt(2 * i);
                if (entry.request.isCacheable()) {
                    replyCache.put(cacheKey(entry.request, (byte[]) sent.elementAt(2 * i + 1)),
                            replies[i]);
                }
                deliver(entry, replies[i]);
            }
        } catch (IOException e) {
            if (connection != null) {
                connection.disconnect();
            }
            int cause = e instanceof ServerError ? ERROR_SERVER : ERROR_NETWORK;
            boolean repeated;
            synchronized (lock) {
                repeated = lastFailed;
                lastFailed = true;
                lastError = e;
                errorCount++;
                for (int i = taken.size() - 1; i >= 0; i--) {
                    actions.insertElementAt(taken.elementAt(i), 0);
                }
            }
            notifyStatus(cause, started);
            boolean foreground = false;
            for (int i = 0; i < sent.size(); i += 2) {
                Entry entry = (Entry) sent.elementAt(i);
                foreground |= entry.request.isForeground();
                retryOrDrop(entry);
            }
            if (foreground && requestListener != null) {
                requestListener.onError(cause, repeated);
            }
        }
    }

    /** Reads one reply into its request; a request that is not done is queued again. */
    private void deliver(Entry entry, byte[] reply) {
        BaseRequest request = entry.request;
        if (request.isCancelled()) {
            return;
        }
        boolean done;
        try {
            done = request.read(new DataInputStream(new ByteArrayInputStream(reply)));
        } catch (IOException e) {
            synchronized (lock) {
                lastError = e;
            }
            done = false;
        }
        if (!done) {
            retryOrDrop(entry);
            return;
        }
        request.onComplete();
        if (requestListener != null) {
            requestListener.onComplete(request);
        }
    }

    private void retryOrDrop(Entry entry) {
        entry.attempts++;
        if (retryEnabled && entry.request.isRetryable() && entry.attempts < MAX_ATTEMPTS
                && !entry.request.isCancelled()) {
            synchronized (lock) {
                entry.due = System.currentTimeMillis() + RETRY_DELAY * entry.attempts;
                queue.addElement(entry);
                lock.notifyAll();
            }
        }
    }

    private void notifyStatus(int status, boolean started) {
        for (int i = 0; i < networkListeners.size(); i++) {
            ((NetworkListener) networkListeners.elementAt(i)).handleStatus(status, started);
        }
    }

    private static byte[] encodeBody(BaseRequest request) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        request.write(out);
        out.flush();
        return bytes.toByteArray();
    }

    private static String cacheKey(BaseRequest request, byte[] body) {
        StringBuffer key = new StringBuffer().append(request.getMessageType()).append(':');
        for (int i = 0; i < body.length; i++) {
            key.append((char) (body[i] & 0xff));
        }
        return key.toString();
    }

    /** sent holds each entry followed by its encoded body. */
    private byte[] encodeBatch(Vector sent) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeShort(protocolVersion);
        out.writeUTF(nonNull(language));
        out.writeUTF(nonNull(client));
        out.writeUTF(nonNull(buildInfo));
        out.writeUTF(nonNull(clientName));
        out.writeUTF(nonNull(source));
        out.writeUTF(nonNull(applicationName));
        out.writeUTF(nonNull(loggingId));
        out.writeUTF(nonNull(platformName));
        out.writeBoolean(secure);
        out.writeInt(screenDensity);
        int[] ids = experimentIds;
        out.writeInt(ids.length);
        for (int i = 0; i < ids.length; i++) {
            out.writeInt(ids[i]);
        }
        synchronized (lock) {
            out.writeInt(actions.size());
            for (int i = 0; i < actions.size(); i++) {
                out.writeUTF((String) actions.elementAt(i));
            }
            actions.removeAllElements();
        }
        out.writeInt(sent.size() / 2);
        for (int i = 0; i < sent.size(); i += 2) {
            BaseRequest request = ((Entry) sent.elementAt(i)).request;
            byte[] body = (byte[]) sent.elementAt(i + 1);
            out.writeInt(request.getMessageType());
            if (request.isCompressed()) {
                ByteArrayOutputStream zipped = new ByteArrayOutputStream();
                GZIPOutputStream zip = new GZIPOutputStream(zipped);
                zip.write(body);
                zip.close();
                body = zipped.toByteArray();
                out.writeInt(-body.length);
            } else {
                out.writeInt(body.length);
            }
            out.write(body);
        }
        out.flush();
        return bytes.toByteArray();
    }

    /** One reply body for each sent request, checked against the request's message type. */
    private static byte[][] decodeBatch(byte[] reply, Vector sent) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(reply));
        in.readShort();
        int count = in.readInt();
        if (count != sent.size() / 2) {
            throw new ServerError(count + " replies to " + sent.size() / 2 + " requests");
        }
        byte[][] replies = new byte[count][];
        for (int i = 0; i < count; i++) {
            int type = in.readInt();
            if (type != ((Entry) sent.elementAt(2 * i)).request.getMessageType()) {
                throw new ServerError("reply of type " + type + " at " + i);
            }
            int length = in.readInt();
            byte[] body = new byte[Math.abs(length)];
            in.readFully(body);
            if (length < 0) {
                body = readAll(new GZIPInputStream(new ByteArrayInputStream(body)));
            }
            replies[i] = body;
        }
        return replies;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    private static String nonNull(String s) {
        return s != null ? s : "";
    }

    /** The server answered, but not with a reply to the batch. */
    private static final class ServerError extends IOException {
        ServerError(String message) {
            super(message);
        }
    }

    /** A message whose body was encoded by the caller; its reply is not read. */
    private static final class RawMessage extends BaseRequest {
        private final int type;
        private final byte[] data;
        private final boolean immediate;
        private final boolean foreground;

        RawMessage(int type, byte[] data, boolean immediate, boolean foreground) {
            this.type = type;
            this.data = data;
            this.immediate = immediate;
            this.foreground = foreground;
        }

        public int getMessageType() {
            return type;
        }

        public void write(java.io.DataOutput out) throws IOException {
            out.write(data);
        }

        public boolean read(java.io.DataInput in) {
            return true;
        }

        public boolean isImmediate() {
            return immediate;
        }

        public boolean isForeground() {
            return foreground;
        }
    }
}
