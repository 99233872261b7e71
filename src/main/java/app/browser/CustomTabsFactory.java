/*
 * Produces a new CustomTabsIntent on each call, with the platform fade-in and fade-out animations
 * on opening; the stored context supplies those animation resources.
 */
package app.browser;

import android.content.Context;

import androidx.browser.customtabs.CustomTabsIntent;

/**
 * Builds the Custom Tab that the browser login opens in.
 */
public class CustomTabsFactory {
    private final Context context;

    public CustomTabsFactory(Context context) {
        this.context = context;
    }

    public CustomTabsIntent create() {
        return new CustomTabsIntent.Builder()
                .setStartAnimations(context, android.R.anim.fade_in, android.R.anim.fade_out)
                .build();
    }
}
