/*
 * Stand-in for android-gif-drawable's native part, which exists only for Android ABIs: under Robolectric, loading a
 * resource into a GifImageView would load that native library and fail. Answering false here makes GifImageView
 * take the resource as the plain ImageView it is (registered in robolectric.properties).
 */
package shadows;

import android.widget.ImageView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "pl.droidsonroids.gif.GifViewUtils", isInAndroidSdk = false)
public class ShadowGifViewUtils {
    @Implementation
    protected static boolean setResource(ImageView view, boolean isSrc, int resId) {
        return false;
    }
}
