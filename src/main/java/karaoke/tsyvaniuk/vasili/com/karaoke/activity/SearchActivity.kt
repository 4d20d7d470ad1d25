/*
 * Searches for karaoke videos and acts on the results. A query comes from the keyboard's search
 * action or a picked suggestion and goes to searchVideos. Its response fills itemList, the list
 * the VideoListAdapter behind the result list reads from. Tapping a result updates FirebaseUtil,
 * may show an interstitial ad and then opens showDialog. The favorite callback adds or removes a
 * FavoriteItem in the injected Realm. initInterstitials must create mInterstitialAd before any
 * reload, and a shared-preferences flag makes taps alternate between showing an ad and skipping
 * it.
 */
package karaoke.tsyvaniuk.vasili.com.karaoke.activity

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.ImageButton
import android.widget.ListView
import android.widget.TextView

import com.flurry.android.FlurryAgent
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd

import io.reactivex.Completable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.realm.Realm

import karaoke.tsyvaniuk.vasili.com.karaoke.R
import karaoke.tsyvaniuk.vasili.com.karaoke.adapter.SearchListAdapter
import karaoke.tsyvaniuk.vasili.com.karaoke.adapter.VideoListAdapter
import karaoke.tsyvaniuk.vasili.com.karaoke.extensions.app
import karaoke.tsyvaniuk.vasili.com.karaoke.firebase.FirebaseUtil
import karaoke.tsyvaniuk.vasili.com.karaoke.model.bean.favorites.FavoriteItem
import karaoke.tsyvaniuk.vasili.com.karaoke.model.bean.youtube.Example
import karaoke.tsyvaniuk.vasili.com.karaoke.model.bean.youtube.Item
import karaoke.tsyvaniuk.vasili.com.karaoke.rest.WebApiManager
import karaoke.tsyvaniuk.vasili.com.karaoke.util.AppUtil
import karaoke.tsyvaniuk.vasili.com.karaoke.util.SharedPreferencesUtil

import kotlinx.android.synthetic.main.activity_search.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import javax.inject.Inject

class SearchActivity : BaseVideoActivity(), View.OnClickListener {
    /**
     * Built in onCreate over itemList, so it must exist before setSearchAdapter runs;
     * setSearchAdapter dereferences it with !!.
     */
    private var adapter: VideoListAdapter? = null
    var mInterstitialAd: InterstitialAd? = null
    @Inject
    lateinit var realm: Realm

    /**
     * Owned by this activity and shared with the adapter. setSearchAdapter replaces its contents
     * in place rather than building a new list, so the adapter keeps the same reference.
     */
    private val itemList = ArrayList<Item>()
    /**
     * Holds the ad-then-dialog subscriptions made on each result tap; onDestroy clears it.
     */
    val compositeDisposable = CompositeDisposable()

    private val textWatcher = object : TextWatcher {
        override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {}
        // Shows the clear button only while the field has text. It reads the field itself rather
        // than the passed Editable, and so it runs again after onClick empties the field.
        override fun afterTextChanged(text: Editable) {

            if (autoCompleteTv.text.toString().length == 0) {
                findViewById<ImageButton>(R.id.delTextIb).visibility = View.GONE
            } else {
                findViewById<ImageButton>(R.id.delTextIb).visibility = View.VISIBLE
            }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)
        // Injection fills realm, so it must come before onFavoriteClick can run.
        app.component.inject(this)
        // Suggestions drop down only once at least three characters are typed.
        autoCompleteTv.threshold = 3
        autoCompleteTv.setAdapter(SearchListAdapter(this))
        autoCompleteTv.addTextChangedListener(textWatcher)
        autoCompleteTv.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
                var handled = false
                // Only the search action is consumed. An empty field still returns true, so the
                // key is swallowed without starting a search.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    val searchWord: String = autoCompleteTv.text.toString()
                    if (!TextUtils.isEmpty(searchWord)) {
                        autoCompleteTv.dismissDropDown()
                        searchVideos(searchWord)
                    }
                    handled = true
                }
                return handled
            }
        })
        findViewById<ImageButton>(R.id.delTextIb).setOnClickListener(this)
        // Picking a suggestion searches with that suggestion's text at once, without waiting for
        // the search key.
        autoCompleteTv.setOnItemClickListener(object : android.widget.AdapterView.OnItemClickListener {
            override fun onItemClick(adapterView: android.widget.AdapterView<*>?, view: View?, position: Int, id: Long) {
                searchVideos(autoCompleteTv.adapter.getItem(position).toString())
            }
        })
        // The search icon is hidden while the field has focus. It comes back only when focus is
        // lost with an empty field, so a typed query keeps the icon off.
        autoCompleteTv.onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(view: View?, hasFocus: Boolean) {
                if (hasFocus) {
                    autoCompleteTv.setCompoundDrawables(null, null, null, null)
                } else if (!hasFocus && autoCompleteTv.text.length == 0) {
                    autoCompleteTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_search, 0, 0, 0)
                }
            }

        }
        // The lambda is the adapter's favorite callback, which routes to onFavoriteClick.
        adapter = VideoListAdapter(this, itemList) { item ->
            onFavoriteClick(item)
        }
        findViewById<ListView>(R.id.resultLv).adapter = adapter
        // The tapped Item is stored in item so that the dialog code below, including the async ad
        // callbacks, can read it after this listener returns.
        findViewById<ListView>(R.id.resultLv).setOnItemClickListener { parent, _, position, _ ->
            item = parent.adapter.getItem(position) as Item
            FirebaseUtil.incrementId(item)
            // Shows the interstitial first when allowed; the dialog follows once the ad is done
            val completable = Completable.create { emitter ->
                val state = SharedPreferencesUtil.getInstance(this).getString(AppUtil.ADS_SHOWED_KEY, null)
                // The ad is shown only when it has loaded and ADS_SHOWED_KEY is empty. Showing
                // it sets the key and the next tap clears it, so after a shown ad the next tap
                // never shows one.
                if (mInterstitialAd != null && mInterstitialAd!!.isLoaded && TextUtils.isEmpty(state)) {
                    // This listener replaces the one set in initInterstitials, so it loads the next
                    // ad itself on close. Closing, failing to load and leaving the app all complete
                    // the emitter, so the dialog opens in each case.
                    mInterstitialAd?.adListener = object : AdListener() {
                        override fun onAdClosed() {
                            super.onAdClosed()
                            requestNewInterstitial()
                            emitter.onComplete()
                        }

                        override fun onAdFailedToLoad(errorCode: Int) {
                            super.onAdFailedToLoad(errorCode)
                            emitter.onComplete()
                        }

                        override fun onAdLeftApplication() {
                            super.onAdLeftApplication()
                            emitter.onComplete()
                        }
                    }
                    mInterstitialAd?.show()
                    FlurryAgent.logEvent("Interstitials2 showed")
                    SharedPreferencesUtil.getInstance(this).putString(AppUtil.ADS_SHOWED_KEY, "1")
                } else {
                    showDialog(item)

                    SharedPreferencesUtil.getInstance(this).clearValue(AppUtil.ADS_SHOWED_KEY)
                }

            }
            // Completion and error both open the dialog. In the no-ad branch the emitter is never
            // completed and the dialog was already shown directly, so it opens exactly once either
            // way.
            val disposable = completable.subscribe(Action {
                showDialog(item)
            }, Consumer {  showDialog(item) })

            // Kept so that onDestroy can dispose it; a late ad callback then no longer opens a
            // dialog on a destroyed activity.
            compositeDisposable.add(disposable)
        }

        initInterstitials()
        setAdmob()
    }

    /**
     * Toggles the favorite state by video id. An existing match is deleted, including any
     * duplicates, since findAll removes every row with that id. Otherwise one row is created with
     * thumbnail, title and the current time in milliseconds.
     */
    private fun onFavoriteClick(item: Item) {
        val favoriteItem: FavoriteItem? = realm.where(FavoriteItem::class.java).equalTo("id", item.id.videoId).findFirst()
        if (favoriteItem != null) {
            realm.executeTransaction {
                realm.where(FavoriteItem::class.java).equalTo("id", item.id.videoId).findAll().deleteAllFromRealm()
            }

        } else {
            realm.executeTransaction {
                val favoriteItem: FavoriteItem = realm.createObject(FavoriteItem::class.java)
                favoriteItem.id = item.id.videoId
                favoriteItem.pic = item.snippet.thumbnails.medium.url
                favoriteItem.title = item.snippet.title
                favoriteItem.time = System.currentTimeMillis()
            }
        }
    }

    private fun setAdmob() {
        // Builds a banner request with the listed test devices and loads it into the layout's
        // adView once per onCreate.
        val adRequest = AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").addTestDevice("AA6BD56CBD1105ACA8277B5991B1A217").addTestDevice("FF163DBE6C5911B8DAD4D202DA2D7ECF").addTestDevice("877ED7ACDE22976A5D839B8310569621").addTestDevice("88CDF1BCCACEA8DB87036F839D54A950").build()
        val mAdView = findViewById<AdView>(R.id.adView)
        mAdView.loadAd(adRequest)
    }

    private fun searchVideos(searchWord: String) {
        // The query is the typed text plus a space and the localized karaoke string; for example,
        // "queen" becomes "queen " followed by that string. The result count comes from
        // AppUtil.MAX_RESULT_VIDEOS.
        val call: Call<Example> = WebApiManager.getInstance(this).getVideos("snippet", searchWord + " " + resources.getString(R.string.karaoke), "video", "YOUR_YOUTUBE_API_KEY", AppUtil.MAX_RESULT_VIDEOS)
        call.enqueue(object : Callback<Example> {
            override fun onResponse(call: Call<Example>, response: Response<Example>) {
                hideKeyboard()
                val example: Example? = response.body()
                // Retrofit gives a null body for a non-success response, and that case is shown as
                // "nothing found" too.
                if (example == null) {
                    findViewById<ListView>(R.id.resultLv).visibility = View.GONE
                    findViewById<TextView>(R.id.nothingFoundTv).visibility = View.VISIBLE
                } else {
                    setSearchAdapter(example)
                    Log.d(TAG, "get videos success")
                }
            }

            // On a network failure only the keyboard is hidden, and the previous results stay on
            // screen.
            override fun onFailure(call: Call<Example>, t: Throwable) {
                hideKeyboard()
            }
        })
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.delTextIb -> {
                autoCompleteTv.setText("")
            }
        }
    }

    /**
     * Does nothing when no view has focus, because the window token comes from the focused view.
     */
    private fun hideKeyboard() {
        try {
            val view: View? = currentFocus
            if (view != null) {
                val imm: InputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(view.windowToken, 0)
            }
        } catch (e: NullPointerException) {
            e.printStackTrace()
        }
    }


    /**
     * Requires a non-null example, since the !! throws otherwise; searchVideos checks for null
     * before calling. An empty items list swaps the list view for the nothing-found text.
     */
    fun setSearchAdapter(example: Example?) {
        itemList.clear()
        itemList.addAll(example!!.items)
        adapter!!.notifyDataSetChanged()
        if (itemList.size == 0) {
            findViewById<ListView>(R.id.resultLv).visibility = View.GONE
            findViewById<TextView>(R.id.nothingFoundTv).visibility = View.VISIBLE
        } else {
            findViewById<ListView>(R.id.resultLv).visibility = View.VISIBLE
            findViewById<TextView>(R.id.nothingFoundTv).visibility = View.GONE
        }
    }


    /**
     * Uses the same alternation rule as a result tap: an ad is shown only if one is loaded and the
     * flag is empty. Otherwise the flag is cleared, so an ad becomes eligible on the next call.
     * Unlike the tap path, nothing waits for the ad to close.
     */
    private fun showAds() {
        val state = SharedPreferencesUtil.getInstance(this).getString(AppUtil.ADS_SHOWED_KEY, null)
        if (mInterstitialAd != null && mInterstitialAd!!.isLoaded && TextUtils.isEmpty(state)) {
            mInterstitialAd!!.show()
            FlurryAgent.logEvent("Interstitials2 showed")
            SharedPreferencesUtil.getInstance(this).putString(AppUtil.ADS_SHOWED_KEY, "1")
        } else {
            SharedPreferencesUtil.getInstance(this).clearValue(AppUtil.ADS_SHOWED_KEY)
        }
    }

    /**
     * The listener set here only reloads after a close. A result tap replaces it, and the
     * replacement also reloads on close.
     */
    private fun initInterstitials() {
        mInterstitialAd = InterstitialAd(this)
        mInterstitialAd!!.adUnitId = "YOUR_AD_UNIT_ID"
        mInterstitialAd!!.adListener = object : AdListener() {
            override fun onAdClosed() {
                requestNewInterstitial()
            }
        }
        requestNewInterstitial()
    }

    /**
     * Uses !! on mInterstitialAd, so it can run only after initInterstitials has assigned it.
     */
    private fun requestNewInterstitial() {
        val adRequest = AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").addTestDevice("AA6BD56CBD1105ACA8277B5991B1A217").addTestDevice("FF163DBE6C5911B8DAD4D202DA2D7ECF").addTestDevice("877ED7ACDE22976A5D839B8310569621").addTestDevice("88CDF1BCCACEA8DB87036F839D54A950").build()
        mInterstitialAd!!.loadAd(adRequest)
    }

    companion object {
        private var TAG: String? = "SearchListFragment"
        private val RECORD_AUDIO_REQUEST = 1
        private val RECORD_VIDEO_REQUEST = 2
    }

    override fun onPause() {
        super.onPause()
        // Passing zero for both animations turns off the transition animation when the activity
        // pauses.
        overridePendingTransition(0, 0)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing disposes any tap subscription still waiting on an ad, so its completion no
        // longer reaches showDialog.
        compositeDisposable.clear()
    }
}
