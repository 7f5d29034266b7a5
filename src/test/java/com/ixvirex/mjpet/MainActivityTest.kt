package com.ixvirex.mjpet

import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Test fun launcherFromManifestStarts() {
        val activity = Launcher.launch()
        assertTrue(activity is MainActivity)
        assertTrue(activity.findViewById<android.view.View>(R.id.container).isShown)
    }
}
