/*
 * Static read-only queries over the scene field configuration, scene rule configuration and scene
 * use configuration forms through HRBaseServiceHelper. Field-configuration rows are filtered by
 * category, leaf flag, owning object, parent or unique code. Results come back as raw
 * DynamicObjects, lists of keys, or maps keyed by owning object or field number. Each call creates
 * its helper and runs one query, and nothing is kept between calls.
 */
package kd.wtc.wtbd.business.scenecfg;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.util.third.collect.Lists;

/**
 * 配置管理辅助类
 */
public class SceneCfgHelper {

    /**
     * The private constructor limits the class to static use.
     */
    private SceneCfgHelper() {
    }

    /**
     * 获取有可选字段的实体配置
     *
     * @param exNumberList 需要排除掉的实体编码
     * @return 有可选字段的实体Map（key：实体编码，value：实体名称）
     */
    public static Map<String, String> queryInputEntityNumber(List<String> exNumberList) {
        HRBaseServiceHelper serviceHelper = HRBaseServiceHelper.create("wtbd_scenefieldcfg");
        QFilter qFilter = new QFilter("category", "=", "2");//只获取字段配置分类为【模型实体】的数据
        DynamicObject[] dynamicObjects = serviceHelper.queryOriginalArray("id,number,name,belongobj", qFilter.toArray());
        // Keyed by belongobj. Two rows with the same belongobj make toMap throw
        // IllegalStateException, and a null name makes it throw NullPointerException.
        return Arrays.stream(dynamicObjects).filter(item -> !exNumberList.contains(item.getString("belongobj")))
                .collect(Collectors.toMap(item -> item.getString("belongobj"), item -> item.getString("name")));
    }

    /**
     * 根据所属对象编码获取界面显示字段树
     * @param entityNumber 所属对象编码
     * @return 可选字段树形结构Map（key：明细对象编码，value：明细对象对应控件类型）
     */
    public static Map<String, String> queryCfgFieldByObj(String entityNumber) {
        HRBaseServiceHelper serviceHelper = HRBaseServiceHelper.create("wtbd_scenefieldcfg");
        QFilter qFilter = new QFilter("isleaf", "=", true);
        qFilter.and("category", "=", "1");
        qFilter.and("belongobj", "=", entityNumber);
        DynamicObject[] dynamicObjects = serviceHelper.queryOriginalArray("id,number,belongobj,type", qFilter.toArray());
        // The merge function keeps the later row when two rows share a number, so duplicates do
        // not throw here. A null type value would still throw.
        return Arrays.stream(dynamicObjects).collect(Collectors.toMap(item -> item.getString("number")
                , item -> item.getString("type"), (o1, o2) -> o2));
    }

    /**
     * 根据所属对象编码获取界面显示字段(有顺序需求时使用该接口)
     * @param entityNumber 所属对象编码
     * @return 可选字段集合（只包含节点名称）
     */
    public static List<String> queryCfgFieldKeysByObj(String entityNumber) {
        HRBaseServiceHelper serviceHelper = HRBaseServiceHelper.create("wtbd_scenefieldcfg");
        // Unlike queryCfgFieldByObj, no category condition is applied. Rows are sorted by index,
        // so the list order is the configured display order.
        QFilter qFilter = new QFilter("isleaf", "=", true);
        qFilter.and("belongobj", "=", entityNumber);
        DynamicObject[] dynamicObjects = serviceHelper.queryOriginalArray("id,number,belongobj,type",
                qFilter.toArray(), "index asc");
        return Arrays.stream(dynamicObjects).map(item -> item.getString("number")).collect(Collectors.toList());
    }

    /**
     * 根据父亲id获取子节点
     * @param parentId 父亲id
     * @return 子节点集合
     */
    public static List<DynamicObject> queryCfgFieldByParentId(long parentId) {
        QFilter qFilter = new QFilter("parent", "=", parentId);
        qFilter.and("isleaf", "=", true);
        qFilter.and("category", "=", "1");
        // The or-clause matches the record whose own id is parentId, so that record can appear
        // next to its children. The selected isleaf column tells the two apart.
        qFilter.or("id", "=", parentId);
        HRBaseServiceHelper serviceHelper = HRBaseServiceHelper.create("wtbd_scenefieldcfg");
        DynamicObject[] dynamicObjects = serviceHelper.queryOriginalArray("id,number,name,belongobj,isleaf",
                qFilter.toArray());
        // Copies the array into a list, and an empty result gives an empty list.
        return Lists.newArrayList(dynamicObjects);
    }

    /**
     * 根据场景参数配置的主键，获取场景参数配置信息
     *
     * @param pkId 场景参数配置的主键
     * @return 场景参数配置的实体数据
     */
    public static DynamicObject querySceneRuleCfgById(Long pkId) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("wtbd_scenerulecfg");
        // Loads only the listed properties of the one record with that primary key.
        return serviceHelper.queryOriginalOne("id,name,number,issyspreset", pkId);
    }

    /**
     * 根据引用字段配置主键获取字段配置信息
     * @param pkId 字段配置主键id
     * @return 字段配置信息
     */
    public static DynamicObject queryFieldCfgById(long pkId) {
        HRBaseServiceHelper serviceHelper = HRBaseServiceHelper.create("wtbd_scenefieldcfg");
        return serviceHelper.queryOriginalOne("id,name,number,belongobj,category,issyspreset", pkId);
    }

    /**
     *  根据场景信息配置主键查询场景信息配置
     * @param pkId 场景信息配置主键ID
     * @return 场景信息配置数据
     */
    public static DynamicObject querySceneUseCfgById(long pkId) {
        HRBaseServiceHelper serviceHelper = HRBaseServiceHelper.create("wtbd_sceneusecfg");
        return serviceHelper.queryOriginalOne("id,name,number,issyspreset", pkId);
    }

    /**
     * 根据唯一编码集合获取对应的字段配置项
     *
     * @param unicodes 唯一编码集合
     * @return 入参编码对应的字段配置项列表
     */
    public static List<DynamicObject> queryRetrievalItemByCode(List<String> unicodes) {
        // Codes with no matching row simply add nothing to the result, and rows whose uniquecode
        // is not listed are never returned.
        QFilter qFilter = new QFilter("uniquecode", "in", unicodes);
        HRBaseServiceHelper serviceHelper = HRBaseServiceHelper.create("wtbd_scenefieldcfg");
        DynamicObject[] dynamicObjects = serviceHelper.queryOriginalArray("id,way,uniquecode",
                qFilter.toArray());
        return Lists.newArrayList(dynamicObjects);
    }

}
