// Stand-in for the platform's BaseEcService: a service that the host calls back with a CommonParam.
package kd.bos.ext.tx.ec.provider;

import kd.bos.kdtx.common.invoke.DtxResponse;

public abstract class BaseEcService {

    public abstract DtxResponse doExecute(Object param, Object lastReturn) throws Exception;
}
