/*
 * Shows a long toast for a message, doing nothing when the context is null.
 */
package karaoke.tsyvaniuk.vasili.com.karaoke.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
    public static void showToast(Context context, String message) {
        if (context != null) {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        }
    }
}
