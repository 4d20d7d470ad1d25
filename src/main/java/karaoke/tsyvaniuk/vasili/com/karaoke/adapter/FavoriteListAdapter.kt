/*
 * Shows favorite items from a Realm collection in a RecyclerView, each row with a thumbnail, a
 * title and a remove icon. The adapter inflates rows and hands each item to its ViewHolder. The
 * ViewHolder loads the image with Picasso and wires the two callbacks passed in by the caller:
 * removeItem gets the item's id, and itemClick gets the whole item when the row is tapped. With
 * autoUpdate set, the RealmRecyclerViewAdapter base refreshes rows when the collection changes.
 */
package karaoke.tsyvaniuk.vasili.com.karaoke.adapter

import android.content.ContentValues.TAG
import android.content.Context
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.squareup.picasso.Picasso

import io.realm.OrderedRealmCollection
import io.realm.RealmRecyclerViewAdapter

import karaoke.tsyvaniuk.vasili.com.karaoke.R
import karaoke.tsyvaniuk.vasili.com.karaoke.extensions.setOnClickAndScalingTouchListener
import karaoke.tsyvaniuk.vasili.com.karaoke.model.bean.favorites.FavoriteItem
import kotlinx.android.synthetic.main.item_favorite.view.*

class FavoriteListAdapter(
        private val context: Context,
        data: OrderedRealmCollection<FavoriteItem>?,
        autoUpdate: Boolean,
        private val removeItem: (String) -> Unit,
        private val itemClick: (FavoriteItem) -> Unit) : RealmRecyclerViewAdapter<FavoriteItem, FavoriteListAdapter.ViewHolder>(data, autoUpdate) {

    // getItem may return null, and then the row is not bound and keeps whatever it showed before.
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        getItem(position)?.let {
            holder.bind(it, context)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
            ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_favorite, parent, false), removeItem, itemClick)

    class ViewHolder(view: View, private val removeItem: (String) -> Unit, private val itemClick: (FavoriteItem) -> Unit) : RecyclerView.ViewHolder(view) {
        fun bind(item: FavoriteItem, context: Context) {
            Log.d(TAG, item.pic)
            Picasso.with(context).load(item.pic).into(itemView.imageView)
            itemView.videoTitleTv.text = item.title
            // Listeners are set again on every bind, so a recycled row acts on the item it shows
            // now. An item with a null id makes the remove tap do nothing.
            itemView.removeIv.setOnClickAndScalingTouchListener { item.id?.let { removeItem(it) } }
            itemView.setOnClickAndScalingTouchListener { itemClick(item) }
        }
    }
}
