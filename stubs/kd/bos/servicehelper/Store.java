// Stand-in for the platform's database. The rows live in the JSON file that the system property
// kd.bos.store names, {"entity name": [row, ...]}, an entry collection being an array of rows inside
// its row; the held locks are the rows of "locks", {"entity": ..., "id": ...}. Each call reads the
// file into memory, and a save or a released lock writes it back.
package kd.bos.servicehelper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.orm.query.QFilter;

final class Store {

    private static Path file() {
        String name = System.getProperty("kd.bos.store");
        if (name == null) {
            throw new IllegalStateException("system property kd.bos.store names no store file");
        }
        return Paths.get(name);
    }

    static JSONObject read() {
        try {
            return JSON.parseObject(new String(Files.readAllBytes(file()), StandardCharsets.UTF_8), Feature.OrderedField);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static void write(JSONObject data) {
        try {
            Files.write(file(), JSON.toJSONString(data, SerializerFeature.PrettyFormat).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * The rows of an entity for which all filters hold, with the selected fields ("name" or
     * "name as alias"). A field x.y is field y of a row of the entry collection x: then each entry
     * of the row is one result row, and a row without entries is one with no entry fields.
     */
    static List<Map<String, Object>> select(String entity, String selectFields, QFilter[] filters) {
        List<Map<String, Object>> result = new ArrayList<>();
        JSONArray rows = read().getJSONArray(entity);
        if (rows == null) {
            return result;
        }
        String[] fields = selectFields.split(",");
        String entryName = null;
        for (String field : fields) {
            entryName = entryOf(field.trim(), entryName);
        }
        for (QFilter filter : filters) {
            entryName = entryOf(filter.getProperty(), entryName);
        }
        for (int i = 0; i < rows.size(); i++) {
            JSONObject row = rows.getJSONObject(i);
            List<Object> entries = entryName == null ? null : row.getJSONArray(entryName);
            if (entries == null || entries.isEmpty()) {
                entries = Collections.singletonList(null);
            }
            for (Object entry : entries) {
                boolean all = true;
                for (QFilter filter : filters) {
                    all = all && filter.test(value(row, (JSONObject) entry, filter.getProperty()));
                }
                if (!all) {
                    continue;
                }
                Map<String, Object> out = new LinkedHashMap<>();
                for (String field : fields) {
                    String[] nameAs = field.trim().split("\\s+as\\s+");
                    out.put(nameAs[nameAs.length - 1], value(row, (JSONObject) entry, nameAs[0]));
                }
                result.add(out);
            }
        }
        return result;
    }

    private static String entryOf(String field, String found) {
        int dot = field.indexOf('.');
        return dot < 0 ? found : field.substring(0, dot);
    }

    private static Object value(JSONObject row, JSONObject entry, String field) {
        int dot = field.indexOf('.');
        if (dot < 0) {
            return row.get(field);
        }
        return entry == null ? null : entry.get(field.substring(dot + 1));
    }
}
