/*
 * Reads and writes rows of pca_settletasklog. getTaskLog loads one row by id with the status,
 * parameter and execute-info fields. updateTaskLog goes through getTaskLog, sets the status,
 * summary text and result detail on that row, and saves it back.
 */
package kd.macc.pca.common.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.SaveServiceHelper;

/**
 * 结算任务日志的读取和更新
 */
public class SettleTaskLogHelper {

    private static final String ENTITY = "pca_settletasklog";

    private static final String FIELDS = "id,taskstatus,taskparam_tag,taskexecuteinfo,taskexecuteinfo_tag";

    /**
     * The task log with this id, or null when there is none.
     */
    public static DynamicObject getTaskLog(long id) {
        DynamicObject[] taskLogs = BusinessDataServiceHelper.load(ENTITY, FIELDS, new QFilter[]{new QFilter("id", "=", id)});
        // When the filter matches more than one row, the first loaded row is taken.
        return taskLogs.length == 0 ? null : taskLogs[0];
    }

    public static void updateTaskLog(long id, String status, String executeInfo, String resultDetail) {
        DynamicObject taskLog = getTaskLog(id);
        // A missing log makes the update a no-op, with no error and no save.
        if (taskLog == null) {
            return;
        }
        // Each set replaces the field's old value; nothing here merges the new result detail with
        // the one already stored, so any merging must be done by the caller before this call.
        taskLog.set("taskstatus", status);
        taskLog.set("taskexecuteinfo", executeInfo);
        taskLog.set("taskexecuteinfo_tag", resultDetail);
        SaveServiceHelper.save(new DynamicObject[]{taskLog});
    }
}
