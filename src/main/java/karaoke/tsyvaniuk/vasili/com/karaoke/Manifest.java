/*
 * Exposes one custom permission name as a compile-time string constant for use in code.
 */
package karaoke.tsyvaniuk.vasili.com.karaoke;

public final class Manifest {

    public static final class permission {

        public static final String C2D_MESSAGE = "com.tsyvaniuk.vasili.karaoke.permission.C2D_MESSAGE";

    }

}
