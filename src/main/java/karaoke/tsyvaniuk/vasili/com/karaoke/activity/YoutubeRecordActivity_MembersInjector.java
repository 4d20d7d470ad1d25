/*
 * Dagger member injector for the recording screen. Each injectMembers call pulls a Realm from the
 * stored provider and passes it to the static injectRealm, which writes it into the activity's
 * realm field. Callers holding a Realm can use injectRealm directly.
 */
package karaoke.tsyvaniuk.vasili.com.karaoke.activity;

import dagger.MembersInjector;

import io.realm.Realm;

import javax.inject.Provider;

public final class YoutubeRecordActivity_MembersInjector implements MembersInjector<YoutubeRecordActivity> {
  private final Provider<Realm> realmProvider;

  public YoutubeRecordActivity_MembersInjector(Provider<Realm> realmProvider) {
    this.realmProvider = realmProvider;
  }

  public static MembersInjector<YoutubeRecordActivity> create(Provider<Realm> realmProvider) {
    return new YoutubeRecordActivity_MembersInjector(realmProvider);
  }

  @Override
  public void injectMembers(YoutubeRecordActivity instance) {
    injectRealm(instance, realmProvider.get());
  }

  public static void injectRealm(YoutubeRecordActivity instance, Realm realm) {
    instance.realm = realm;
  }
}
