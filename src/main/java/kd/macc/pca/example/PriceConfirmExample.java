/*
 * Looks up the service by name through ServiceFactory, casts it to BaseEcService, and calls
 * doExecute with a CommonParam holding only callbackData and a null last return. args[0], the
 * service name, must be given.
 */
package kd.macc.pca.example;

import kd.bos.ext.tx.ec.provider.BaseEcService;
import kd.bos.kdtx.common.CommonParam;
import kd.macc.pca.servicehelper.ServiceFactory;

/**
 * Does the host's part: calls the named callback service with callbackData, as the platform would.
 * Arguments: the service name and the callbackData JSON.
 */
public class PriceConfirmExample {

    public static void main(String[] args) throws Exception {
        BaseEcService service = (BaseEcService) ServiceFactory.getService(args[0]);
        CommonParam param = new CommonParam();
        // With only one argument, callbackData is put as null, so the service sees the same value
        // as a missing callback.
        param.put("callbackData", args.length > 1 ? args[1] : null);
        service.doExecute(param, null);
    }
}
