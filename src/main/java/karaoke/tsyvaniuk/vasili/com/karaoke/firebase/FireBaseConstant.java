/*
 * Holds node names for database paths; RecentListFragment reads its list under RECORDS.
 */
package karaoke.tsyvaniuk.vasili.com.karaoke.firebase;

public class FireBaseConstant {

    public final static String USERS = "users";
    public final static String TOP = "top";
    public final static String RECORDS = "records";
}
