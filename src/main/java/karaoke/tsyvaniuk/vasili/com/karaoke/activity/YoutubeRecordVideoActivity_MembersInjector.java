/*
 * Dagger member injector for the video recording screen. The create factory wraps a Realm
 * provider. Every injectMembers call gets a Realm from that provider and, through the static
 * injectRealm, assigns it to the activity's realm field, which injectRealm can also set on its
 * own.
 */
package karaoke.tsyvaniuk.vasili.com.karaoke.activity;

import dagger.MembersInjector;

import io.realm.Realm;

import javax.inject.Provider;

public final class YoutubeRecordVideoActivity_MembersInjector implements MembersInjector<YoutubeRecordVideoActivity> {
  private final Provider<Realm> realmProvider;

  public YoutubeRecordVideoActivity_MembersInjector(Provider<Realm> realmProvider) {
    this.realmProvider = realmProvider;
  }

  public static MembersInjector<YoutubeRecordVideoActivity> create(Provider<Realm> realmProvider) {
    return new YoutubeRecordVideoActivity_MembersInjector(realmProvider);
  }

  @Override
  public void injectMembers(YoutubeRecordVideoActivity instance) {
    injectRealm(instance, realmProvider.get());
  }

  public static void injectRealm(YoutubeRecordVideoActivity instance, Realm realm) {
    instance.realm = realm;
  }
}
