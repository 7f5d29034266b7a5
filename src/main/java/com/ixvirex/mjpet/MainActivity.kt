package com.ixvirex.mjpet

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import com.ixvirex.mjpet.utils.setStatusBarFollowNightMode

/** The launcher: the news feed over the whole screen. */
class MainActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        setStatusBarFollowNightMode()
    }
}
