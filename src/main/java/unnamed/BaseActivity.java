package unnamed;

import android.app.Activity;

/**
 * The activity the app's screens extend.
 */
public class BaseActivity extends Activity {
}
