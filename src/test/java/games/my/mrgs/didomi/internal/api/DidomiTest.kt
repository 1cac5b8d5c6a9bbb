/*
 * Checks the consent library's init request body, and that its dispatcher factory hands out the
 * shared holder dispatcher.
 */
package games.my.mrgs.didomi.internal.api

import games.my.mrgs.MRGSApplication
import io.didomi.sdk.CoroutineDispatchers
import io.didomi.sdk.DispatcherFactory
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DidomiTest {

    @Test
    fun requestBodyHasKeyAndAppVersion() {
        val context = RuntimeEnvironment.getApplication()
        // The shadowed package info is what MRGSApplication reads, giving the request its
        // appVersion "2.5.1" and appBuild "205".
        shadowOf(context.packageManager).getInternalMutablePackageInfo(context.packageName).apply {
            versionName = "2.5.1"
            longVersionCode = 205
        }
        val json = JSONObject().also { ShouldInitializeDidomiRequestBody("didomi-key", MRGSApplication(context))(it) }

        // The body lists keys in insertion order. appBuild is the version code as a string, and
        // libVersion doesn't come from the package info.
        assertEquals(
            """{"didomiAppKey":"didomi-key","appVersion":"2.5.1","appBuild":"205","libVersion":"6.27.0:11422"}""",
            json.toString()
        )
    }

    @Test
    fun dispatcherFactoryGivesTheHoldersDispatcher() {
        assertSame(CoroutineDispatchers.DispatcherHolder.getDispatcher(), DispatcherFactory.getInstance().get())
    }
}
