/*
 * Layout helpers: dp-to-pixel conversion, reducing a URL to scheme and authority, and padding a
 * view by its system-bar and cutout insets.
 */
package app.nornevo

import android.content.Context
import android.view.View
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import java.net.URI

object LayoutUtils {

    fun dpToPx(context: Context?, dp: Int): Int {
        val density = context?.resources?.displayMetrics?.density
        // Truncates toward zero: density 1.5 and 5 dp give 7.5, so 7. Without a context, density 1.
        return if (density != null) (dp * density).toInt() else dp
    }

    /**
     * Keeps only the scheme and authority (user info, host and port as written), dropping path,
     * query and fragment; a relative or malformed URL yields an empty string.
     */
    fun originOf(urlString: String): String {
        return try {
            val url = URI.create(urlString).toURL()
            "${url.protocol}://${url.authority}"
        } catch (e: Exception) {
            ""
        }
    }

    fun applyInsetsListener(view: View, callback: ((Int, Int, Int, Int) -> kotlin.Unit)?) {
        ViewCompat.setOnApplyWindowInsetsListener(view) { v, insets ->
            val bars = insets.getInsets(
                WindowInsetsCompat.Type.systemBars() or
                        WindowInsetsCompat.Type.displayCutout()
            )
            v.setPadding(bars.left, bars.top, bars.right, bars.bottom)
            callback?.invoke(bars.left, bars.top, bars.right, bars.bottom)
            // Returning CONSUMED keeps the insets from reaching child views, so they are not
            // padded a second time.
            WindowInsetsCompat.CONSUMED
        }
    }
}
