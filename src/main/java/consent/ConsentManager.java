/*
 * Contract a consent session drives: start with app credentials and a callback, stop, or update
 * context.
 */
package consent;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

public interface ConsentManager {
    void start(AppCompatActivity activity, String appId, String appToken, ConsentCallback callback);
    void stop();
    void updateContext(Context context);
}
