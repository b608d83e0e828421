package ir.dordarix.app.Activity;

import android.app.Activity;

/**
 * base of the application activities
 */
public class ParentActivity extends Activity {
}
