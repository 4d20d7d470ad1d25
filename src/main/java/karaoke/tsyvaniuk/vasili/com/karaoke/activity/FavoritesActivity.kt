/*
 * Lists the stored favorite videos from a Realm query, with a toolbar whose home button closes the
 * screen. onCreate injects Realm before building the list, because initUi reads it. Tapping a row
 * rebuilds a video Item from the favorite and hands it to showDialog. The remove callback deletes
 * matching rows inside a transaction.
 */
package karaoke.tsyvaniuk.vasili.com.karaoke.activity

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.Toolbar
import android.view.MenuItem
import io.realm.Realm
import javax.inject.Inject
import karaoke.tsyvaniuk.vasili.com.karaoke.R
import karaoke.tsyvaniuk.vasili.com.karaoke.adapter.FavoriteListAdapter
import karaoke.tsyvaniuk.vasili.com.karaoke.extensions.app
import karaoke.tsyvaniuk.vasili.com.karaoke.model.bean.favorites.FavoriteItem
import karaoke.tsyvaniuk.vasili.com.karaoke.model.bean.youtube.Id
import karaoke.tsyvaniuk.vasili.com.karaoke.model.bean.youtube.Item
import karaoke.tsyvaniuk.vasili.com.karaoke.model.bean.youtube.Medium
import karaoke.tsyvaniuk.vasili.com.karaoke.model.bean.youtube.Snippet
import karaoke.tsyvaniuk.vasili.com.karaoke.model.bean.youtube.Thumbnails
import kotlinx.android.synthetic.main.activity_favorites.*

class FavoritesActivity : BaseVideoActivity() {

	@Inject
	lateinit var realm: Realm

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		// Injection must run before initUi, which reads the lateinit realm and would throw if it
		// were unset.
		app.component?.inject(this)
		setContentView(R.layout.activity_favorites)
		initUi()
		initToolBar()
	}

	private fun initToolBar() {
		val toolbar = findViewById<Toolbar>(R.id.toolbar)
		toolbar.setTitle(R.string.favorites)
		toolbar.setTitleTextColor(resources.getColor(R.color.whiteBg))
		setSupportActionBar(toolbar)
		supportActionBar!!.setDisplayHomeAsUpEnabled(true)
		supportActionBar!!.setDisplayShowHomeEnabled(true)
	}

	override fun onOptionsItemSelected(item: MenuItem?): Boolean {
		// A null item compares unequal here, so it skips finish and goes straight to the
		// superclass.
		if (item?.itemId == android.R.id.home) {
			finish()
		}
		return super.onOptionsItemSelected(item)
	}

	private fun initUi() {
		val adapter = FavoriteListAdapter(this, realm.where(FavoriteItem::class.java).findAll()!!, true, { removeItem(it) }, { onItemClick(it) })
		videoListRecView.layoutManager = LinearLayoutManager(this)
		videoListRecView.adapter = adapter
	}

	private fun onItemClick(favorite: FavoriteItem) {
		// Only the video id, medium thumbnail url and title are filled in, and the result is
		// stored in the inherited item field.
		item = Item().apply {
			id = Id().apply {
				videoId = favorite.id
			}
			snippet = Snippet().apply {
				thumbnails = Thumbnails().apply {
					medium = Medium().apply {
						url = favorite.pic
					}
				}
				title = favorite.title
			}
		}
		showDialog(item)
	}

	private fun removeItem(id: String) {
		realm.executeTransaction {
			// Every row with this id is deleted, so duplicates go too, and an unknown id deletes
			// nothing.
			realm.where(FavoriteItem::class.java).equalTo("id", id).findAll().deleteAllFromRealm()
		}
	}
}
