/*
 * Tests the upgrade of the overtime data source's conditions against upgrade-data.json, run as
 * user 7 with data permission granted or left out per test. A successful upgrade closes the
 * current version the day before the effective date and adds a new version with the new condition
 * expression. It also records an upgraded event that points to that version, after which later
 * calls report the upgrade as done. Marking the upgrade as not needed blocks it. Missing
 * permission, a null or too-early date, a user-made version and absent data each give their own
 * result or exception.
 */
package kd.wtc.wtbd.business.datasourceconf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.orm.impl.MemoryStore;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.GrantedPermissionService;
import kd.bos.permission.api.PermissionService;
import kd.bos.service.ServiceFactory;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbd.TestData;
import kd.wtc.wtbd.common.enums.datasourceconf.DataSourceUpgradeResultEnum;

/**
 * The overtime data source 1090 has its current row and one version V1 from 2024, with the old
 * conditions; a second version with other conditions is a change made by users.
 */
class OtDatasourceConfDataUpgradeServiceTest {
    private final OtDatasourceConfDataUpgradeService service = new OtDatasourceConfDataUpgradeService();
    private final HRBaseServiceHelper versions = new HRBaseServiceHelper("wtbd_dasoconf");
    /**
     * The permission service is cast to a granting implementation so tests can grant and revoke
     * data rights directly.
     */
    private final GrantedPermissionService permissions = (GrantedPermissionService) ServiceFactory.getService(PermissionService.class);

    @BeforeEach
    void load() {
        TestData.loadResource("upgrade-data.json");
        // User 7 is both the user the grants name and the creator expected on the upgrade event.
        RequestContext.get().setCurrUserId(7L);
    }

    @AfterEach
    void revoke() {
        // Revoking after each test keeps a grant from leaking into the next one, where the first
        // check expects PERMISSION_ERROR.
        permissions.revokeAll();
    }

    @Test
    void writesANewVersionWithTheNewConditionsOnce() {
        // Grants user 7 a right on wtp_otplan; without it the upgrade returns PERMISSION_ERROR, as
        // the third test shows.
        permissions.grant(7L, "wtp", "wtp_otplan", "47156aff000000ac");
        assertTrue(service.judeNeedUpgrade());

        assertEquals(DataSourceUpgradeResultEnum.SUCCESS, service.updateOTDataSourceForCustom(MemoryStore.parseDate("2025-01-01")));

        // Versions with iscurrentversion "0" are history rows; after the upgrade there are two, V1
        // and the new V2, in that order.
        DynamicObject[] history = versions.loadDynamicObjectArray(new QFilter("iscurrentversion", "=", "0").toArray());
        assertEquals(List.of("V1", "V2"), Arrays.stream(history).map(v -> v.getString("hisversion")).toList());
        // V1 now ends on 2024-12-31, one day before the effective date 2025-01-01, so the two
        // versions do not overlap.
        assertEquals(MemoryStore.parseDate("2024-12-31"), history[0].getDate("bsled"));
        assertTrue(history[1].getString("conditions").contains("\"conditionExpressStr\":\"( T01 and ( "));
        // Event number otDataSource_v1 records the upgrade: status "1" is HAS_UPGRADE, and
        // remark_tag holds JSON whose newHisVersionId is the new version's id.
        DynamicObject event = new HRBaseServiceHelper("wtbd_bizupgrade").queryOne("eventstauts,remark_tag", new QFilter("number", "=", "otDataSource_v1").toArray());
        assertEquals("1", event.getString("eventstauts"));
        assertEquals(history[1].getLong("id"), JSON.parseObject(event.getString("remark_tag")).getLongValue("newHisVersionId"));
        assertEquals(7L, event.getLong("creator.id"));

        // Once the event exists, no upgrade is needed and a second call, even with a later date,
        // returns SYS_HAS_UPGRADE.
        assertFalse(service.judeNeedUpgrade());
        assertEquals(DataSourceUpgradeResultEnum.SYS_HAS_UPGRADE, service.updateOTDataSourceForCustom(MemoryStore.parseDate("2025-06-01")));
    }

    @Test
    void marksTheUpgradeAsNotNeeded() {
        permissions.grant(7L, "wtp", "wtp_otplan", "47156aff000000ac");

        // item1 of the returned tuple is the success flag and item2 the result enum.
        assertTrue(service.markUnNeedUpgrade().item1);

        assertFalse(service.judeNeedUpgrade());
        // Marking again returns UN_NEED_UPGRADE as item2, and the upgrade itself is refused with
        // the same result.
        assertEquals(DataSourceUpgradeResultEnum.UN_NEED_UPGRADE, service.markUnNeedUpgrade().item2);
        assertEquals(DataSourceUpgradeResultEnum.UN_NEED_UPGRADE, service.updateOTDataSourceForCustom(MemoryStore.parseDate("2025-01-01")));
    }

    @Test
    void refusesWithoutDataPermissionOrAValidDateOrAfterUserChanges() {
        assertEquals(DataSourceUpgradeResultEnum.PERMISSION_ERROR, service.updateOTDataSourceForCustom(MemoryStore.parseDate("2025-01-01")));
        // A null date and the date 1899-12-31 throw KDBizException instead of returning a result
        // code.
        assertThrows(KDBizException.class, () -> service.updateOTDataSourceForCustom(null));
        assertThrows(KDBizException.class, () -> service.updateOTDataSourceForCustom(MemoryStore.parseDate("1899-12-31")));

        permissions.grant(7L, "wtp", "wtp_otplan", "47156aff000000ac");
        // The copy of version 5002 gets id 0, hisversion V2 and an empty condition list, the shape
        // of a second version made by users, which makes the upgrade return USER_HAS_MODIFY.
        DynamicObject userVersion = versions.loadSingle(5002L);
        userVersion.set("id", 0L);
        userVersion.set("hisversion", "V2");
        userVersion.set("conditions", "{\"conditionList\":[]}");
        versions.saveOne(userVersion);
        assertEquals(DataSourceUpgradeResultEnum.USER_HAS_MODIFY, service.updateOTDataSourceForCustom(MemoryStore.parseDate("2025-01-01")));

        // Deleting every version of boid 1090 leaves no data source rows. The need check is then
        // false and both calls report NOT_EXIST_DATA, even with the grant in place.
        versions.deleteByFilter(new QFilter("boid", "=", 1090L).toArray());
        assertFalse(service.judeNeedUpgrade());
        assertEquals(DataSourceUpgradeResultEnum.NOT_EXIST_DATA, service.markUnNeedUpgrade().item2);
        assertEquals(DataSourceUpgradeResultEnum.NOT_EXIST_DATA, service.updateOTDataSourceForCustom(MemoryStore.parseDate("2025-01-01")));
    }
}
