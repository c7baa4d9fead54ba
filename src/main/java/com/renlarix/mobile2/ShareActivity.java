/*
 * An empty activity that adds nothing to the platform Activity.
 */
package com.renlarix.mobile2;

import android.app.Activity;

public class ShareActivity extends Activity {
}
