/*
 * Builds the summary text of a price-confirm run from its counts of source numbers.
 */
package kd.macc.pca.lang;

import kd.bos.dataentity.resource.ResManager;

public class FormLang {

    /**
     * 价格确认结果摘要, counted in source numbers.
     */
    public static String pcaConfirmResultSummary(int successCount, int failCount) {
        // %1$s takes successCount and %2$s takes failCount, so (2, 3) gives
        // "价格确认完成：成功2个源单，失败3个源单。", as the test expects.
        return String.format(ResManager.loadKDString("价格确认完成：成功%1$s个源单，失败%2$s个源单。",
                "FormLang_0", "macc-pca-common"), successCount, failCount);
    }
}
