/*
 * Dagger member injector for the favorites screen. It holds a Realm provider and asks it for a
 * Realm on each injectMembers call, then assigns that instance to the activity's realm field. The
 * static injectRealm sets the field directly.
 */
package karaoke.tsyvaniuk.vasili.com.karaoke.activity;

import dagger.MembersInjector;

import io.realm.Realm;

import javax.inject.Provider;

public final class FavoritesActivity_MembersInjector implements MembersInjector<FavoritesActivity> {
  private final Provider<Realm> realmProvider;

  public FavoritesActivity_MembersInjector(Provider<Realm> realmProvider) {
    this.realmProvider = realmProvider;
  }

  public static MembersInjector<FavoritesActivity> create(Provider<Realm> realmProvider) {
    return new FavoritesActivity_MembersInjector(realmProvider);
  }

  @Override
  public void injectMembers(FavoritesActivity instance) {
    injectRealm(instance, realmProvider.get());
  }

  public static void injectRealm(FavoritesActivity instance, Realm realm) {
    instance.realm = realm;
  }
}
