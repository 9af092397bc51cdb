/*
 * Starts MainActivity and finishes within the same onCreate, so it never shows a screen of its own
 * and each home launch simply returns to the wizard.
 */
package com.almevel.mcbuildpackage.stepper

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.almevel.mcbuildpackage.trace.Trace

/**
 * Home screen of the kiosk, enabled by StepperFragment.enableHomeActivity: brings the wizard back
 * to the front and finishes.
 */
class HomeActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Trace.d(TAG, "onCreate brings MainActivity to front")
        val intent = Intent(this, MainActivity::class.java)
        // REORDER_TO_FRONT brings a running MainActivity to the top of its task instead of
        // creating another copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
        startActivity(intent)
        finish()
    }

    companion object {
        private const val TAG = "HomeActivity"
    }
}
