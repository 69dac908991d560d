/*
 * Checks in one call that ResourceUtils.setup returns SETUP_RESOURCE_NOT_FOUND when given the
 * Robolectric test application, where the shared resource package is not installed.
 */
package jp.co.welrirel.android.res;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** ResourceUtils.setup without the shared resource package installed. */
@RunWith(RobolectricTestRunner.class)
public class ResourceUtilsTest {

    @Test
    public void setupWithoutTheSharedPackageReportsNotFound() {
        assertEquals(ResourceUtils.SETUP_RESOURCE_NOT_FOUND, ResourceUtils.setup(RuntimeEnvironment.getApplication()));
    }
}
