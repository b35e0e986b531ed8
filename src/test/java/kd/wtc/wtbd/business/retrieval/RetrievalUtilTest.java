/*
 * Checks metadata lookups on dotted field paths of wtp_otbill. These cover the entity a path ends
 * in, errors for missing entities and fields, combo captions, the data types of paths, the item
 * types for each condition field type, and the type map of every field. Only the fetch-item test
 * loads data.
 */
package kd.wtc.wtbd.business.retrieval;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.exception.KDBizException;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbd.TestData;
import kd.wtc.wtbd.common.constants.retrieval.WTCDataTypeEnum;
import kd.wtc.wtbd.common.enums.retrieval.ConditionFieldTypeEnum;

class RetrievalUtilTest {
    @Test
    void resolvesEntitiesFieldsAndCombosOnDottedPaths() {
        // A path through references lands on the entity of the last reference, so attfile.org.name
        // gives bos_org, while an entry field stays on wtp_otbill.
        assertEquals("bos_org", RetrievalUtil.getDataEntityType("wtp_otbill", "attfile.org.name").getName());
        assertEquals("wtp_otbill", RetrievalUtil.getDataEntityType("wtp_otbill", "entryentity.ottype").getName());
        // An unknown entity throws KDBizException with this message, and an unknown field throws
        // too.
        assertEquals("元数据[wtp_none]不存在。", assertThrows(KDBizException.class, () -> RetrievalUtil.getDataEntityType("wtp_none")).getMessage());
        assertThrows(KDBizException.class, () -> RetrievalUtil.getProperty(RetrievalUtil.getDataEntityType("wtp_otbill"), "none"));
        // Combo values map to their zh_CN captions.
        assertEquals(Map.of("1", "工作日加班", "2", "休息日加班", "3", "节假日加班"),
            RetrievalUtil.getComboItemMap("wtp_otbill", "entryentity.ottype", "zh_CN"));
        assertEquals(WTCDataTypeEnum.NUM, RetrievalUtil.getTypePropertyDataTypeByPath("wtp_otbill", "attfile.name"));
        assertEquals(List.of("dynamicObject"), RetrievalUtil.getItemTypeList(ConditionFieldTypeEnum.TYPE_ID.getCode()));
        assertEquals(List.of("string", "enum"), RetrievalUtil.getItemTypeList(ConditionFieldTypeEnum.TYPE_ENUM.getCode()));
    }

    @Test
    void typesAFetchItemByTheFetchSourceOfItsConfig() {
        TestData.loadResource("retrieval-data.json");
        assertEquals(WTCDataTypeEnum.NUM, RetrievalUtil.getPkType(72L, new HRBaseServiceHelper("wtbd_retrievalconfig").loadSingle(701L)));
    }

    @Test
    void typesEveryFieldOfAnEntityItsEntriesAndItsReferences() {
        // CODE_MAP gives a kind for each path. The reference attfile and its boid are "pk",
        // attfile.id names the referenced entity, and entry fields are prefixed with entryentity.
        Map<String, Map<String, String>> maps = DataReaderHelper.getPropertyClassMap(RetrievalUtil.getDataEntityType("wtp_otbill").getAllEntities());
        Map<String, String> codes = maps.get(DataReaderHelper.CODE_MAP);
        assertEquals("enum", codes.get("billstatus"));
        assertEquals("pk", codes.get("attfile"));
        assertEquals("wtp_attfile", codes.get("attfile.id"));
        assertEquals("pk", codes.get("attfile.boid"));
        assertEquals("text", codes.get("attfile.name"));
        assertEquals("num", codes.get("entryentity.othours"));
        assertEquals("date", codes.get("entryentity.otdate"));
        // SOURCE_MAP holds only the reference id path, mapped to its entity, and nameMap is read
        // by a literal key.
        assertEquals(Map.of("attfile.id", "wtp_attfile"), maps.get(DataReaderHelper.SOURCE_MAP));
        assertEquals("attfile", maps.get("nameMap").get("attfile"));
    }
}
