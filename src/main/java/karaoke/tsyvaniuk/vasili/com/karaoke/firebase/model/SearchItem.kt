/*
 * Counter value stored per video node, incremented by FirebaseUtil transactions.
 */
package karaoke.tsyvaniuk.vasili.com.karaoke.firebase.model

class SearchItem {
    var count: Int = 1
}
