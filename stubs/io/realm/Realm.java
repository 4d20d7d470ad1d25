// Stand-in for Realm: an in-memory replacement, because Realm's native core does not load on the JVM.
package io.realm;

import android.content.Context;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One handle on the in-memory store of a configuration. Writes go straight into the store; a
 * transaction keeps a copy of the object lists so cancelTransaction can restore them (changed
 * fields of existing objects are not rolled back). After commitTransaction every listener of the
 * store (Realms and RealmResults) is called on the committing thread.
 */
public class Realm {
    /**
     * Keyed by the configuration object itself (RealmConfiguration keeps identity equality).
     */
    private static final Map<RealmConfiguration, RealmStore> STORES = new WeakHashMap<>();
    private static RealmConfiguration defaultConfiguration;

    final RealmStore store;
    private final List<RealmChangeListener<Realm>> listeners = new CopyOnWriteArrayList<>();
    private final Runnable notifier = this::notifyListeners;
    /**
     * The object lists as they were at beginTransaction; null outside a transaction.
     */
    private Map<Class<?>, List<Object>> backup;
    private volatile boolean closed;

    public interface Transaction {
        void execute(Realm realm);
    }

    private Realm(RealmStore store) {
        this.store = store;
    }

    /**
     * Sets an empty default configuration unless one is set already. The context is not used.
     */
    public static synchronized void init(Context context) {
        // A null context is accepted here; Realm throws IllegalArgumentException for it.
        if (defaultConfiguration == null) {
            defaultConfiguration = new RealmConfiguration.Builder().build();
        }
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        defaultConfiguration = configuration;
    }

    /**
     * Returns a new Realm over the store of the default configuration, creating the store on first use.
     */
    public static synchronized Realm getDefaultInstance() {
        if (defaultConfiguration == null) {
            throw new IllegalStateException("Call Realm.init(Context) or setDefaultConfiguration first");
        }
        RealmStore store = STORES.get(defaultConfiguration);
        if (store == null) {
            store = new RealmStore(defaultConfiguration.getSchemaVersion());
            STORES.put(defaultConfiguration, store);
        }
        store.upgrade(defaultConfiguration);
        // Gives a new handle on each call here; Realm caches one reference-counted instance per
        // thread.
        return new Realm(store);
    }

    public boolean isInTransaction() {
        return backup != null;
    }

    public void beginTransaction() {
        if (isInTransaction()) {
            throw new IllegalStateException("The Realm is already in a write transaction");
        }
        // There is no cross-thread write lock here, unlike Realm.
        backup = store.snapshot();
    }

    public void commitTransaction() {
        requireTransaction("commit");
        backup = null;
        store.changed();
        // Listeners run before this returns here; Realm delivers them through each listening
        // thread's looper.
        store.notifyObservers();
    }

    public void cancelTransaction() {
        requireTransaction("cancel");
        store.restore(backup);
        backup = null;
    }

    /**
     * Runs the transaction and commits it. If it throws, the transaction is cancelled and the
     * exception rethrown.
     */
    public void executeTransaction(Transaction transaction) {
        if (transaction == null) {
            throw new IllegalArgumentException("Transaction should not be null");
        }
        beginTransaction();
        try {
            transaction.execute(this);
        } catch (Throwable e) {
            if (isInTransaction()) {
                cancelTransaction();
            }
            throw e;
        }
        commitTransaction();
    }

    /**
     * Creates an instance with the class's no-argument constructor and stores it.
     *
     * @throws IllegalStateException outside a write transaction.
     */
    public <E extends RealmObject> E createObject(Class<E> clazz) {
        requireTransaction("create objects");
        E object;
        try {
            // Any class with a no-argument constructor works here and the plain instance is
            // returned; Realm returns a managed proxy and rejects classes outside the schema.
            object = clazz.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(clazz.getName() + " needs a public no-argument constructor", e);
        }
        store.add(clazz, object);
        return object;
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(this, clazz);
    }

    public void addChangeListener(RealmChangeListener<Realm> listener) {
        if (listener == null) {
            throw new IllegalArgumentException("Listener should not be null");
        }
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
        // There is no looper check here; Realm throws IllegalStateException when a listener is
        // added on a thread without a looper.
        store.addObserver(notifier);
    }

    public void removeChangeListener(RealmChangeListener<Realm> listener) {
        listeners.remove(listener);
        if (listeners.isEmpty()) {
            store.removeObserver(notifier);
        }
    }

    /**
     * Cancels an open transaction and drops this Realm's listeners. The data stays in the store;
     * results read through this Realm report isValid() false afterwards.
     */
    public void close() {
        if (isInTransaction()) {
            cancelTransaction();
        }
        listeners.clear();
        store.removeObserver(notifier);
        closed = true;
    }

    boolean isClosed() {
        return closed;
    }

    void requireTransaction(String action) {
        if (!isInTransaction()) {
            throw new IllegalStateException("Cannot " + action + " outside a write transaction: call beginTransaction() first");
        }
    }

    private void notifyListeners() {
        for (RealmChangeListener<Realm> listener : listeners) {
            listener.onChange(this);
        }
    }
}
