// Stand-in for Realm: an in-memory replacement, because Realm's native core does not load on the JVM.
package io.realm.internal;

/**
 * Marks a generated proxy subclass of a model class. The in-memory store never makes proxies, so
 * nothing implements this; Record's constructor only tests for it.
 */
public interface RealmObjectProxy {
    /**
     * Realm's interface also declares realmGet$proxyState, which this one leaves out.
     */
    void realm$injectObjectContext();
}
