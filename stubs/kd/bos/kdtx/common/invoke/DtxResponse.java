// Stand-in for the platform's DtxResponse.
package kd.bos.kdtx.common.invoke;

public class DtxResponse {
}
