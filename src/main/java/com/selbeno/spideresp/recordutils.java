package com.selbeno.spideresp;

import android.app.Activity;

/**
 * Base activity of the records activities.
 */
public class recordutils extends Activity {
}
