/*
 * Supplies the app Context and a Realm to the Dagger graph, each cached once per component.
 */
package karaoke.tsyvaniuk.vasili.com.karaoke.di.module

import android.content.Context
import dagger.Module
import dagger.Provides
import io.realm.Realm
import io.realm.RealmConfiguration
import javax.inject.Singleton
import karaoke.tsyvaniuk.vasili.com.karaoke.db.CustomMigration

@Module
class AppModule(val context: Context) {

    @Provides
    @Singleton
    fun provideContext() = context

    @Provides
    @Singleton
    fun provideRealm(): Realm {
        Realm.init(context)

        // Schema version 4 with CustomMigration lets Realm upgrade files written under older
        // schemas instead of refusing to open them.
        val realmConfig = RealmConfiguration.Builder()
                .schemaVersion(4L)
                .migration(CustomMigration.getInstance(context))
                .build()

        // Setting the default makes later getDefaultInstance calls use this configuration.
        Realm.setDefaultConfiguration(realmConfig)
        return Realm.getDefaultInstance()
    }
}
