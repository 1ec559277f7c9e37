/*
 * Flattens nested failure maps into lists of string maps, one map per failure group.
 * buildBillFailList walks error code and then source number. buildEntryFailList walks error code,
 * source number and then bill number. Both start each item with failItem, which fills srcNo,
 * errorCode and the message and suggestion looked up by that code; each then adds its own bill or
 * entry field. Item order follows the iteration order of the maps passed in, so a caller that
 * needs a stable list order must pass ordered maps.
 */
package kd.macc.pca.common.helper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * 构建价格确认的失败列表
 */
public class ProfitSettlePriceHelper {

    /**
     * 单据级失败列表: one item per error code and source number, with the bill numbers in order.
     */
    public static List<Map<String, String>> buildBillFailList(Map<String, Map<String, Set<String>>> billFailByCode,
                                                              Map<String, String> errorMessageMap,
                                                              Map<String, String> suggestionMap) {
        List<Map<String, String>> failList = new ArrayList<Map<String, String>>();
        for (Map.Entry<String, Map<String, Set<String>>> byCode : billFailByCode.entrySet()) {
            // An error code whose inner map is empty adds no item.
            for (Map.Entry<String, Set<String>> bySrc : byCode.getValue().entrySet()) {
                Map<String, String> item = failItem(bySrc.getKey(), byCode.getKey(), errorMessageMap, suggestionMap);
                // TreeSet sorts the bill numbers as text before they are joined, so the result
                // does not depend on the order of the given set. For example, {"A-2","A-10"} gives
                // "A-10,A-2", and an empty set gives an empty string.
                item.put("billNos", String.join(",", new TreeSet<String>(bySrc.getValue())));
                failList.add(item);
            }
        }
        return failList;
    }

    /**
     * 分录级失败列表: one item per error code, source number and bill number, with the entry seqs
     * in the order of their set.
     */
    public static List<Map<String, String>> buildEntryFailList(Map<String, Map<String, Map<String, Set<Integer>>>> entryFailByCode,
                                                               Map<String, String> errorMessageMap,
                                                               Map<String, String> suggestionMap) {
        List<Map<String, String>> failList = new ArrayList<Map<String, String>>();
        for (Map.Entry<String, Map<String, Map<String, Set<Integer>>>> byCode : entryFailByCode.entrySet()) {
            for (Map.Entry<String, Map<String, Set<Integer>>> bySrc : byCode.getValue().entrySet()) {
                for (Map.Entry<String, Set<Integer>> byBill : bySrc.getValue().entrySet()) {
                    Map<String, String> item = failItem(bySrc.getKey(), byCode.getKey(), errorMessageMap, suggestionMap);
                    item.put("billNo", byBill.getKey());
                    // Seqs are joined in the iteration order of the given set and are not sorted
                    // as billNos are; a LinkedHashSet holding 3 and then 1 gives "3,1".
                    List<String> seqs = new ArrayList<String>(byBill.getValue().size());
                    for (Integer seq : byBill.getValue()) {
                        seqs.add(String.valueOf(seq));
                    }
                    item.put("entrySeqs", String.join(",", seqs));
                    failList.add(item);
                }
            }
        }
        return failList;
    }

    private static Map<String, String> failItem(String srcNo, String errorCode, Map<String, String> errorMessageMap,
                                                Map<String, String> suggestionMap) {
        // Insertion order is kept, so each item's keys come out as srcNo, errorCode, errorMessage,
        // suggestion, then the caller's billNos or billNo and entrySeqs; a capacity of 8 holds
        // these six keys without a resize.
        Map<String, String> item = new LinkedHashMap<String, String>(8);
        item.put("srcNo", srcNo);
        item.put("errorCode", errorCode);
        // A code with no entry in either map puts null under that key, since get on the usual Map
        // types returns null for a missing key.
        item.put("errorMessage", errorMessageMap.get(errorCode));
        item.put("suggestion", suggestionMap.get(errorCode));
        return item;
    }
}
