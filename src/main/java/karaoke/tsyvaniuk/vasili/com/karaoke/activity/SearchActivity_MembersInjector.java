/*
 * Dagger member injector for the search screen. It keeps a Realm provider, takes one Realm from it
 * on every injectMembers call and stores it in the activity's realm field. The static injectRealm
 * performs only that assignment.
 */
package karaoke.tsyvaniuk.vasili.com.karaoke.activity;

import dagger.MembersInjector;

import io.realm.Realm;

import javax.inject.Provider;

public final class SearchActivity_MembersInjector implements MembersInjector<SearchActivity> {
  private final Provider<Realm> realmProvider;

  public SearchActivity_MembersInjector(Provider<Realm> realmProvider) {
    this.realmProvider = realmProvider;
  }

  public static MembersInjector<SearchActivity> create(Provider<Realm> realmProvider) {
    return new SearchActivity_MembersInjector(realmProvider);
  }

  @Override
  public void injectMembers(SearchActivity instance) {
    injectRealm(instance, realmProvider.get());
  }

  public static void injectRealm(SearchActivity instance, Realm realm) {
    instance.realm = realm;
  }
}
