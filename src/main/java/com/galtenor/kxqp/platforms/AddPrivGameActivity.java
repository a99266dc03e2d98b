/*
 * Declares an empty Activity subclass that adds no behavior of its own.
 */
package com.galtenor.kxqp.platforms;

import android.app.Activity;

public class AddPrivGameActivity extends Activity{
}
