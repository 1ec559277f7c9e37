/*
 * Maps a service's simple class name to a registered implementation class name and obtains that
 * class's instance from the type container.
 */
package kd.macc.pca.servicehelper;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.resource.ResManager;

public class ServiceFactory {

    private static Map<String, String> serviceMap = new HashMap<>();

    static {
        serviceMap.put("PcaPriceConfirmECService", "kd.macc.pca.mservice.kdtx.PcaPriceConfirmECService");
    }

    public static <T> T getService(Class<T> clazz) {
        // Looks up by simple name only, so the package is ignored; the cast is unchecked.
        return (T) getService(clazz.getSimpleName());
    }

    public static Object getService(String serviceName) {
        String className = serviceMap.get(serviceName);
        if (className == null) {
            // Unregistered names fail with a localized message containing the requested name.
            throw new RuntimeException(String.format(getServiceFactoryServerImplStr(), serviceName));
        }
        return TypesContainer.getOrRegisterSingletonInstance(className);
    }

    private static String getServiceFactoryServerImplStr() {
        return ResManager.loadKDString("未找到%s对应的服务实现。", "ServiceFactory_0", "macc-pca-mservice");
    }

}
