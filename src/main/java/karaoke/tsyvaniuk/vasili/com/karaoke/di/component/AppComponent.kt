/*
 * Declares the Dagger graph built only from AppModule; each inject method fills the @Inject
 * members of one activity, fragment, service or adapter with what that module provides.
 */
package karaoke.tsyvaniuk.vasili.com.karaoke.di.component

import dagger.Component
import karaoke.tsyvaniuk.vasili.com.karaoke.activity.FavoritesActivity
import karaoke.tsyvaniuk.vasili.com.karaoke.activity.SearchActivity
import karaoke.tsyvaniuk.vasili.com.karaoke.activity.YoutubeRecordActivity
import karaoke.tsyvaniuk.vasili.com.karaoke.activity.YoutubeRecordVideoActivity
import karaoke.tsyvaniuk.vasili.com.karaoke.adapter.RecordRecyclerAdapter
import karaoke.tsyvaniuk.vasili.com.karaoke.adapter.VideoListAdapter
import karaoke.tsyvaniuk.vasili.com.karaoke.di.module.AppModule
import karaoke.tsyvaniuk.vasili.com.karaoke.fragment.RecordsFragment
import karaoke.tsyvaniuk.vasili.com.karaoke.service.UploadService
import javax.inject.Singleton

@Singleton
@Component(modules = [AppModule::class])
interface AppComponent {

    fun inject(activity: SearchActivity)

    fun inject(fragment: RecordsFragment)

    fun inject(activity: YoutubeRecordActivity)

    fun inject(activity: YoutubeRecordVideoActivity)

    fun inject(activity: FavoritesActivity)

    fun inject(service: UploadService)

    fun inject(adapter: VideoListAdapter)

    fun inject(adapter: RecordRecyclerAdapter)
}
