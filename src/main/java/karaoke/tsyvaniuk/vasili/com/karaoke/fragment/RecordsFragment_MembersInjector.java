/*
 * Sets the realm field of a RecordsFragment as a Dagger members injector. injectMembers asks the
 * provider for a Realm on each call and hands it to injectRealm, which can also be called directly
 * with a given Realm.
 */
package karaoke.tsyvaniuk.vasili.com.karaoke.fragment;

import dagger.MembersInjector;

import io.realm.Realm;

import javax.inject.Provider;

public final class RecordsFragment_MembersInjector implements MembersInjector<RecordsFragment> {
  private final Provider<Realm> realmProvider;

  public RecordsFragment_MembersInjector(Provider<Realm> realmProvider) {
    this.realmProvider = realmProvider;
  }

  public static MembersInjector<RecordsFragment> create(Provider<Realm> realmProvider) {
    return new RecordsFragment_MembersInjector(realmProvider);
  }

  @Override
  public void injectMembers(RecordsFragment instance) {
    injectRealm(instance, realmProvider.get());
  }

  public static void injectRealm(RecordsFragment instance, Realm realm) {
    instance.realm = realm;
  }
}
