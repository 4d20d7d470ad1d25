/*
 * Runs the app's main screen: a tabbed ViewPager under a toolbar, plus a navigation drawer whose
 * header shows the chosen Google account and the other Google accounts on the device. One chosen
 * account (email, display name, avatar) lives in fields, is saved to default shared preferences,
 * and is fed into the OAuth2 credential, Google Sign-In and Firebase Auth. The two actions that
 * need an account, uploading a recording through setUri and opening My Records, first check the
 * GET_ACCOUNTS permission and then either launch the sign-in picker or go ahead. Their results
 * come back through onRequestPermissionsResult and onActivityResult, keyed by the request codes in
 * the companion object. Upload authorization requests arrive as local broadcasts, received only
 * between onResume and onPause, and their successful results retry uploadVideo.
 */
package karaoke.tsyvaniuk.vasili.com.karaoke.activity

import android.Manifest
import android.accounts.AccountManager
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.preference.PreferenceManager
import android.support.design.widget.TabLayout
import android.support.v4.app.ActivityCompat
import android.support.v4.content.LocalBroadcastManager
import android.support.v4.view.ViewPager
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.text.TextUtils
import android.util.Log
import android.util.Patterns
import android.view.View
import android.widget.ImageView
import android.widget.Toast

import com.flurry.android.FlurryAgent
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.auth.api.signin.GoogleSignInResult
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.common.api.ResultCallback
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential
import com.google.api.client.util.ExponentialBackOff
import com.google.firebase.auth.AuthResult
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider
import com.mikepenz.fontawesome_typeface_library.FontAwesome
import com.mikepenz.materialdrawer.AccountHeader
import com.mikepenz.materialdrawer.AccountHeaderBuilder
import com.mikepenz.materialdrawer.Drawer
import com.mikepenz.materialdrawer.DrawerBuilder
import com.mikepenz.materialdrawer.model.DividerDrawerItem
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem
import com.mikepenz.materialdrawer.model.ProfileDrawerItem
import com.mikepenz.materialdrawer.model.interfaces.IProfile

import karaoke.tsyvaniuk.vasili.com.karaoke.R
import karaoke.tsyvaniuk.vasili.com.karaoke.constant.Auth
import karaoke.tsyvaniuk.vasili.com.karaoke.controller.SectionsPagerAdapter
import karaoke.tsyvaniuk.vasili.com.karaoke.service.UploadService
import karaoke.tsyvaniuk.vasili.com.karaoke.util.AppUtil
import karaoke.tsyvaniuk.vasili.com.karaoke.util.SharedPreferencesUtil

/**
 * Implements OnConnectionFailedListener because every GoogleApiClient here is built with
 * enableAutoManage(this, this), which takes a failure listener as its second argument.
 */
class MainActivity : AppCompatActivity(), GoogleApiClient.OnConnectionFailedListener {

    private var mSectionsPagerAdapter: SectionsPagerAdapter? = null
    private var mViewPager: ViewPager? = null

    private var accountHeader: AccountHeader? = null
    private var drawer: Drawer? = null
    /**
     * Rebuilt by addProfilesToHeader on each header refresh; it holds only device accounts other
     * than the chosen one.
     */
    private var profileList: MutableList<IProfile<*>>? = null
    /**
     * The chosen account. A null email means no account is chosen, while display name and avatar
     * fall back to empty strings; saveAccount stores all three together.
     */
    private var mChosenAccountEmail: String? = null
    private var mChosenAccountDisplayName: String? = null
    private var mChosenAccountAvatar: String? = null

    /**
     * OAuth2 credential over Auth.SCOPES; its selected account name is set from
     * mChosenAccountEmail at startup and again whenever a picker result picks an account.
     */
    private var credential: GoogleAccountCredential? = null
    private var broadcastReceiver: UploadBroadcastReceiver? = null
    /**
     * The recording waiting for upload, set by setUri; uploadVideo does nothing until both the Uri
     * and a non-empty name are present.
     */
    private var mFileUri: Uri? = null
    private var mFileName: String? = null

    /**
     * Used by addProfilesToHeader to keep only device account names that look like email
     * addresses.
     */
    private val emailPattern = Patterns.EMAIL_ADDRESS

    /**
     * Replaced whenever the sign-in options change; the old client is released from auto-manage
     * first in updateAccount and chooseAccount.
     */
    private var mGoogleApiClient: GoogleApiClient? = null
    private var gso: GoogleSignInOptions? = null


    /**
     * Both stay null if FirebaseAuth.getInstance throws in initFireBaseAuth, which is why each use
     * is null-checked.
     */
    private var mAuth: FirebaseAuth? = null
    private var mAuthListener: FirebaseAuth.AuthStateListener? = null


    /**
     * The listener is added before super.onStart and removed in onStop, so it is only attached
     * while the activity is started.
     */
    override fun onStart() {
        if (mAuth != null) {
            mAuth!!.addAuthStateListener(mAuthListener!!)
        }
        super.onStart()
    }

    override fun onStop() {
        super.onStop()
        if (mAuthListener != null && mAuth != null) {
            mAuth!!.removeAuthStateListener(mAuthListener!!)
        }
    }

    /**
     * Order matters: tryOAuth2 settles mChosenAccountEmail before trySignIn reads it to pick the
     * sign-in options, and initDrawer must build accountHeader before onResume calls
     * updateAccountHeader.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // Fills the account fields from preferences before the drawer is built.
        loadAccount()
        initDrawer()
        tryOAuth2(savedInstanceState)
        initFireBaseAuth()
        trySignIn()
        // Runs on every creation of this activity, including recreation after a configuration
        // change.
        incrementStartAppCount()
    }

    private fun incrementStartAppCount() {
        var currVal = SharedPreferencesUtil.getInstance(this).getInt(AppUtil.APP_START_COUNT_KEY)
        // A stored -1 is treated as 0, so the first write is 1; a stored 5 becomes 6.
        if (currVal == -1) {
            currVal = 0
        }
        ++currVal
        SharedPreferencesUtil.getInstance(this).putInt(AppUtil.APP_START_COUNT_KEY, currVal)
    }

    /**
     * Any exception leaves mAuth and mAuthListener null, and onStart, onStop and
     * firebaseAuthWithGoogle then skip Firebase entirely.
     */
    private fun initFireBaseAuth() {
        try {
            mAuth = FirebaseAuth.getInstance()
            mAuthListener = FirebaseAuth.AuthStateListener { }
        } catch (e: Exception) {

        }

    }

    private fun initDrawer() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.setTitleTextColor(Color.WHITE)
        setSupportActionBar(toolbar)

        mSectionsPagerAdapter = SectionsPagerAdapter(
                supportFragmentManager, applicationContext)

        // Set up the ViewPager with the sections adapter.
        mViewPager = findViewById<ViewPager>(R.id.container)
        mViewPager!!.adapter = mSectionsPagerAdapter
        // Keeps up to two pages on each side of the current page alive instead of the default one.
        mViewPager!!.offscreenPageLimit = 2

        val tabLayout = findViewById<TabLayout>(R.id.tabs)
        tabLayout.setupWithViewPager(mViewPager)

        val searchIv = toolbar.findViewById<ImageView>(R.id.searchIv)
        searchIv.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                startSearchActivity()
            }
        })

        // doNavigationAction switches on these identifiers, and they do not follow list order:
        // favorites is 8 but third, and exit is 6 but placed after privacy policy 7. Only home is
        // selectable, so only it stays highlighted.
        val homeItem = PrimaryDrawerItem().withIdentifier(1).withName(resources.getString(R.string.home)).withIcon(FontAwesome.Icon.faw_home)
        val searchItem = PrimaryDrawerItem().withIdentifier(2).withName(resources.getString(R.string.search_songs)).withIcon(FontAwesome.Icon.faw_search).withSelectable(false)
        val myRecordsItem = PrimaryDrawerItem().withIdentifier(3).withName(resources.getString(R.string.my_records_youtube)).withIcon(FontAwesome.Icon.faw_video_camera).withSelectable(false)
        val rateItem = PrimaryDrawerItem().withIdentifier(4).withName(resources.getString(R.string.rate_app)).withIcon(FontAwesome.Icon.faw_thumbs_up).withSelectable(false)
        val shareItem = PrimaryDrawerItem().withIdentifier(5).withName(resources.getString(R.string.share_app)).withIcon(FontAwesome.Icon.faw_share_alt).withSelectable(false)
        val privacyPolicyItem = PrimaryDrawerItem().withIdentifier(7).withName(resources.getString(R.string.privacy_policy)).withIcon(FontAwesome.Icon.faw_lock).withSelectable(false)
        val exitItem = PrimaryDrawerItem().withIdentifier(6).withName(resources.getString(R.string.exit)).withIcon(FontAwesome.Icon.faw_sign_out).withSelectable(false)
        val favoritesItem = PrimaryDrawerItem().withIdentifier(8).withName(resources.getString(R.string.favorites)).withIcon(FontAwesome.Icon.faw_star).withSelectable(false)

        accountHeader = AccountHeaderBuilder()
                .withActivity(this)
                .withHeaderBackground(R.drawable.drawer_header)
                .withCurrentProfileHiddenInList(true)
                .withOnlyMainProfileImageVisible(true)
                .withOnAccountHeaderListener { view, profile, current ->
                    Log.d(TAG, "onProfileChanged")

                    // Picking another profile in the header restarts Google sign-in pinned to that
                    // profile's email.
                    updateAccount(profile.email.text.toString())
                    false
                }.build()

        //create the drawer and remember the `Drawer` object
        drawer = DrawerBuilder()
                .withActivity(this)
                .withToolbar(toolbar)
                .withAccountHeader(accountHeader!!)
                .addDrawerItems(
                        homeItem, searchItem, favoritesItem,
                        myRecordsItem, DividerDrawerItem(), rateItem, shareItem, DividerDrawerItem(), privacyPolicyItem,
                        DividerDrawerItem(), exitItem)
                .withOnDrawerItemClickListener { view, position, drawerItem ->
                    Log.d(TAG, "drawer item position=" + drawerItem.identifier)
                    // Returning true marks the click as consumed, so the drawer does not close on
                    // its own; actions that should close it call closeDrawer themselves.
                    doNavigationAction(drawerItem.identifier)
                    true
                }.build()
    }

    /**
     * Maps a drawer identifier to its action; identifiers with no branch do nothing.
     */
    private fun doNavigationAction(identifier: Long) {
        when (identifier.toInt()) {
            1 -> {
                FlurryAgent.logEvent("Home clicked")
                // This activity is already the home screen, so Home only closes the drawer.
                goToMainActivity()
            }
            2 -> startSearchActivity()
            3 -> {
                // If a runtime permission request had to be made, this returns false and the flow
                // resumes in onRequestPermissionsResult under
                // REQUEST_ACCESS_ACCOUNT_FOR_MY_RECORDS.
                if (checkContactsPermissionsForMyRecords()) {
                    checkAccountForMyRecords()
                }
            }
            4 -> {
                FlurryAgent.logEvent("Rate app")
                rateApp()
            }
            5 -> {
                FlurryAgent.logEvent("Share app")
                shareApp()
            }
            6 -> {
                FlurryAgent.logEvent("Finish app")
                // Exit finishes this activity.
                finish()
            }
            7 -> {
                FlurryAgent.logEvent("Privacy policy")
                startPrivacyPolicy()
            }
            8 -> {
                FlurryAgent.logEvent("Favorites")
                startFavoritesActivity()
            }
        }
    }

    private fun startFavoritesActivity() {
        val intent = Intent(this, FavoritesActivity::class.java)
        startActivity(intent)
    }

    private fun startPrivacyPolicy() {
        // Opens the privacy policy page in whatever app handles VIEW for a web URL.
        val browserIntent = Intent("android.intent.action.VIEW", Uri.parse("https://privacy.example/karaoke/home"))
        startActivity(browserIntent)
    }

    private fun goToMainActivity() {
        drawer!!.closeDrawer()
    }

    private fun startSearchActivity() {
        FlurryAgent.logEvent("Start search")
        val intent = Intent(this, SearchActivity::class.java)
        startActivity(intent)
        drawer!!.closeDrawer()
        // Passing 0 for both animations turns off the transition into the search screen.
        overridePendingTransition(0, 0)
    }

    private fun startYouTubeRecordsActivity() {
        val intent = Intent(this, MyRecordsYouTubeActvity::class.java)
        // Callers reach this only after mChosenAccountEmail has been set by a picker result or was
        // already present.
        intent.putExtra(ACCOUNT_EMAIL_KEY, mChosenAccountEmail)
        startActivity(intent)
        overridePendingTransition(0, 0)
        drawer!!.closeDrawer()
    }

    /**
     * Closes the drawer, then opens this app's store listing using the package name.
     */
    private fun rateApp() {
        drawer!!.closeDrawer()
        val uri = Uri.parse("market://details?id=" + packageName)
        val goToMarket = Intent(Intent.ACTION_VIEW, uri)
        // To count with Play market backstack, After pressing back button,
        // to taken back to our application, we need to add following flags to intent.
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_MULTIPLE_TASK or Intent.FLAG_ACTIVITY_NEW_DOCUMENT)
        // A device with no app that handles market: URIs throws ActivityNotFoundException, so the
        // same listing is opened as a web page instead.
        try {
            startActivity(goToMarket)
        } catch (e: ActivityNotFoundException) {
            startActivity(Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)))
        }

    }

    /**
     * Shares a text/plain message made of the share text plus a store link built from the package
     * name, through a chooser.
     */
    private fun shareApp() {
        drawer!!.closeDrawer()
        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.type = "text/plain"
        val shareBody = resources.getString(R.string.share_app_text) + " https://play.google.com/store/apps/details?id=" + packageName
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody)
        startActivity(Intent.createChooser(shareIntent, resources.getString(R.string.share_app)))
    }

    private fun tryOAuth2(savedInstanceState: Bundle?) {
        // Builds the OAuth2 credential for Auth.SCOPES; ExponentialBackOff makes it retry failed
        // requests with growing delays.
        credential = GoogleAccountCredential.usingOAuth2(applicationContext, java.util.Arrays.asList(*Auth.SCOPES))
        credential!!.backOff = ExponentialBackOff()

        // When the activity is restored, the email comes from the saved bundle under
        // ACCOUNT_EMAIL_KEY; on a fresh start it is reread from preferences.
        if (savedInstanceState != null) {
            mChosenAccountEmail = savedInstanceState.getString(ACCOUNT_EMAIL_KEY)
        } else {
            loadAccount()
        }

        // A null email leaves the credential with no selected account.
        credential!!.selectedAccountName = mChosenAccountEmail
    }

    /**
     * With a known email, sign-in is pinned to that account; otherwise the email scope is
     * requested instead. Both variants ask for an ID token for the web client id, which
     * firebaseAuthWithGoogle exchanges for a Firebase credential.
     */
    private fun trySignIn() {
        if (mChosenAccountEmail != null) {
            gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestIdToken(getString(R.string.default_web_client_id))
                    .setAccountName(mChosenAccountEmail)
                    .build()
        } else {
            gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestIdToken(getString(R.string.default_web_client_id))
                    .requestEmail()
                    .build()
        }

        // Build a GoogleApiClient with access to the Google Sign-In API and the
        // options specified by gso.
        mGoogleApiClient = GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(com.google.android.gms.auth.api.Auth.GOOGLE_SIGN_IN_API, gso!!)
                .build()

        // Attempts sign-in without any UI; isDone is true when a cached sign-in is available
        // immediately, otherwise the result is delivered to the callback later.
        val opr = com.google.android.gms.auth.api.Auth.GoogleSignInApi.silentSignIn(mGoogleApiClient)
        if (opr.isDone) {
            Log.d(TAG, "Got cached sign-in")
        } else {
            opr.setResultCallback(ResultCallback<GoogleSignInResult> { })
        }
    }

    /**
     * Reconnects the Google API client and starts sign-in for the given account.
     */
    private fun updateAccount(email: String) {
        //disconnect google api client if connected
        if (mGoogleApiClient != null) {
            // stopAutoManage frees the activity's auto-manage registration so the new client built
            // below can register with enableAutoManage again, connected or not.
            mGoogleApiClient!!.stopAutoManage(this)
            if (mGoogleApiClient!!.isConnected) {
                mGoogleApiClient!!.disconnect()
            }
        }

        // Pins the chosen email with setAccountName and also asks for the email scope.
        gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .setAccountName(email)
                .requestEmail()
                .build()
        mGoogleApiClient = GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(com.google.android.gms.auth.api.Auth.GOOGLE_SIGN_IN_API, gso!!)
                .build()

        val signInIntent = com.google.android.gms.auth.api.Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient)
        // The result returns to onActivityResult under REQUEST_SIGN_IN.
        startActivityForResult(signInIntent, REQUEST_SIGN_IN)

    }

    /**
     * Rebuilds the header from scratch: clear, then the chosen account if any, then the other
     * device accounts. It runs on every onResume and after every successful sign-in result.
     */
    private fun updateAccountHeader() {
        accountHeader!!.clear()

        if (mChosenAccountEmail != null) {
            val account: ProfileDrawerItem
            // An empty avatar string, stored when the account has no photo URL, falls back to the
            // bundled avatar drawable.
            if (!TextUtils.isEmpty(mChosenAccountAvatar)) {
                account = ProfileDrawerItem().withIcon(Uri.parse(mChosenAccountAvatar)).withName(mChosenAccountDisplayName).withEmail(mChosenAccountEmail)
            } else {
                account = ProfileDrawerItem().withIcon(R.drawable.avatar).withName(mChosenAccountDisplayName).withEmail(mChosenAccountEmail)
            }
            accountHeader!!.addProfiles(account)
        }

        addProfilesToHeader()
    }

    /**
     * Without GET_ACCOUNTS nothing is added and profileList keeps whatever it held before.
     */
    private fun addProfilesToHeader() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.GET_ACCOUNTS) == PackageManager.PERMISSION_GRANTED) {
            val accountManager = AccountManager.get(this)
            val accounts = accountManager.getAccountsByType("com.google")
            profileList = ArrayList<IProfile<*>>()
            for (account in accounts) {
                val possibleEmail = account.name
                if (!TextUtils.isEmpty(possibleEmail) && emailPattern.matcher(possibleEmail).matches()) {
                    if (possibleEmail != mChosenAccountEmail) {
                        val prf = ProfileDrawerItem().withEmail(possibleEmail).withIcon(R.drawable.avatar)
                        profileList!!.add(prf)
                        accountHeader!!.addProfiles(prf)
                    }
                }
            }
        }
    }

    /**
     * Dispatches on the request code. The upload and My Records picker branches share the same
     * steps (Firebase sign-in, store the account, update the credential, refresh the header) and
     * differ only in the follow-up, uploadVideo or opening My Records.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // The user completed an authorization screen launched by UploadBroadcastReceiver, so the
        // pending upload is retried.
        if (requestCode == REQUEST_AUTHORIZATION) {
            if (resultCode == Activity.RESULT_OK) {
                uploadVideo()
            }
        } else if (requestCode == REQUEST_ACCOUNT_PICKER) {
            // Reads the account name from AccountManager.KEY_ACCOUNT_NAME, then updates only the
            // field, the credential and preferences.
            if (resultCode == Activity.RESULT_OK && data != null && data.extras != null) {
                val accountName = data.extras!!.getString(AccountManager.KEY_ACCOUNT_NAME)
                if (accountName != null) {
                    mChosenAccountEmail = accountName
                    Log.d(TAG, "mChosenAccontName=" + mChosenAccountEmail!!)
                    credential!!.selectedAccountName = accountName
                    saveAccount()
                }
            }
        } else if (requestCode == REQUEST_ACCOUNT_PICKER_FOR_UPLOAD) {
            if (resultCode == Activity.RESULT_OK && data != null && data.extras != null) {

                // Parses the Google Sign-In result out of the returned intent; signInAccount is
                // null when sign-in did not succeed.
                val result = com.google.android.gms.auth.api.Auth.GoogleSignInApi.getSignInResultFromIntent(data)

                val acct = result.signInAccount
                if (acct != null) {
                    firebaseAuthWithGoogle(acct)

                    val accountName = acct.email
                    val displayName = acct.displayName
                    val photoUri = acct.photoUrl
                    Log.d(TAG, "display name=" + acct.displayName)
                    // A missing display name or photo becomes an empty string, so saveAccount and
                    // updateAccountHeader see non-null values.
                    if (accountName != null) {
                        mChosenAccountEmail = accountName
                        if (displayName != null) {
                            mChosenAccountDisplayName = displayName
                        } else {
                            mChosenAccountDisplayName = ""
                        }
                        if (photoUri != null) {
                            mChosenAccountAvatar = photoUri.toString()
                        } else {
                            mChosenAccountAvatar = ""
                        }
                        Log.d(TAG, "mChosenAccontName=" + mChosenAccountEmail!!)
                        credential!!.selectedAccountName = accountName
                        saveAccount()
                        // The header is refreshed before uploadVideo, which reads
                        // mChosenAccountEmail to tag the upload.
                        updateAccountHeader()
                        uploadVideo()
                    }
                }
            }
        } else if (requestCode == REQUEST_CHANNEL) {
            if (resultCode == Activity.RESULT_OK) {
                // The channel screen succeeded, so the pending upload is retried.
                uploadVideo()
                Log.d(TAG, "Channel created")
            }
        } else if (requestCode == REQUEST_SIGN_IN) {
            // Result of updateAccount: stores the signed-in account and refreshes the header, with
            // no follow-up action.
            if (resultCode == Activity.RESULT_OK) {
                val result = com.google.android.gms.auth.api.Auth.GoogleSignInApi.getSignInResultFromIntent(data)

                val acct = result.signInAccount
                if (acct != null) {
                    firebaseAuthWithGoogle(acct)
                    mChosenAccountEmail = acct.email
                    mChosenAccountDisplayName = acct.displayName
                    val photoUri = acct.photoUrl
                    if (photoUri != null) {
                        mChosenAccountAvatar = photoUri.toString()
                    } else {
                        mChosenAccountAvatar = ""
                    }
                    saveAccount()
                    updateAccountHeader()
                }
            }
        } else if (requestCode == REQUEST_ACCOUNT_PICKER_FOR_MY_RECORDS) {
            if (resultCode == Activity.RESULT_OK && data != null && data.extras != null) {

                val result = com.google.android.gms.auth.api.Auth.GoogleSignInApi.getSignInResultFromIntent(data)

                val acct = result.signInAccount
                if (acct != null) {
                    firebaseAuthWithGoogle(acct)
                    val accountName = acct.email
                    val displayName = acct.displayName
                    val photoUri = acct.photoUrl
                    Log.d(TAG, "display name=" + acct.displayName)
                    if (accountName != null) {
                        mChosenAccountEmail = accountName
                        if (displayName != null) {
                            mChosenAccountDisplayName = displayName
                        } else {
                            mChosenAccountDisplayName = ""
                        }
                        if (photoUri != null) {
                            mChosenAccountAvatar = photoUri.toString()
                        } else {
                            mChosenAccountAvatar = ""
                        }
                        Log.d(TAG, "mChosenAccontName=" + mChosenAccountEmail!!)
                        credential!!.selectedAccountName = accountName
                        saveAccount()
                        updateAccountHeader()
                        startYouTubeRecordsActivity()
                    }
                }
            }
        }
    }

    /**
     * The email defaults to null, which the rest of the activity reads as no account chosen; name
     * and avatar default to empty strings.
     */
    private fun loadAccount() {
        val sp = PreferenceManager.getDefaultSharedPreferences(this)
        mChosenAccountEmail = sp.getString(ACCOUNT_EMAIL_KEY, null)
        mChosenAccountDisplayName = sp.getString(ACCOUNT_DISPLAY_NAME_KEY, "")
        mChosenAccountAvatar = sp.getString(ACCOUNT_AVATAR_KEY, "")
    }

    /**
     * Unlike updateAccount, these options carry no account name, so the user picks one; the
     * request code decides which onActivityResult branch continues the flow.
     */
    private fun chooseAccount(request: Int) {
        //disconnect google api client if connected
        if (mGoogleApiClient != null) {
            mGoogleApiClient!!.stopAutoManage(this)
            if (mGoogleApiClient!!.isConnected) {
                mGoogleApiClient!!.disconnect()
            }
        }
        Log.d(TAG, "TokenId=" + getString(R.string.default_web_client_id))
        gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build()

        mGoogleApiClient = GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(com.google.android.gms.auth.api.Auth.GOOGLE_SIGN_IN_API, gso!!)
                .build()

        val signInIntent = com.google.android.gms.auth.api.Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient)
        startActivityForResult(signInIntent, request)

    }

    /**
     * Each value is written by its own synchronous commit. Writing a null string removes the key,
     * so a null email is read back by loadAccount as its null default.
     */
    private fun saveAccount() {
        val sp = PreferenceManager.getDefaultSharedPreferences(this)
        sp.edit().putString(ACCOUNT_EMAIL_KEY, mChosenAccountEmail).commit()
        sp.edit().putString(ACCOUNT_DISPLAY_NAME_KEY, mChosenAccountDisplayName).commit()
        sp.edit().putString(ACCOUNT_AVATAR_KEY, mChosenAccountAvatar).commit()
    }

    override fun onBackPressed() {
        val fm = supportFragmentManager
        // Fragments are popped only while more than one entry is on the back stack; with one or
        // none, back finishes the activity.
        if (fm.backStackEntryCount > 1) {
            fm.popBackStack()
        } else {
            finish()
        }
    }

    override fun onPause() {
        super.onPause()
        // Unregistering here pairs with the registration in onResume, so upload broadcasts are
        // only handled while this activity is in the foreground.
        if (broadcastReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver!!)
        }
        // Turns off the exit transition animation.
        overridePendingTransition(0, 0)
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()

        // The receiver is created once and reused across resumes.
        if (broadcastReceiver == null) {
            broadcastReceiver = UploadBroadcastReceiver()
        }
        val intentFilter = IntentFilter(REQUEST_AUTHORIZATION_INTENT)
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver!!, intentFilter)
        // Reloads from preferences if no account is held, for example after sign-in happened in
        // another screen.
        if (mChosenAccountEmail == null) {
            loadAccount()
        }
        // Rebuilt on each resume so accounts added to or removed from the device since the last
        // resume show up.
        updateAccountHeader()
    }

    /**
     * Public entry point for a recording to upload. The file is stored first, so uploadVideo can
     * still find it after the permission dialog or sign-in screen returns.
     */
    fun setUri(uri: Uri, fileName: String) {
        mFileUri = uri
        mFileName = fileName
        if (checkContactsPermissions()) {
            checkAccount()
        }
    }

    /**
     * Without an account, sign-in is launched and the upload continues under
     * REQUEST_ACCOUNT_PICKER_FOR_UPLOAD; with one, the upload starts at once.
     */
    private fun checkAccount() {
        if (mChosenAccountEmail == null) {
            chooseAccount(REQUEST_ACCOUNT_PICKER_FOR_UPLOAD)
        } else {
            uploadVideo()
        }
    }

    private fun checkAccountForMyRecords() {
        if (mChosenAccountEmail == null) {
            chooseAccount(REQUEST_ACCOUNT_PICKER_FOR_MY_RECORDS)
        } else {
            startYouTubeRecordsActivity()
        }
    }

    /**
     * Hands the file to UploadService with the account email and the title. The pending file is
     * not cleared afterwards, so later retries after authorization or channel creation send the
     * same file again.
     */
    fun uploadVideo() {
        if (mFileUri != null && !TextUtils.isEmpty(mFileName)) {
            val uploadIntent = Intent(this@MainActivity, UploadService::class.java)
            uploadIntent.data = mFileUri
            uploadIntent.putExtra(ACCOUNT_EMAIL_KEY, mChosenAccountEmail)
            uploadIntent.putExtra(RECORD_TITLE_KEY, mFileName)
            startService(uploadIntent)
        }
    }

    /**
     * Returns true only when GET_ACCOUNTS is already granted, and always true below Android M,
     * where permissions are granted at install time. Otherwise it requests the permission, returns
     * false, and the answer arrives under REQUEST_ACCESS_ACCOUNT.
     */
    private fun checkContactsPermissions(): Boolean {
        var hasAccess = false
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.GET_ACCOUNTS)
                    != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(
                        arrayOf<String>(Manifest.permission.GET_ACCOUNTS),
                        REQUEST_ACCESS_ACCOUNT)
            } else {
                hasAccess = true
                Log.d("Home", "Already granted access")
            }
        } else {
            hasAccess = true
        }

        return hasAccess
    }

    /**
     * Same check as checkContactsPermissions, but with its own request code so that a later grant
     * resumes My Records instead of the upload.
     */
    private fun checkContactsPermissionsForMyRecords(): Boolean {
        var hasAccess = false
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.GET_ACCOUNTS)
                    != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(
                        arrayOf<String>(Manifest.permission.GET_ACCOUNTS),
                        REQUEST_ACCESS_ACCOUNT_FOR_MY_RECORDS)
            } else {
                hasAccess = true
                Log.d("Home", "Already granted access")
            }
        } else {
            hasAccess = true
        }

        return hasAccess
    }

    /**
     * Only the first result is checked because a single permission is requested; a denial, or an
     * empty array from a cancelled request, ends the flow with nothing shown.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode == REQUEST_ACCESS_ACCOUNT) {
            if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                checkAccount()
            }
        } else if (requestCode == REQUEST_ACCESS_ACCOUNT_FOR_MY_RECORDS) {
            if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                checkAccountForMyRecords()
            }
        }
    }

    override fun onConnectionFailed(connectionResult: ConnectionResult) {}

    /**
     * Exchanges the Google ID token for a Firebase credential (with no access token) and signs in
     * to Firebase.
     */
    private fun firebaseAuthWithGoogle(acct: GoogleSignInAccount) {
        Log.d(TAG, "firebaseAuthWithGoogle:" + acct.id!!)

        val credential = GoogleAuthProvider.getCredential(acct.idToken, null)
        if (mAuth != null) {
            val task = mAuth!!.signInWithCredential(credential)
            if (task != null) {
                // A listener registered with an Activity is removed when that activity stops; on
                // failure it logs the exception and shows a toast.
                task.addOnCompleteListener(this, object : OnCompleteListener<AuthResult> {
                    override fun onComplete(task: Task<AuthResult>) {
                        Log.d(TAG, "signInWithCredential:onComplete:" + task.isSuccessful)

                        if (!task.isSuccessful) {
                            Log.w(TAG, "signInWithCredential", task.exception)
                            Toast.makeText(this@MainActivity, "Authentication failed.",
                                    Toast.LENGTH_SHORT).show()
                        }
                    }
                })
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)

        val recordsFragment = intent.getStringExtra(AppUtil.RECORDSFRAGMENT)
        // When the activity is brought back with the RECORDSFRAGMENT extra equal to that same
        // constant, the pager jumps to its first page.
        if (recordsFragment != null && recordsFragment == AppUtil.RECORDSFRAGMENT) {
            mViewPager!!.setCurrentItem(0)
        }
    }

    /**
     * Handles REQUEST_AUTHORIZATION_INTENT broadcasts about an upload. With PARAM_2 present it
     * opens ChannelActivity with the account email; otherwise it runs the intent carried in PARAM
     * so the user can grant access. On RESULT_OK, both outcomes retry uploadVideo through
     * onActivityResult.
     */
    private inner class UploadBroadcastReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == REQUEST_AUTHORIZATION_INTENT) {
                Log.d(TAG, "Request auth received - executing the intent")

                val reauthorize = intent.getStringExtra(REQUEST_AUTHORIZATION_INTENT_PARAM_2)
                if (reauthorize != null) {
                    val channelIntent = Intent(this@MainActivity, ChannelActivity::class.java)
                    if (mChosenAccountEmail == null) {
                        // Falls back to preferences when no email is held.
                        loadAccount()
                    }
                    channelIntent.putExtra(TOKEN_KEY, mChosenAccountEmail)
                    startActivityForResult(channelIntent, REQUEST_CHANNEL)
                } else {
                    val toRun = intent.getParcelableExtra<Intent>(REQUEST_AUTHORIZATION_INTENT_PARAM)
                    Log.d(TAG, "Intent=" + toRun.action!!)

                    startActivityForResult(toRun, REQUEST_AUTHORIZATION)
                }
            }

        }
    }

    /**
     * Request codes must stay distinct because onActivityResult and onRequestPermissionsResult
     * dispatch on them. The public string keys are shared as intent extra names with other screens
     * and with UploadService.
     */
    companion object {
        val ACCOUNT_EMAIL_KEY = "account_email_key"
        val ACCOUNT_DISPLAY_NAME_KEY = "account_display_name_key"
        val ACCOUNT_AVATAR_KEY = "account_avatar_key"
        val TOKEN_KEY = "token_key"
        val RECORD_TITLE_KEY = "record_title_key"
        private val REQUEST_ACCOUNT_PICKER_FOR_UPLOAD = 1
        private val REQUEST_ACCOUNT_PICKER = 2
        private val REQUEST_AUTHORIZATION = 3
        private val REQUEST_CHANNEL = 4
        private val REQUEST_ACCESS_ACCOUNT = 5
        private val REQUEST_SIGN_IN = 7
        private val REQUEST_ACCOUNT_PICKER_FOR_MY_RECORDS = 8
        private val REQUEST_ACCESS_ACCOUNT_FOR_MY_RECORDS = 9
        val REQUEST_AUTHORIZATION_INTENT = "com.example.karaoke.RequestAuth"
        val REQUEST_AUTHORIZATION_INTENT_PARAM = "com.example.karaoke.RequestAuth.param"
        val REQUEST_AUTHORIZATION_INTENT_PARAM_2 = "com.example.karaoke.RequestAuth.param_2"

        private val TAG = "MainActivity"
    }
}
