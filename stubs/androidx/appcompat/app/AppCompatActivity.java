/** Stand-in for AndroidX AppCompatActivity (Google's repository is not reachable here): a plain Activity that adds nothing. */
package androidx.appcompat.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
}
