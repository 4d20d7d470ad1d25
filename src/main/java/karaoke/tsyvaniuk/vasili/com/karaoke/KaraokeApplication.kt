/*
 * Sets up process-wide state when the app starts. Multidex is installed before onCreate, then ads
 * and analytics are initialized. Next it creates the app's storage directories and its
 * autocomplete temp file, and registers a Picasso-backed loader for drawer images. The Dagger
 * component is built only when `component` is first read, and AppModule receives this Application.
 */
package karaoke.tsyvaniuk.vasili.com.karaoke

import android.app.Application
import android.content.Context
import android.graphics.drawable.Drawable
import android.net.Uri
import android.support.multidex.MultiDex
import android.util.Log
import android.widget.ImageView
import com.flurry.android.FlurryAgent
import com.flurry.android.FlurryAgentListener
import com.google.android.gms.ads.MobileAds
import com.mikepenz.materialdrawer.util.AbstractDrawerImageLoader
import com.mikepenz.materialdrawer.util.DrawerImageLoader
import com.squareup.picasso.Picasso
import karaoke.tsyvaniuk.vasili.com.karaoke.di.component.AppComponent
import karaoke.tsyvaniuk.vasili.com.karaoke.di.component.DaggerAppComponent
import karaoke.tsyvaniuk.vasili.com.karaoke.di.module.AppModule
import karaoke.tsyvaniuk.vasili.com.karaoke.util.AppUtil
import java.io.File
import java.io.IOException

class KaraokeApplication : Application() {
    companion object {
        private var TAG = KaraokeApplication::class.java.simpleName
    }

    /**
     * Built on first read and cached after that; lazy's default synchronized mode means concurrent
     * first reads still produce one component.
     */
    val component: AppComponent by lazy {
        DaggerAppComponent
                .builder()
                .appModule(AppModule(this))
                .build()
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // Runs in attachBaseContext so secondary dex files are loaded before onCreate or any class
        // inside them is used.
        MultiDex.install(base)
    }

    override fun onCreate() {
        super.onCreate()
        MobileAds.initialize(applicationContext, "YOUR_ADMOB_APP_ID")
        // The analytics session also reports uncaught exceptions; the listener's session-start
        // callback does nothing.
        FlurryAgent.Builder()
                .withCaptureUncaughtExceptions(true)
                .withListener(object : FlurryAgentListener {
                    override fun onSessionStarted() {
                    }
                })
                .build(this, "YOUR_FLURRY_API_KEY")
        // Each storage step has its own try, so a failure in one still lets the next run, and
        // failures are only logged.
        try {
            File(AppUtil.ROOT_DIRECTORY).mkdirs()
        } catch (e: Exception) {
            e.printStackTrace()
            Log.d(TAG, "Cannot create directory")
        }
        try {
            File(AppUtil.THUMBNAILS_DIRECTORY).mkdirs()
        } catch (e: Exception) {
            e.printStackTrace()
            Log.d(TAG, "Cannot create thumbnail directory")
        }
        try {
            // createNewFile leaves an existing file untouched and returns false, so repeated
            // launches keep its contents.
            File(AppUtil.TEMP_AUTOCOMPLETE_FILE_PATH).createNewFile()
        } catch (e: IOException) {
            e.printStackTrace()
            Log.d(TAG, "Cannot create files")
        }
        //init image loader
        DrawerImageLoader.init(object : AbstractDrawerImageLoader() {
            // imageView must be non-null or !! throws; if the load fails, R.drawable.avatar is
            // shown, and `placeholder` is shown while loading.
            override fun set(imageView: ImageView?, uri: Uri?, placeholder: Drawable?) {
                //use the Picasso library for image loading
                Picasso.with(imageView!!.context).load(uri).error(R.drawable.avatar).placeholder(placeholder).into(imageView)
            }

            // Cancels any pending Picasso request targeting this view, so a reused view does not
            // later receive an image meant for an earlier uri.
            override fun cancel(imageView: ImageView?) {
                //use the Picasso library for image loading
                Picasso.with(imageView!!.context).cancelRequest(imageView)
            }
        })
    }
}
