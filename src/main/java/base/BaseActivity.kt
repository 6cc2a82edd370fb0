package base

import android.app.Activity

/**
 * The base of the app's activities; everything MainActivity calls comes from Activity.
 */
open class BaseActivity : Activity()
