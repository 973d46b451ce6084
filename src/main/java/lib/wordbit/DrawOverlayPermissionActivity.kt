/*
 * Has no layout of its own. onCreate either acts and finishes at once or opens the system overlay
 * settings for this package, and onActivityResult finishes after returning from them.
 */
package lib.wordbit

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings

/**
 * Asks for the draw-over-apps permission under the caller's "request_code" and closes once it is
 * granted or the settings screen returns; with the permission held it starts the lock-screen service.
 */
class DrawOverlayPermissionActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (Settings.canDrawOverlays(this)) {
            AppManager.callLockScreenService()
            finish()
        } else {
            val intent = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:$packageName"))
            // A missing request_code extra gives 0.
            startActivityForResult(intent, getIntent().getIntExtra("request_code", 0))
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // resultCode is not read; the permission is checked again instead.
        if (Settings.canDrawOverlays(this)) AppManager.callLockScreenService()
        finish()
    }
}
