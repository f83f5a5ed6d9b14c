/*
 * An empty Activity subclass that adds nothing to Activity.
 */
package jp.co.peldanex.yamishibai2;

import android.app.Activity;

public class SoundActivity extends Activity {
}
