package com.brasaza.app.enterprise.host

import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A test of a job, run as a user runs the app: the device booted, the API stand-in fresh. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    @Before
    fun bootDevice() = Host.boot()

    @After
    fun endProcess() = Host.shutdown()
}
