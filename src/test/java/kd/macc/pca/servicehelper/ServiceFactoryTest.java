/*
 * Checks ServiceFactory's lookup. A registered name must yield a PcaPriceConfirmECService that is
 * the very instance the class lookup returns, and an unknown name must throw a RuntimeException
 * whose message names it.
 */
package kd.macc.pca.servicehelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import kd.macc.pca.mservice.kdtx.PcaPriceConfirmECService;
import org.junit.Test;

public class ServiceFactoryTest {

    @Test
    public void getServiceByNameAndByClassGivesTheOneInstance() {
        Object byName = ServiceFactory.getService("PcaPriceConfirmECService");
        assertTrue(byName instanceof PcaPriceConfirmECService);
        // assertSame, not assertEquals: both lookup paths must hand out one and the same instance.
        assertSame(byName, ServiceFactory.getService(PcaPriceConfirmECService.class));
    }

    @Test
    public void unregisteredNameFails() {
        try {
            ServiceFactory.getService("NoSuchService");
            // fail throws an AssertionError, which is not a RuntimeException, so the catch below
            // does not swallow it, and the test fails when no exception is thrown.
            fail();
        } catch (RuntimeException e) {
            assertEquals("未找到NoSuchService对应的服务实现。", e.getMessage());
        }
    }
}
