/*
 * Drives PcaPriceConfirmECService end to end through PriceConfirmExample.main against a JSON file
 * in a temporary folder, which the service helpers read and write. Each test writes a task log,
 * three price rows, bills with entries and four held locks, sends one callbackData, then reads the
 * file back to check prices, task status, summary text, result-detail lists and remaining locks.
 * The expected status is C when no group failed, P when some results succeeded and some failed,
 * and F when none succeeded.
 */
package kd.macc.pca.mservice.kdtx;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.macc.pca.example.PriceConfirmExample;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs the callback as the start does, on a store file made here. Single quotes in the JSON below
 * stand for double quotes.
 */
public class PcaPriceConfirmECServiceTest {

    /**
     * SRC-1 rests on supply bill 101 and demand bill 201, SRC-2 on source bill 102 alone, SRC-3 on
     * supply bill 103; they confirm the prices of rows 11, 12 and 13.
     */
    private static final String RESULTS = "[{'sourceNum':'SRC-1','priceId':11,'newPrice':12.5,"
            + "'supBills':[{'billId':101,'entryId':1011,'billType':'bill_a'}],'demBills':[{'billId':201,'entryId':2011,'billType':'bill_b'}]},"
            + "{'sourceNum':'SRC-2','priceId':12,'newPrice':8,'srcBill':{'billId':102,'entryId':1022,'billType':'bill_a'}},"
            + "{'sourceNum':'SRC-3','priceId':13,'newPrice':3,'supBills':[{'billId':103,'entryId':1031,'billType':'bill_a'}]}]";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File store;

    @Before
    public void setUp() throws Exception {
        store = tmp.newFile("store.json");
        // The helpers read the kd.bos.store property on every call, so setting it here, before any
        // call, points them at this test's fresh file.
        System.setProperty("kd.bos.store", store.getPath());
    }

    /**
     * A long-text field holds JSON text; here the store writes the JSON itself, which reads back as
     * that text.
     */
    private void writeStore(String status, String taskParam, String executeInfoTag) throws Exception {
        // taskParam and executeInfoTag are spliced in as raw JSON. So RESULTS becomes an array,
        // "null" becomes a JSON null, and "''" becomes an empty string. Rows 11, 12 and 13 start
        // at 10, 7 and 2. Entry 2011 of B-201 has seq 3, so a failure on that entry should report
        // seq 3 and not its position in the list.
        String json = "{'pca_settletasklog':[{'id':1,'taskstatus':'" + status + "','taskparam_tag':" + taskParam
                + ",'taskexecuteinfo_tag':" + executeInfoTag + "}],"
                + "'pca_pricetable':[{'id':11,'price':10},{'id':12,'price':7},{'id':13,'price':2}],"
                + "'bill_a':[{'id':101,'billno':'A-101','billentry':[{'id':1011,'seq':1}]},"
                + "{'id':102,'billno':'A-102','billentry':[{'id':1021,'seq':1},{'id':1022,'seq':2}]},"
                + "{'id':103,'billno':'A-103','billentry':[{'id':1031,'seq':1}]}],"
                + "'bill_b':[{'id':201,'billno':'B-201','billentry':[{'id':2010,'seq':1},{'id':2011,'seq':3}]}],"
                + "'locks':[{'entity':'bill_a','id':101},{'entity':'bill_a','id':102},{'entity':'bill_a','id':103},{'entity':'bill_b','id':201}]}";
        // Every single quote becomes a double quote, so no value written here may itself contain a
        // quote.
        Files.write(store.toPath(), json.replace('\'', '"').getBytes(StandardCharsets.UTF_8));
    }

    private static void callback(String callbackData) throws Exception {
        // A null callbackData stays null, so main puts null into the CommonParam, just as with a
        // missing argument.
        PriceConfirmExample.main(new String[]{"PcaPriceConfirmECService",
                callbackData == null ? null : callbackData.replace('\'', '"')});
    }

    private JSONObject readStore() throws Exception {
        return JSON.parseObject(new String(Files.readAllBytes(store.toPath()), StandardCharsets.UTF_8));
    }

    private static JSONObject taskLog(JSONObject data) {
        return data.getJSONArray("pca_settletasklog").getJSONObject(0);
    }

    private static JSONObject resultDetail(JSONObject data) {
        return JSON.parseObject(taskLog(data).getString("taskexecuteinfo_tag"));
    }

    /**
     * Prices are read as text, so 12.5 and 8 are compared by their JSON form and not as numbers.
     */
    private static String[] prices(JSONObject data) {
        JSONArray rows = data.getJSONArray("pca_pricetable");
        String[] prices = new String[rows.size()];
        for (int i = 0; i < prices.length; i++) {
            prices[i] = rows.getJSONObject(i).getString("price");
        }
        return prices;
    }

    private static List<String> srcNos(JSONArray items) {
        List<String> srcNos = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            srcNos.add(items.getJSONObject(i).getString("srcNo"));
        }
        return srcNos;
    }

    @Test
    public void everyGroupSucceeded() throws Exception {
        writeStore("A", RESULTS, "null");
        // One SUCCESS group covers all four bills. The test expects every new price to be written,
        // status C, three successes in result order, and every lock released, including that of
        // demand bill 201.
        callback("{'taskLogId':1,'executeResults':[{'status':'SUCCESS','billIds':[101,102,103,201]}]}");

        JSONObject data = readStore();
        assertArrayEquals(new String[]{"12.5", "8", "3"}, prices(data));
        assertEquals("C", taskLog(data).getString("taskstatus"));
        assertEquals("价格确认完成：成功3个源单，失败0个源单。", taskLog(data).getString("taskexecuteinfo"));
        assertEquals(Arrays.asList("SRC-1", "SRC-2", "SRC-3"), srcNos(resultDetail(data).getJSONArray("confirmSuccessList")));
        assertEquals(0, data.getJSONArray("locks").size());
    }

    @Test
    public void failedGroupsKeepOldPricesAndAddToStoredLists() throws Exception {
        // The stored detail already holds one success and one bill failure, which checks that new
        // items are appended after the stored ones rather than replacing them.
        writeStore("A", RESULTS, "{'confirmSuccessList':[{'srcNo':'OLD','status':'1'}],"
                + "'confirmBillFailList':[{'srcNo':'OLD-F','billNos':'X-1'}]}");
        // SRC-1 fails by its demand entry though its supply bill is fine; SRC-2 fails by its source bill.
        callback("{'taskLogId':1,'executeResults':[{'status':'SUCCESS','billIds':[101,103]},"
                + "{'status':'FAIL','entryIds':[2011],'errorCode':'E1','errorMessage':'分录失败','suggestion':'改分录'},"
                + "{'status':'FAIL','billIds':[102],'errorCode':'E2','errorMessage':'单据失败','suggestion':'改单据'}]}");

        JSONObject data = readStore();
        // Only row 13 gets its new price. SRC-1 keeps 10 because its demand entry failed, even
        // though its supply bill 101 is in the success group; SRC-2 keeps 7.
        assertArrayEquals(new String[]{"10", "7", "3"}, prices(data));
        assertEquals("P", taskLog(data).getString("taskstatus"));
        // The counts cover the merged lists. Successes are OLD and SRC-3, which makes 2. Failures
        // are OLD-F, SRC-2's bill failure and SRC-1's entry failure, which makes 3.
        assertEquals("价格确认完成：成功2个源单，失败3个源单。", taskLog(data).getString("taskexecuteinfo"));
        JSONObject detail = resultDetail(data);
        assertEquals(Arrays.asList("OLD", "SRC-3"), srcNos(detail.getJSONArray("confirmSuccessList")));
        JSONArray billFails = detail.getJSONArray("confirmBillFailList");
        assertEquals(2, billFails.size());
        // The new SRC-2 item comes second, after OLD-F. Its billNos is A-102, the bill number
        // looked up from billId 102. JSONObject equality compares the maps, so key order is not
        // checked.
        assertEquals(JSON.parseObject("{'srcNo':'SRC-2','errorCode':'E2','errorMessage':'单据失败','suggestion':'改单据','billNos':'A-102'}"
                .replace('\'', '"')), billFails.getJSONObject(1));
        JSONArray entryFails = detail.getJSONArray("confirmEntryFailList");
        assertEquals(1, entryFails.size());
        // The entry failure names bill B-201 and seq 3, both found from entry id 2011 in the
        // stored bill entries.
        assertEquals(JSON.parseObject("{'srcNo':'SRC-1','errorCode':'E1','errorMessage':'分录失败','suggestion':'改分录','billNo':'B-201','entrySeqs':'3'}"
                .replace('\'', '"')), entryFails.getJSONObject(0));
    }

    @Test
    public void nothingSucceeded() throws Exception {
        writeStore("A", RESULTS, "null");
        // The FAIL group lists no demand bill, yet SRC-1 is expected to fail through its supply
        // bill 101. No group succeeds, so every price keeps its old value and the status is F.
        callback("{'taskLogId':1,'executeResults':[{'status':'FAIL','billIds':[101,102,103],'errorCode':'E2'}]}");

        JSONObject data = readStore();
        assertArrayEquals(new String[]{"10", "7", "2"}, prices(data));
        assertEquals("F", taskLog(data).getString("taskstatus"));
    }

    @Test
    public void resultWithoutPriceRowIsNoSuccess() throws Exception {
        // Row 14 does not exist, so SRC-3's price cannot be written. The test expects SRC-3 to be
        // left out of the success list without counting as a failure, so the status stays C. The
        // test also shows that a SUCCESS group without billIds still lets SRC-1 and SRC-2 through.
        writeStore("A", RESULTS.replace("'priceId':13", "'priceId':14"), "null");
        callback("{'taskLogId':1,'executeResults':[{'status':'SUCCESS'}]}");

        JSONObject data = readStore();
        assertEquals("C", taskLog(data).getString("taskstatus"));
        assertEquals(Arrays.asList("SRC-1", "SRC-2"), srcNos(resultDetail(data).getJSONArray("confirmSuccessList")));
    }

    @Test
    public void callbacksThatNeedNoProcessingWriteNothing() throws Exception {
        String success = "{'taskLogId':1,'executeResults':[{'status':'SUCCESS'}]}";
        // Each case must leave the file unchanged. The cases are a null, empty, id-less or
        // unknown-id callback, a log already in status C, and a log whose taskparam_tag is an
        // empty string. Each case differs from a processed success callback in one condition only.
        String[][] cases = {
                // status, taskparam_tag, callbackData
                {"A", RESULTS, null},
                {"A", RESULTS, ""},
                {"A", RESULTS, "{'executeResults':[{'status':'SUCCESS'}]}"},
                {"A", RESULTS, "{'taskLogId':99,'executeResults':[{'status':'SUCCESS'}]}"},
                {"C", RESULTS, success},
                {"A", "''", success},
        };
        for (String[] c : cases) {
            writeStore(c[0], c[1], "null");
            // Raw bytes are compared, because any save rewrites the file in pretty-printed form,
            // while writeStore writes it compact; even a save with unchanged content would
            // therefore fail the case.
            byte[] before = Files.readAllBytes(store.toPath());
            callback(c[2]);
            // The callbackData serves as the failure message; in the null case the message is
            // null, so a failure there shows no case text.
            assertArrayEquals(c[2], before, Files.readAllBytes(store.toPath()));
        }
    }
}
