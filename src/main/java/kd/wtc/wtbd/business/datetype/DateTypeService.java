/*
 * Queries wtbd_datetype through a shared helper and a single instance, grouping date type ids
 * under the number of their date property, and passes base data reference checks through to
 * BaseDataUtils.
 */
package kd.wtc.wtbd.business.datetype;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.basedataref.BaseDataCheckRefrenceResult;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.util.BaseDataUtils;

public class DateTypeService {
    private static final Log LOG = LogFactory.getLog(DateTypeService.class);

    private static final HRBaseServiceHelper HELPER = new HRBaseServiceHelper("wtbd_datetype");
    private static final DateTypeService INS = new DateTypeService();

    private DateTypeService() {
    }

    public static DateTypeService getInstance() {
        return INS;
    }

    /**
     * 根据日期属性编码批量查询对应日期类型id
     *
     * @param dateProps 日期属性编码
     * @return key-日期属性编码 value-对应日期类型id集合
     */
    public Map<String, Set<Long>> getCountByDateProp(List<String> dateProps) {
        LOG.info("getCountByDateProp:{}", dateProps);
        DynamicObjectCollection dateTypes = HELPER.queryOriginalCollection("id,dateproperty.number", new QFilter[]{new QFilter("dateproperty.number", "in", dateProps)});
        // For example, types 1 and 2 under property P1 give P1 mapped to {1, 2}; a property number
        // with no date types gets no key, and duplicate ids collapse in the set.
        return dateTypes.stream().collect(Collectors.groupingBy(dt -> dt.getString("dateproperty.number"), Collectors.mapping(dy -> dy.getLong("id"), Collectors.toSet())));
    }

    /**
     * Returns whatever BaseDataUtils reports for the given page and ids, with no filtering here.
     */
    public static Map<Object, BaseDataCheckRefrenceResult> existReferences(String pageNumber, Object[] ids) {
        return BaseDataUtils.existReferences(pageNumber, ids);
    }

}
