/*
 * Holds one result as plain fields behind bean getters and setters, so that fastjson can fill it
 * by property name, as MutexLockHelper.releaseLockBills does. The two bill lists start empty, and
 * their setters turn null into an empty list, so callers can test isEmpty without a null check.
 * srcBill, sourceNum and newPrice stay null, and priceId stays 0, when the JSON leaves them out.
 * BillInfo points at one bill by entity code and id, and at one of its entries by entryId.
 */
package kd.macc.pca.common.model;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * One re-priced result of a price-confirm task; the task log's taskparam_tag holds a JSON array of
 * them. The result confirms the new price of one price-table row, and names the bills it rests on:
 * the supply and demand bills, or the source bill when it has neither.
 */
public class RePriceResult {

    private String sourceNum;
    private BillInfo srcBill;
    /**
     * Starting empty means a result parsed without "supBills" still gives an empty list. An empty
     * supply list together with an empty demand list is what MutexLockHelper uses to tell that a
     * result rests on srcBill alone.
     */
    private List<BillInfo> supBills = new ArrayList<BillInfo>();
    private List<BillInfo> demBills = new ArrayList<BillInfo>();
    /** 价格表行id */
    private long priceId;
    /**
     * BigDecimal keeps a decimal price such as 12.5 exact when it is written to the price-table
     * row.
     */
    private BigDecimal newPrice;

    public String getSourceNum() {
        return sourceNum;
    }

    public void setSourceNum(String sourceNum) {
        this.sourceNum = sourceNum;
    }

    public BillInfo getSrcBill() {
        return srcBill;
    }

    public void setSrcBill(BillInfo srcBill) {
        this.srcBill = srcBill;
    }

    public List<BillInfo> getSupBills() {
        return supBills;
    }

    public void setSupBills(List<BillInfo> supBills) {
        // A non-null list is kept as given, not copied, so later changes the caller makes to it
        // show through getSupBills; setDemBills below works the same way.
        this.supBills = supBills != null ? supBills : new ArrayList<BillInfo>();
    }

    public List<BillInfo> getDemBills() {
        return demBills;
    }

    public void setDemBills(List<BillInfo> demBills) {
        this.demBills = demBills != null ? demBills : new ArrayList<BillInfo>();
    }

    public long getPriceId() {
        return priceId;
    }

    public void setPriceId(long priceId) {
        this.priceId = priceId;
    }

    public BigDecimal getNewPrice() {
        return newPrice;
    }

    public void setNewPrice(BigDecimal newPrice) {
        this.newPrice = newPrice;
    }

    /**
     * 单据信息, billType是单据的实体编码
     */
    public static class BillInfo {

        /**
         * A billId of 0, which is the value when the JSON leaves it out, makes MutexLockHelper
         * skip the bill.
         */
        private long billId;
        private long entryId;
        /**
         * Used as the entity name when the bill's lock is released, so a bill without it is
         * skipped there.
         */
        private String billType;

        public long getBillId() {
            return billId;
        }

        public void setBillId(long billId) {
            this.billId = billId;
        }

        public long getEntryId() {
            return entryId;
        }

        public void setEntryId(long entryId) {
            this.entryId = entryId;
        }

        public String getBillType() {
            return billType;
        }

        public void setBillType(String billType) {
            this.billType = billType;
        }
    }
}
