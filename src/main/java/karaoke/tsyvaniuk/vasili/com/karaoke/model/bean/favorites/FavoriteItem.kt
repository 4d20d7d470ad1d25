/*
 * Stores a favorite entry in Realm; the open class and all-null defaults let Realm subclass it and
 * construct it without arguments.
 */
package karaoke.tsyvaniuk.vasili.com.karaoke.model.bean.favorites

import io.realm.RealmObject

open class FavoriteItem (var id: String? = null,
                         var pic: String? = null,
                         var title: String? = null,
                         var time: Long? = null
) : RealmObject()
