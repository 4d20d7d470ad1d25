/*
 * Lists video search results in a ListView, each row with a thumbnail, a title and a star that
 * marks the video as a favorite. The init block injects realm through the app component reached
 * from the Activity, so mContext must be an Activity and the component must exist before rows are
 * drawn. getView queries Realm by video id to show the star pressed or not. Star taps pass the
 * item to onFavoriteClick.
 */
package karaoke.tsyvaniuk.vasili.com.karaoke.adapter

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView

import com.squareup.picasso.Picasso

import io.realm.Realm

import javax.inject.Inject

import karaoke.tsyvaniuk.vasili.com.karaoke.R
import karaoke.tsyvaniuk.vasili.com.karaoke.extensions.app
import karaoke.tsyvaniuk.vasili.com.karaoke.extensions.setOnClickAndScalingTouchListener
import karaoke.tsyvaniuk.vasili.com.karaoke.model.bean.favorites.FavoriteItem
import karaoke.tsyvaniuk.vasili.com.karaoke.model.bean.youtube.Item

class VideoListAdapter(private val mContext: Context, private val resultList: List<Item>, private val onFavoriteClick: (Item) -> Unit) : BaseAdapter() {
    @Inject
    lateinit var realm: Realm
    private val inflater: LayoutInflater

    init {
        (mContext as Activity).app.component?.inject(this)
        inflater = LayoutInflater.from(mContext)
    }

    override fun getCount(): Int = resultList.size

    override fun getItem(index: Int): Item = resultList[index]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val holder: ViewHolder
        var convertViewUsed = convertView

        if (convertViewUsed == null) {
            convertViewUsed = inflater.inflate(R.layout.item_search_video, parent, false)

            holder = ViewHolder()
            holder.imageView = convertViewUsed!!.findViewById<ImageView>(R.id.imageView)
            holder.videoTitleTv = convertViewUsed.findViewById<TextView>(R.id.videoTitleTv)
            holder.favoriteIv = convertViewUsed.findViewById<ImageView>(R.id.favoriteIv)
            // The click listener is attached only once per inflated row, not on each getView, so
            // it reads the row's current position from the star's tag.
            holder.favoriteIv?.setOnClickAndScalingTouchListener {
                // The position comes from the star's tag. For example, a row built for position 0
                // and later recycled for position 7 gets tag 7 at the bind step, so a tap reports
                // resultList[7].
                onFavoriteClick(resultList[it.tag as Int])
                // Flipping the pressed state gives instant feedback; the next getView sets it
                // again from Realm.
                holder.favoriteIv!!.run {
                    isPressed = !isPressed
                }
            }
            // The row view's tag stores the holder, while the star's tag stores the position.
            // These are separate views, so the two tags do not clash.
            convertViewUsed.tag = holder

        } else {
            holder = convertViewUsed.tag as ViewHolder
        }


        holder.favoriteIv?.tag = position
        val item = resultList[position]
        // Looks up the favorite on every bind by matching the "id" field to the video's videoId,
        // so the star reflects favorites changed since the row was last drawn.
        val favorite = realm.where(FavoriteItem::class.java).equalTo("id", item.id.videoId).findFirst()
        holder.favoriteIv?.isPressed = favorite != null

        Picasso.with(mContext).load(item.snippet.thumbnails.medium.url).into(holder.imageView)
        holder.videoTitleTv!!.text = item.snippet.title

        return convertViewUsed
    }

    class ViewHolder {
        var imageView: ImageView? = null
        var videoTitleTv: TextView? = null
        var favoriteIv: ImageView? = null
    }

    companion object {
        private const val MAX_RESULTS = 10
        private const val TAG = "VideoListAdapter"
    }
}
