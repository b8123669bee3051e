/*
 * Stand-in for androidx.appcompat's AppCompatActivity (no registry serves AndroidX AARs as jars
 * here): a plain framework Activity with the one member the app calls.
 */
package androidx.appcompat.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {

    /** Requests the window feature from the framework window. */
    public boolean supportRequestWindowFeature(int featureId) {
        return requestWindowFeature(featureId);
    }
}
