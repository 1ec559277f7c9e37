/*
 * Handles a distributed-transaction callback that reports execute results for a price-confirm
 * task, identified by taskLogId inside the callbackData JSON. It loads the task log and goes on
 * only while its status is "A". It rebuilds the RePriceResult list stored in taskparam_tag and
 * splits the failed groups of executeResults into bill-level and entry-level sets. Price results
 * that touch no failed id are written through UpdatePcaPriceHelper. The rest get their bill
 * numbers and entry sequence numbers looked up, and are grouped by error code. The success and
 * failure lists are merged into the log's taskexecuteinfo_tag JSON with a derived status, and the
 * bill locks on the log are released afterwards.
 */
package kd.macc.pca.mservice.kdtx;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.ext.tx.ec.provider.BaseEcService;
import kd.bos.kdtx.common.CommonParam;
import kd.bos.kdtx.common.invoke.DtxResponse;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.macc.pca.common.helper.ProfitSettlePriceHelper;
import kd.macc.pca.common.helper.SettleTaskLogHelper;
import kd.macc.pca.common.helper.UpdatePcaPriceHelper;
import kd.macc.pca.common.model.RePriceResult;
import kd.macc.pca.common.utils.MutexLockHelper;
import kd.macc.pca.lang.FormLang;

/**
 * Transaction-compensation service whose only shared state is the static logger; every call works
 * from the task log named in its parameter.
 */
public class PcaPriceConfirmECService extends BaseEcService {

    private static final Log logger = LogFactory.getLog(PcaPriceConfirmECService.class);

    /**
     * Every path returns null. It exits early, without touching the task log or releasing locks,
     * when taskLogId is missing or zero, the log does not exist, its status is not "A", or the
     * stored task parameter is empty or parses to no results.
     */
    @Override
    public DtxResponse doExecute(Object param, Object lastReturn) throws Exception {
        CommonParam commonParam = (CommonParam) param;
        String callbackDataJson = commonParam.getString("callbackData");
        logger.info("PcaPriceConfirmECService: callbackData={}", callbackDataJson);

        // A null or empty callbackData leaves request null, so taskLogId stays 0 and the next
        // check stops the call.
        JSONObject request = (callbackDataJson == null || callbackDataJson.isEmpty()) ? null
                : JSONObject.parseObject(callbackDataJson);

        long taskLogId = 0;
        JSONArray executeResults = null;
        if (request != null) {
            // getLongValue yields 0 when the key is absent, so a callback without taskLogId ends
            // at the same zero check as a missing payload.
            taskLogId = request.getLongValue("taskLogId");
            executeResults = request.getJSONArray("executeResults");
        }

        if (taskLogId == 0) {
            logger.info("PcaPriceConfirmECService: taskLogId不能为空");
            return null;
        }

        logger.info("PcaPriceConfirmECService 收到回调, taskLogId={}", taskLogId);

        // 幂等性检查
        DynamicObject taskLog = SettleTaskLogHelper.getTaskLog(taskLogId);
        if (taskLog == null) {
            logger.info("PcaPriceConfirmECService: 任务日志不存在, taskLogId={}", taskLogId);
            return null;
        }

        String currentStatus = taskLog.getString("taskstatus");
        // updateTaskLogResult later sets status to "C", "F" or "P", none of which is "A". A
        // repeated delivery of the same callback therefore stops here and never re-applies prices
        // or appends duplicate entries to the result lists.
        if (!"A".equals(currentStatus)) {
            logger.info("PcaPriceConfirmECService: 幂等-已处理, taskLogId={}, status={}", taskLogId, currentStatus);
            return null;
        }

        // 从taskparam_tag解析原始rePriceResultList
        String taskParamJson = taskLog.getString("taskparam_tag");
        if (StringUtils.isEmpty(taskParamJson)) {
            logger.info("PcaPriceConfirmECService: 任务参数为空, taskLogId={}", taskLogId);
            return null;
        }

        // taskparam_tag holds the original RePriceResult list as a JSON array; this is the set of
        // price results the callback's ids are matched against.
        List<RePriceResult> rePriceResultList = JSON.parseArray(taskParamJson, RePriceResult.class);

        if (rePriceResultList == null || rePriceResultList.isEmpty()) {
            logger.info("PcaPriceConfirmECService: priceResultList解析为空, taskLogId={}", taskLogId);
            return null;
        }

        // 解析executeResults，处理每个分组的执行结果
        processExecuteResults(taskLogId, rePriceResultList, executeResults);

        // 释放锁定
        MutexLockHelper.releaseLockBills(taskLog);

        logger.info("PcaPriceConfirmECService 回调处理完成, taskLogId={}", taskLogId);
        return null;
    }

    /**
     * 处理执行结果回调
     */
    private void processExecuteResults(long taskLogId, List<RePriceResult> rePriceResultList, JSONArray executeResults) {
        // 分类收集成功和失败信息
        List<GroupedExecuteResult> resultList = (executeResults == null || executeResults.isEmpty())
                ? new ArrayList<>() : parseExecuteResults(executeResults);

        // Any status other than exactly "SUCCESS", including null, counts as failure. A failed
        // group with a non-empty entryIds is entry-level. Otherwise it is bill-level, even when
        // billIds is null. For example, {status:"FAIL", billIds:[10], entryIds:[]} puts 10 into
        // failedBillIds and the group into billFailResults.
        Set<Long> failedEntryIds = new HashSet<Long>(32);
        Set<Long> failedBillIds = new HashSet<Long>(16);
        List<GroupedExecuteResult> billFailResults = new ArrayList<GroupedExecuteResult>();
        List<GroupedExecuteResult> entryFailResults = new ArrayList<GroupedExecuteResult>();
        for (GroupedExecuteResult gr : resultList) {
            if (!"SUCCESS".equals(gr.status)) {
                if (gr.entryIds != null && !gr.entryIds.isEmpty()) {
                    failedEntryIds.addAll(gr.entryIds);
                    entryFailResults.add(gr);
                } else {
                    if (gr.billIds != null) {
                        failedBillIds.addAll(gr.billIds);
                    }
                    billFailResults.add(gr);
                }
            }
        }

        // 校验每个priceResult，区分成功和失败的
        List<RePriceResult> toUpdate = new ArrayList<RePriceResult>(16);
        List<RePriceResult> failedList = new ArrayList<RePriceResult>(16);
        // One failed bill or entry id anywhere in a result moves the whole result to failedList,
        // so it is neither priced nor reported as a success.
        for (RePriceResult pr : rePriceResultList) {
            if (checkPriceResultNotFailed(pr, failedEntryIds, failedBillIds)) {
                toUpdate.add(pr);
            } else {
                failedList.add(pr);
            }
        }

        // 更新成功的价格
        List<RePriceResult> realUpdated = new ArrayList<RePriceResult>();
        // The success list is built from what updatePriceTable returns, not from toUpdate, so
        // results the helper leaves out of its returned list are not reported as confirmed.
        if (!toUpdate.isEmpty()) {
            realUpdated = UpdatePcaPriceHelper.updatePriceTable(toUpdate);
        }

        // 查询涉及失败的单据信息
        List<Map<String, String>> confirmBillFailList = new ArrayList<Map<String, String>>();
        List<Map<String, String>> confirmEntryFailList = new ArrayList<Map<String, String>>();
        // The id-to-number and id-to-sequence lookups run only when something failed, because they
        // are used only to label failure entries.
        if (!failedList.isEmpty()) {
            Map<Long, String> billIdToNo = new HashMap<Long, String>(16);
            Map<Long, Integer> entryIdToSeq = new HashMap<Long, Integer>(32);
            queryFailedBillMapping(failedList, billIdToNo, entryIdToSeq);
            buildFailInfo(failedList, billFailResults, entryFailResults, billIdToNo, entryIdToSeq, confirmBillFailList, confirmEntryFailList);
        }

        // 构建成功列表
        List<Map<String, String>> confirmSuccessList = buildSuccessList(realUpdated, failedList);

        // 更新任务日志状态和结果
        updateTaskLogResult(taskLogId, confirmSuccessList, confirmBillFailList, confirmEntryFailList);
    }

    /**
     * 校验RePriceResult中的所有单据/分录是否都不在失败列表中
     */
    private boolean checkPriceResultNotFailed(RePriceResult pr, Set<Long> failedEntryIds, Set<Long> failedBillIds) {
        // A result with both supBills and demBills empty is judged by its srcBill alone; otherwise
        // srcBill is ignored. Id 0 means "not set" and never matches. A result with empty lists
        // and a null srcBill always passes.
        if (pr.getSupBills().isEmpty() && pr.getDemBills().isEmpty()) {
            RePriceResult.BillInfo srcBill = pr.getSrcBill();
            if (srcBill != null) {
                if (srcBill.getBillId() != 0 && failedBillIds.contains(srcBill.getBillId())) {
                    return false;
                }
                if (srcBill.getEntryId() != 0 && failedEntryIds.contains(srcBill.getEntryId())) {
                    return false;
                }
            }
            return true;
        }

        // Supply and demand bills are checked alike; the first hit on either a failed bill id or a
        // failed entry id decides failure.
        for (RePriceResult.BillInfo sup : pr.getSupBills()) {
            if (sup.getBillId() != 0 && failedBillIds.contains(sup.getBillId())) {
                return false;
            }
            if (sup.getEntryId() != 0 && failedEntryIds.contains(sup.getEntryId())) {
                return false;
            }
        }
        for (RePriceResult.BillInfo dem : pr.getDemBills()) {
            if (dem.getBillId() != 0 && failedBillIds.contains(dem.getBillId())) {
                return false;
            }
            if (dem.getEntryId() != 0 && failedEntryIds.contains(dem.getEntryId())) {
                return false;
            }
        }
        return true;
    }

    /**
     * 查询失败单据的编号和分录序号映射
     */
    private void queryFailedBillMapping(List<RePriceResult> failedList, Map<Long, String> billIdToNo, Map<Long, Integer> entryIdToSeq) {
        // Bill ids are grouped by billType so that each entity is queried once. A bill without a
        // type still contributes its entry id, but its number can only come from a row returned
        // for another entity, else the id itself is shown.
        Map<String, Set<Long>> billIdsByEntity = new HashMap<String, Set<Long>>(4);
        Set<Long> allEntryIds = new HashSet<Long>(32);
        for (RePriceResult pr : failedList) {
            if (pr.getSupBills().isEmpty() && pr.getDemBills().isEmpty()) {
                if (pr.getSrcBill() != null) {
                    RePriceResult.BillInfo srcBill = pr.getSrcBill();
                    if (srcBill.getBillId() != 0 && srcBill.getBillType() != null) {
                        billIdsByEntity.computeIfAbsent(srcBill.getBillType(), k -> new HashSet<>()).add(srcBill.getBillId());
                    }
                    if (srcBill.getEntryId() != 0) {
                        allEntryIds.add(srcBill.getEntryId());
                    }
                }
            } else {
                for (RePriceResult.BillInfo bill : pr.getSupBills()) {
                    if (bill.getBillId() != 0 && bill.getBillType() != null) {
                        billIdsByEntity.computeIfAbsent(bill.getBillType(), k -> new HashSet<>()).add(bill.getBillId());
                    }
                    if (bill.getEntryId() != 0) {
                        allEntryIds.add(bill.getEntryId());
                    }
                }
                for (RePriceResult.BillInfo bill : pr.getDemBills()) {
                    if (bill.getBillId() != 0 && bill.getBillType() != null) {
                        billIdsByEntity.computeIfAbsent(bill.getBillType(), k -> new HashSet<>()).add(bill.getBillId());
                    }
                    if (bill.getEntryId() != 0) {
                        allEntryIds.add(bill.getEntryId());
                    }
                }
            }
        }
        // Fills the two caller-owned maps in place; buildFailInfo reads them next.
        queryBillMappingByType(billIdsByEntity, allEntryIds, billIdToNo, entryIdToSeq);
    }

    /**
     * 构建失败信息（按错误码分组）
     */
    private void buildFailInfo(List<RePriceResult> failedList, List<GroupedExecuteResult> billFailResults,
                               List<GroupedExecuteResult> entryFailResults, Map<Long, String> billIdToNo,
                               Map<Long, Integer> entryIdToSeq,
                               List<Map<String, String>> confirmBillFailList,
                               List<Map<String, String>> confirmEntryFailList) {
        // 按错误码分组收集失败信息，错误码放在外层，源单号放在内层
        Map<String, Map<String, Set<String>>> billFailByCode = new LinkedHashMap<>();
        // Both maps keep first-seen insertion order. Bill failures nest error code, then source
        // number, then bill numbers. Entry failures add one more level, bill number, then the
        // sorted entry sequence numbers.
        Map<String, Map<String, Map<String, Set<Integer>>>> entryFailByCode = new LinkedHashMap<>();
        for (RePriceResult pr : failedList) {
            // A null source number is grouped under "" so that the computeIfAbsent keys in the
            // collectors are never null.
            String sourceNum = pr.getSourceNum() != null ? pr.getSourceNum() : "";
            collectBillFail(pr, sourceNum, billFailResults, billIdToNo, billFailByCode);
            collectEntryFail(pr, sourceNum, entryFailResults, billIdToNo, entryIdToSeq, entryFailByCode);
        }

        // 构建单据级失败列表
        Map<String, String> billErrorMessageMap = new HashMap<>();
        Map<String, String> billSuggestionMap = new HashMap<>();
        for (GroupedExecuteResult fr : billFailResults) {
            // When several groups share an error code, the first group's message and suggestion
            // win; with codes E1:"m1" then E1:"m2", "m1" is kept.
            billErrorMessageMap.putIfAbsent(fr.errorCode, fr.errorMessage);
            billSuggestionMap.putIfAbsent(fr.errorCode, fr.suggestion);
        }
        confirmBillFailList.addAll(ProfitSettlePriceHelper.buildBillFailList(billFailByCode, billErrorMessageMap, billSuggestionMap));

        // 构建分录级失败列表（带序号）
        Map<String, String> entryErrorMessageMap = new HashMap<>();
        Map<String, String> entrySuggestionMap = new HashMap<>();
        for (GroupedExecuteResult fr : entryFailResults) {
            entryErrorMessageMap.putIfAbsent(fr.errorCode, fr.errorMessage);
            entrySuggestionMap.putIfAbsent(fr.errorCode, fr.suggestion);
        }
        confirmEntryFailList.addAll(ProfitSettlePriceHelper.buildEntryFailList(entryFailByCode, entryErrorMessageMap, entrySuggestionMap));
    }

    /**
     * 收集单据级失败信息，按错误码分组
     */
    private void collectBillFail(RePriceResult pr, String sourceNum, List<GroupedExecuteResult> billFailResults,
                                 Map<Long, String> billIdToNo,
                                 Map<String, Map<String, Set<String>>> billFailByCode) {
        // Uses the same srcBill-or-sup/dem selection as checkPriceResultNotFailed, so every bill
        // that could have caused the failure is a candidate.
        List<RePriceResult.BillInfo> billsToCheck = new ArrayList<>();
        if (pr.getSupBills().isEmpty() && pr.getDemBills().isEmpty()) {
            if (pr.getSrcBill() != null) {
                billsToCheck.add(pr.getSrcBill());
            }
        } else {
            billsToCheck.addAll(pr.getSupBills());
            billsToCheck.addAll(pr.getDemBills());
        }
        // Bill-level groups whose billIds is null match nothing. Each matching bill adds its bill
        // number, or its id as text when the lookup had no row; bill 10 with no row is shown as
        // "10".
        for (GroupedExecuteResult failResult : billFailResults) {
            if (failResult.billIds == null) {
                continue;
            }
            for (RePriceResult.BillInfo bill : billsToCheck) {
                if (bill.getBillId() != 0 && failResult.billIds.contains(bill.getBillId())) {
                    billFailByCode.computeIfAbsent(failResult.errorCode, k -> new LinkedHashMap<>())
                            .computeIfAbsent(sourceNum, k -> new HashSet<>())
                            .add(billIdToNo.getOrDefault(bill.getBillId(), String.valueOf(bill.getBillId())));
                }
            }
        }
    }

    /**
     * 收集分录级失败信息，按错误码分组
     */
    private void collectEntryFail(RePriceResult pr, String sourceNum, List<GroupedExecuteResult> entryFailResults,
                                  Map<Long, String> billIdToNo, Map<Long, Integer> entryIdToSeq,
                                  Map<String, Map<String, Map<String, Set<Integer>>>> entryFailByCode) {
        // Same candidate selection as collectBillFail, but matching is on entry ids against the
        // entry-level groups.
        List<RePriceResult.BillInfo> billsToCheck = new ArrayList<>();
        if (pr.getSupBills().isEmpty() && pr.getDemBills().isEmpty()) {
            if (pr.getSrcBill() != null) {
                billsToCheck.add(pr.getSrcBill());
            }
        } else {
            billsToCheck.addAll(pr.getSupBills());
            billsToCheck.addAll(pr.getDemBills());
        }
        for (GroupedExecuteResult failResult : entryFailResults) {
            if (failResult.entryIds == null) {
                continue;
            }
            for (RePriceResult.BillInfo bill : billsToCheck) {
                if (bill.getEntryId() != 0 && failResult.entryIds.contains(bill.getEntryId())) {
                    // The bill number falls back to the id text exactly as in the bill-level path,
                    // so the two lists label bills the same way.
                    String billNo = billIdToNo.getOrDefault(bill.getBillId(), String.valueOf(bill.getBillId()));
                    // The TreeSet keeps sequence numbers ascending and unique. An entry with no
                    // looked-up row is recorded as sequence 0, and several such entries under one
                    // bill collapse into a single 0.
                    entryFailByCode.computeIfAbsent(failResult.errorCode, k -> new LinkedHashMap<>())
                            .computeIfAbsent(sourceNum, k -> new LinkedHashMap<>())
                            .computeIfAbsent(billNo, k -> new TreeSet<>())
                            .add(entryIdToSeq.getOrDefault(bill.getEntryId(), 0));
                }
            }
        }
    }

    /**
     * 构建成功列表（按源单号去重）
     */
    private List<Map<String, String>> buildSuccessList(List<RePriceResult> toUpdate, List<RePriceResult> failedList) {
        // The first argument receives the list the price update actually returned. A source number
        // is excluded when any result carrying it failed, even if others with the same number
        // succeeded.
        Set<String> failedSourceNums = new HashSet<>(failedList.size());
        for (RePriceResult pr : failedList) {
            if (StringUtils.isNotEmpty(pr.getSourceNum())) {
                failedSourceNums.add(pr.getSourceNum());
            }
        }
        Set<String> seen = new HashSet<>(toUpdate.size());
        List<Map<String, String>> confirmSuccessList = new ArrayList<>(toUpdate.size());
        for (RePriceResult pr : toUpdate) {
            // seen.add returns false for a repeat, so each source number appears once. With
            // results A ok, A failed, B ok, B ok, the list is just one item {srcNo:B, status:"1"}.
            if (StringUtils.isNotEmpty(pr.getSourceNum()) && !failedSourceNums.contains(pr.getSourceNum()) && seen.add(pr.getSourceNum())) {
                Map<String, String> item = new HashMap<String, String>(4);
                item.put("srcNo", pr.getSourceNum());
                item.put("status", "1");
                confirmSuccessList.add(item);
            }
        }
        return confirmSuccessList;
    }

    /**
     * 更新任务日志的最终状态和执行结果
     */
    private void updateTaskLogResult(long taskLogId, List<Map<String, String>> confirmSuccessList,
                                     List<Map<String, String>> confirmBillFailList,
                                     List<Map<String, String>> confirmEntryFailList) {
        // The log is re-read here so that new entries are merged onto any result detail already
        // stored. new JSONObject(true) gives fastjson an insertion-ordered object; unparseable
        // stored JSON that yields null falls back to it.
        DynamicObject taskLog = SettleTaskLogHelper.getTaskLog(taskLogId);
        String existingTag = taskLog != null ? taskLog.getString("taskexecuteinfo_tag") : null;
        JSONObject resultDetail;
        if (existingTag == null || existingTag.isEmpty()) {
            resultDetail = new JSONObject(true);
        } else {
            resultDetail = JSONObject.parseObject(existingTag);
            if (resultDetail == null) {
                resultDetail = new JSONObject(true);
            }
        }

        JSONArray existingSuccess = resultDetail.getJSONArray("confirmSuccessList");
        if (existingSuccess == null) {
            existingSuccess = new JSONArray();
        }
        // All three lists are appended to, not replaced, so the status and counts below reflect
        // the accumulated totals, not only this callback.
        existingSuccess.addAll(confirmSuccessList);
        resultDetail.put("confirmSuccessList", existingSuccess);

        JSONArray existingBillFail = resultDetail.getJSONArray("confirmBillFailList");
        if (existingBillFail == null) {
            existingBillFail = new JSONArray();
        }
        existingBillFail.addAll(confirmBillFailList);
        resultDetail.put("confirmBillFailList", existingBillFail);

        JSONArray existingEntryFail = resultDetail.getJSONArray("confirmEntryFailList");
        if (existingEntryFail == null) {
            existingEntryFail = new JSONArray();
        }
        existingEntryFail.addAll(confirmEntryFailList);
        resultDetail.put("confirmEntryFailList", existingEntryFail);

        // No failure at all gives "C", including when both lists are empty. Failures with no
        // success give "F", and both together give "P".
        boolean hasSuccess = !existingSuccess.isEmpty();
        boolean hasFail = !existingBillFail.isEmpty() || !existingEntryFail.isEmpty();
        String status;
        if (!hasFail) {
            status = "C";
        } else if (!hasSuccess) {
            status = "F";
        } else {
            status = "P";
        }

        // 统计成功和失败的源单号数量
        Set<String> successSrcNos = new HashSet<String>();
        for (int i = 0; i < existingSuccess.size(); i++) {
            JSONObject item = existingSuccess.getJSONObject(i);
            String srcNo = item.getString("srcNo");
            if (srcNo != null) {
                successSrcNos.add(srcNo);
            }
        }
        Set<String> failSrcNos = new HashSet<String>();
        for (int i = 0; i < existingBillFail.size(); i++) {
            JSONObject item = existingBillFail.getJSONObject(i);
            String srcNo = item.getString("srcNo");
            if (srcNo != null) {
                failSrcNos.add(srcNo);
            }
        }
        for (int i = 0; i < existingEntryFail.size(); i++) {
            JSONObject item = existingEntryFail.getJSONObject(i);
            String srcNo = item.getString("srcNo");
            if (srcNo != null) {
                failSrcNos.add(srcNo);
            }
        }
        // The summary text carries only the two counts; the full lists go into the detail JSON
        // written alongside it.
        String executeInfo = FormLang.pcaConfirmResultSummary(successSrcNos.size(), failSrcNos.size());
        SettleTaskLogHelper.updateTaskLog(taskLogId, status, executeInfo, resultDetail.toJSONString());
        logger.info("updateTaskLogResult taskLogId={} status={} executeInfo={} resultDetail={}",
                taskLogId, status, executeInfo, resultDetail.toJSONString());
    }

    /**
     * 根据单据类型和单据ID集合查询单据编号和分录序号映射
     */
    private void queryBillMappingByType(Map<String, Set<Long>> billIdsByEntity, Set<Long> entryIds,
                                        Map<Long, String> billIdToNo, Map<Long, Integer> entryIdToSeq) {
        // One query per entity type. Each returned row is one bill and entry pair, so a bill
        // number is written once per matching entry row.
        for (Map.Entry<String, Set<Long>> entry : billIdsByEntity.entrySet()) {
            String entityType = entry.getKey();
            Set<Long> billIds = entry.getValue();
            if (billIds.isEmpty()) {
                continue;
            }
            QFilter billFilter = new QFilter("id", "in", billIds);
            // The entry filter uses the entry ids gathered from all entity types, not only those
            // of this type's bills.
            QFilter entryFilter = new QFilter("billentry.id", "in", entryIds);
            DynamicObjectCollection results = QueryServiceHelper.query(entityType,
                    "id,billno,billentry.id as entryId,billentry.seq as entrySeq",
                    new QFilter[]{billFilter, entryFilter});
            if (results != null) {
                for (DynamicObject row : results) {
                    billIdToNo.put(row.getLong("id"), row.getString("billno"));
                    long entryId = row.getLong("entryId");
                    // Rows whose entryId reads as 0 still supply the bill number but add no
                    // sequence mapping.
                    if (entryId != 0) {
                        entryIdToSeq.put(entryId, row.getInt("entrySeq"));
                    }
                }
            }
        }
    }

    /**
     * 解析executeResults回调数据
     */
    private List<GroupedExecuteResult> parseExecuteResults(JSONArray executeResults) {
        // Builds one group per array element in the callback's order; downstream, the first group
        // per error code supplies the message.
        List<GroupedExecuteResult> resultList = new ArrayList<>(executeResults.size());
        for (int i = 0; i < executeResults.size(); i++) {
            JSONObject item = executeResults.getJSONObject(i);
            GroupedExecuteResult gr = new GroupedExecuteResult();
            gr.status = item.getString("status");
            gr.errorCode = item.getString("errorCode");
            gr.errorMessage = item.getString("errorMessage");
            gr.suggestion = item.getString("suggestion");
            gr.modifyTime = item.getString("modifyTime");

            // An absent billIds or entryIds array leaves that field null. A null entryIds makes a
            // failed group bill-level in processExecuteResults.
            JSONArray billIdArr = item.getJSONArray("billIds");
            if (billIdArr != null) {
                gr.billIds = new HashSet<>(billIdArr.size());
                for (int j = 0; j < billIdArr.size(); j++) {
                    // getLongValue converts each element to a primitive long before it is added to
                    // the set.
                    gr.billIds.add(billIdArr.getLongValue(j));
                }
            }

            JSONArray entryIdArr = item.getJSONArray("entryIds");
            if (entryIdArr != null) {
                gr.entryIds = new HashSet<>(entryIdArr.size());
                for (int j = 0; j < entryIdArr.size(); j++) {
                    gr.entryIds.add(entryIdArr.getLongValue(j));
                }
            }

            resultList.add(gr);
        }
        return resultList;
    }

    /**
     * 分组执行结果
     */
    private static class GroupedExecuteResult {
        /**
         * Only the exact value "SUCCESS" marks a group as succeeded; any other value, or null, is
         * a failure.
         */
        String status;
        /**
         * Key under which failures are grouped; it also selects the message and suggestion shown
         * for them.
         */
        String errorCode;
        String errorMessage;
        String suggestion;
        /**
         * Null when the callback item had no billIds array; otherwise the distinct bill ids of the
         * group.
         */
        Set<Long> billIds;
        /**
         * Null when absent; when non-empty on a failed group it makes that group entry-level, so
         * its billIds are not added to failedBillIds.
         */
        Set<Long> entryIds;
        String modifyTime;
    }
}
