package com.ixvirex.mjpet

import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** What `bash run.sh` runs (not part of `mvn test`): starts the stand-in server and the app, prints its screen, saves target/screen.png. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class RunApp {
    companion object {
        /** The server is up before App.onCreate starts the SDKs' loads. */
        @BeforeClass @JvmStatic fun server() = stub.StubServer.start()
    }

    @Test fun run() {
        val activity = Launcher.launch()
        println("LAUNCHED ${activity.javaClass.name}")
        Launcher.settle(System.getProperty("run.settle", "4000").toLong())
        Launcher.texts(activity.window.decorView).forEach { println("TEXT $it") }
        Launcher.screenshot(activity, File("target/screen.png"))
        println("SCREENSHOT target/screen.png")
    }
}
