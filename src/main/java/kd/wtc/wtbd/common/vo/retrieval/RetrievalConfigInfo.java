/*
 * Reads a retrieval configuration object once, in its constructor, and keeps the result. It keeps
 * the number, name, fetch source id and output mode as strings, plus one info object per row of
 * the field, relation and sort entry collections. The three lists start empty and are filled in
 * entry order. The class has no setters, but its getters return the lists themselves, so callers
 * can still change their contents.
 */
package kd.wtc.wtbd.common.vo.retrieval;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 取数配置（wtbd_retrievalconfig）的解析结果：取数实体、输出方式与取数字段、关联信息、排序分录，分录顺序不变。
 */
public class RetrievalConfigInfo {
    private final String number;
    private final String name;
    private final String fetchSourceId;
    private final String outputMode;
    private final List<RetrievalFieldInfo> fieldInfoList = new ArrayList<>();
    private final List<RetrievalFilterInfo> filterInfoList = new ArrayList<>();
    private final List<RetrievalSortedInfo> sortedInfoList = new ArrayList<>();

    public RetrievalConfigInfo(DynamicObject config) {
        number = config.getString("number");
        name = config.getString("name");
        // The dotted keys, here and in the entry loops, read a property of a referenced object
        // rather than a plain field.
        fetchSourceId = config.getString("fetchsource.id");
        outputMode = config.getString("outputmode");
        // An empty entry collection leaves the matching list empty, never null.
        for (DynamicObject entry : config.getDynamicObjectCollection("fetchfieldentry")) {
            // Each field row keeps the referenced fetch item's unique code and id beside the field
            // and its data type code.
            fieldInfoList.add(new RetrievalFieldInfo(entry.getString("field"), entry.getString("fetchitem.uniquecode"),
                entry.getLong("fetchitem.id"), entry.getString("datatype")));
        }
        for (DynamicObject entry : config.getDynamicObjectCollection("relationentry")) {
            // Arguments must follow the RetrievalFilterInfo constructor order: field, condition,
            // value type, compare value, data type. Swapping two strings would still compile but
            // mix the columns.
            filterInfoList.add(new RetrievalFilterInfo(entry.getString("filterfield"), entry.getString("condition"),
                entry.getString("valuetype"), entry.getString("comparevalue"), entry.getString("filterdatatype")));
        }
        for (DynamicObject entry : config.getDynamicObjectCollection("fetchsortentry")) {
            sortedInfoList.add(new RetrievalSortedInfo(entry.getString("sortfield"), entry.getString("sorttype")));
        }
    }

    public String getNumber() {
        return number;
    }

    public String getName() {
        return name;
    }

    public String getFetchSourceId() {
        return fetchSourceId;
    }

    public String getOutputMode() {
        return outputMode;
    }

    public List<RetrievalFieldInfo> getFieldInfoList() {
        return fieldInfoList;
    }

    public List<RetrievalFilterInfo> getFilterInfoList() {
        return filterInfoList;
    }

    public List<RetrievalSortedInfo> getSortedInfoList() {
        return sortedInfoList;
    }
}
