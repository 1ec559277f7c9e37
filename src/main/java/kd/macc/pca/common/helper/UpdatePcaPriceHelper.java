/*
 * Writes confirmed prices into pca_pricetable with one load and one save. It collects the row ids
 * of the results, loads those rows at once into a map keyed by id, and sets each result's newPrice
 * on its row; then it saves all loaded rows together. The returned list holds, in input order,
 * only the results whose row exists, so it can differ in size from the input.
 */
package kd.macc.pca.common.helper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.SaveServiceHelper;
import kd.macc.pca.common.model.RePriceResult;

/**
 * 更新价格表
 */
public class UpdatePcaPriceHelper {

    private static final String ENTITY = "pca_pricetable";

    /**
     * Writes each result's new price onto its price-table row. Returns the results whose row was
     * found and written; a result whose row is missing is left out.
     */
    public static List<RePriceResult> updatePriceTable(List<RePriceResult> rePriceResults) {
        // The set loads a row only once when two results share a priceId. Both results then set
        // its price in turn, so the later one's price is the one saved, and both are returned.
        Set<Long> priceIds = new HashSet<Long>(rePriceResults.size());
        for (RePriceResult pr : rePriceResults) {
            priceIds.add(pr.getPriceId());
        }
        Map<Long, DynamicObject> priceRows = new HashMap<Long, DynamicObject>(priceIds.size());
        for (DynamicObject row : BusinessDataServiceHelper.load(ENTITY, "id,price", new QFilter[]{new QFilter("id", "in", priceIds)})) {
            // Rows are keyed by getLong("id"), so the lookup below matches the long priceId of
            // each result.
            priceRows.put(row.getLong("id"), row);
        }

        List<RePriceResult> updated = new ArrayList<RePriceResult>(rePriceResults.size());
        for (RePriceResult pr : rePriceResults) {
            DynamicObject row = priceRows.get(pr.getPriceId());
            if (row != null) {
                row.set("price", pr.getNewPrice());
                updated.add(pr);
            }
        }
        // The save is skipped when no row was found. Otherwise every loaded row is saved, and each
        // of them had its price set, because the load was filtered by the results' ids.
        if (!priceRows.isEmpty()) {
            SaveServiceHelper.save(priceRows.values().toArray(new DynamicObject[0]));
        }
        return updated;
    }
}
