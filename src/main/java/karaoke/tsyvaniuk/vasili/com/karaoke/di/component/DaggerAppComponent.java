/*
 * Builds the app's dependency graph from AppModule and fills the Realm field of each screen,
 * adapter and service that asks for it. initialize wraps both module methods in DoubleCheck, so
 * each runs at most once and every inject call hands out the same Context and Realm objects. Some
 * targets go through their MembersInjector classes, and others get their public field set
 * directly. The builder must receive a module before build is called.
 */
package karaoke.tsyvaniuk.vasili.com.karaoke.di.component;

import android.content.Context;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import io.realm.Realm;

import karaoke.tsyvaniuk.vasili.com.karaoke.activity.FavoritesActivity;
import karaoke.tsyvaniuk.vasili.com.karaoke.activity.FavoritesActivity_MembersInjector;
import karaoke.tsyvaniuk.vasili.com.karaoke.activity.SearchActivity;
import karaoke.tsyvaniuk.vasili.com.karaoke.activity.SearchActivity_MembersInjector;
import karaoke.tsyvaniuk.vasili.com.karaoke.activity.YoutubeRecordActivity;
import karaoke.tsyvaniuk.vasili.com.karaoke.activity.YoutubeRecordActivity_MembersInjector;
import karaoke.tsyvaniuk.vasili.com.karaoke.activity.YoutubeRecordVideoActivity;
import karaoke.tsyvaniuk.vasili.com.karaoke.activity.YoutubeRecordVideoActivity_MembersInjector;
import karaoke.tsyvaniuk.vasili.com.karaoke.adapter.RecordRecyclerAdapter;
import karaoke.tsyvaniuk.vasili.com.karaoke.adapter.VideoListAdapter;
import karaoke.tsyvaniuk.vasili.com.karaoke.di.module.AppModule;
import karaoke.tsyvaniuk.vasili.com.karaoke.fragment.RecordsFragment;
import karaoke.tsyvaniuk.vasili.com.karaoke.fragment.RecordsFragment_MembersInjector;
import karaoke.tsyvaniuk.vasili.com.karaoke.service.UploadService;

/**
 * The component Dagger generates for AppComponent: AppModule's two providers as singletons, the
 * generated MembersInjectors for their targets, and direct field injection for the others.
 */
public final class DaggerAppComponent implements AppComponent {
  private Provider<Context> provideContextProvider;

  /**
   * The first get runs provideRealm and caches the result, and later calls return that same Realm.
   * A Realm instance is tied to the thread that opened it, so every target must use it on that
   * thread, which is why UploadService posts its Realm work to the main looper.
   */
  private Provider<Realm> provideRealmProvider;

  private DaggerAppComponent(Builder builder) {
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  private void initialize(final Builder builder) {
    final AppModule appModule = builder.appModule;
    // DoubleCheck memoizes with double-checked locking. The lambda rejects a null from the module
    // with a NullPointerException at first use.
    this.provideContextProvider = DoubleCheck.provider(
        (Provider<Context>) () -> Preconditions.checkNotNullFromProvides(appModule.provideContext()));
    this.provideRealmProvider = DoubleCheck.provider(
        (Provider<Realm>) () -> Preconditions.checkNotNullFromProvides(appModule.provideRealm()));
  }

  @Override
  public void inject(SearchActivity activity) {
    SearchActivity_MembersInjector.injectRealm(activity, provideRealmProvider.get());
  }

  @Override
  public void inject(RecordsFragment fragment) {
    RecordsFragment_MembersInjector.injectRealm(fragment, provideRealmProvider.get());
  }

  @Override
  public void inject(YoutubeRecordActivity activity) {
    YoutubeRecordActivity_MembersInjector.injectRealm(activity, provideRealmProvider.get());
  }

  @Override
  public void inject(YoutubeRecordVideoActivity activity) {
    YoutubeRecordVideoActivity_MembersInjector.injectRealm(activity, provideRealmProvider.get());
  }

  @Override
  public void inject(FavoritesActivity activity) {
    FavoritesActivity_MembersInjector.injectRealm(activity, provideRealmProvider.get());
  }

  @Override
  public void inject(UploadService service) {
    // This target and the two adapters below get their field set directly, so each realm field
    // must stay public.
    service.realm = provideRealmProvider.get();
  }

  @Override
  public void inject(VideoListAdapter adapter) {
    adapter.realm = provideRealmProvider.get();
  }

  @Override
  public void inject(RecordRecyclerAdapter adapter) {
    adapter.realm = provideRealmProvider.get();
  }

  public static final class Builder {
    private AppModule appModule;

    private Builder() {
    }

    public Builder appModule(AppModule appModule) {
      // A null module is rejected here with a NullPointerException.
      this.appModule = Preconditions.checkNotNull(appModule);
      return this;
    }

    public AppComponent build() {
      // Calling build without appModule throws IllegalStateException.
      Preconditions.checkBuilderRequirement(appModule, AppModule.class);
      return new DaggerAppComponent(this);
    }
  }
}
