/*
 * Increments a per-country, per-video counter in Firebase Realtime Database: a transaction on
 * search/<country>/<videoId> reads the stored SearchItem and writes it back with count plus one,
 * or one when the node is absent.
 */
package karaoke.tsyvaniuk.vasili.com.karaoke.firebase

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.MutableData
import com.google.firebase.database.Transaction
import karaoke.tsyvaniuk.vasili.com.karaoke.firebase.model.SearchItem
import karaoke.tsyvaniuk.vasili.com.karaoke.model.bean.youtube.Item
import java.util.Locale

object FirebaseUtil {

    fun incrementId(item: Item?) {
        val country = Locale.getDefault().country
        // Nothing is written when the item, its id or its videoId is null.
        item?.id?.videoId?.let {
            val database = FirebaseDatabase.getInstance()
            // The default locale's country code splits the counts, e.g. search/US/<videoId> versus
            // search/DE/<videoId>.
            val reference = database.getReference("search/" + country + "/" + it)
            reference.runTransaction(object : Transaction.Handler {
                override fun doTransaction(mutableData: MutableData): Transaction.Result {
                    val searchItem = mutableData.getValue(SearchItem::class.java)
                    if (searchItem == null) {
                        val searchItem = SearchItem()
                        searchItem.count = 1
                        mutableData.value = searchItem
                        return Transaction.success(mutableData)
                    }

                    // Firebase may rerun doTransaction with fresh data when another client changed
                    // the node in the meantime.
                    searchItem.count += 1
                    mutableData.value = searchItem
                    return Transaction.success(mutableData)
                }

                // The outcome is ignored, so errors and uncommitted transactions go unreported.
                override fun onComplete(
                    error: DatabaseError?,
                    committed: Boolean,
                    snapshot: DataSnapshot?
                ) {

                }
            })
        }
    }
}
