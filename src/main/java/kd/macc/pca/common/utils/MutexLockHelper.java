/*
 * Frees the bill locks held by a price-confirm task. It parses the task log's taskparam_tag back
 * into RePriceResult objects, picks each result's bills, and passes every usable bill to
 * MutexServiceHelper.release by entity code and id.
 */
package kd.macc.pca.common.utils;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.MutexServiceHelper;
import kd.macc.pca.common.model.RePriceResult;

/**
 * 单据互斥锁
 */
public class MutexLockHelper {

    /**
     * Releases the locks that the task holds on its bills: the bills of the RePriceResult list in
     * its taskparam_tag, the source bill when a result has no supply and no demand bills.
     */
    public static void releaseLockBills(DynamicObject taskLog) {
        for (RePriceResult pr : JSON.parseArray(taskLog.getString("taskparam_tag"), RePriceResult.class)) {
            List<RePriceResult.BillInfo> bills = new ArrayList<RePriceResult.BillInfo>();
            // The source bill is used only when both lists are empty. A result with one supply
            // bill and no demand bills, such as SRC-3 in the test, releases that supply bill alone
            // and never its srcBill.
            if (pr.getSupBills().isEmpty() && pr.getDemBills().isEmpty()) {
                bills.add(pr.getSrcBill());
            } else {
                bills.addAll(pr.getSupBills());
                bills.addAll(pr.getDemBills());
            }
            for (RePriceResult.BillInfo bill : bills) {
                // A bill is skipped when srcBill is null, when its id is 0 or when it has no
                // billType, because release needs both an entity and an id. A bill listed twice is
                // released twice.
                if (bill != null && bill.getBillId() != 0 && bill.getBillType() != null) {
                    MutexServiceHelper.release(bill.getBillType(), bill.getBillId());
                }
            }
        }
    }
}
