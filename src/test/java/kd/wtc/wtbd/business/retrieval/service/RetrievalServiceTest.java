/*
 * Tests the generic RetrievalService using attendance-file dimensions keyed by business id.
 * retrieve builds one dimension per id, asks for four unique codes, runs retrievalData and returns
 * the same dimensions, which now hold the fetched values. The cases cover configs that depend on
 * values fetched by other configs, the concurrent system property, and the messages for a relation
 * item that is unknown or an item with no config.
 */
package kd.wtc.wtbd.business.retrieval.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.exception.KDBizException;
import kd.wtc.wtbd.TestData;

class RetrievalServiceTest {
    /**
     * Config 701 reads files 11 and 13 by their business id; 702 (the org's name) and 703 (the
     * numbers of the org's files, newest number first) wait for the org that 701 fetched. File 99
     * does not exist and gets nothing.
     */
    @Test
    void fetchesEachConfigurationFromItsEntityInDependencyRounds() {
        // The third test uses inline data instead of this fixture.
        TestData.loadResource("retrieval-data.json");
        // Id 99 matches no file, so its dimension stays empty.
        List<RetrievalAttFileDateDimension> dims = retrieve(11L, 13L, 99L);

        assertEquals("Zhang", dims.get(0).getValue("FILE_NAME"));
        // FILE_ORG is never requested, but it is still filled with org id 901, which configs 702
        // and 703 rely on.
        assertEquals(901L, dims.get(0).getValue("FILE_ORG"));
        assertEquals("已审核", dims.get(0).getValue("FILE_STATUScombo_tag"));
        assertEquals("Sales", dims.get(0).getValue("ORG_NAME"));
        // ORG_FILES holds an array of row maps; AF-12 coming before AF-11 shows the
        // newest-number-first order.
        assertEquals(List.of("AF-12", "AF-11"), numbers(dims.get(0).getValue("ORG_FILES")));
        assertEquals("R&D", dims.get(1).getValue("ORG_NAME"));
        assertEquals(List.of("AF-13"), numbers(dims.get(1).getValue("ORG_FILES")));
        // The only key is the id set through setAttFileBoId; nothing was fetched for it.
        assertEquals(Set.of("attfileboid"), dims.get(2).getKeySet());
    }

    @Test
    void theConcurrentSwitchOfTheProjectParametersGivesTheSameValues() {
        TestData.loadResource("retrieval-data.json");
        // The property is read from the JVM; finally clears it so later tests in the same JVM run
        // without it.
        System.setProperty("kd.wtc.wtbd.retrieval.concurrent", "true");
        try {
            List<RetrievalAttFileDateDimension> dims = retrieve(11L);
            assertEquals("Sales", dims.get(0).getValue("ORG_NAME"));
            assertEquals(List.of("AF-12", "AF-11"), numbers(dims.get(0).getValue("ORG_FILES")));
        } finally {
            System.clearProperty("kd.wtc.wtbd.retrieval.concurrent");
        }
    }

    @Test
    void anUnknownRelationItemOrAnItemWithoutConfigurationFails() {
        // Item 71 reads FILE_NAME through config 701, whose relation uses value type "2" with
        // compare value "999".
        TestData.load("{'wtbd_scenefieldcfg': [{'id': 71, 'name': 'File name', 'number': 'name', 'uniquecode': 'FILE_NAME', 'way': '1', 'type': 'string', 'config': 701}],"
            + "'wtbd_retrievalconfig': [{'id': 701, 'number': 'C701', 'name': 'File', 'fetchmode': '1', 'fetchsource': 'wtp_attfile',"
            + " 'relationentry': [{'filterfield': 'boid', 'valuetype': '2', 'comparevalue': '999'}],"
            + " 'fetchfieldentry': [{'fetchitem': 71, 'field': 'name', 'datatype': 'text'}]}]}");
        // The message names the config as name_number, "File_C701".
        assertTrue(assertThrows(KDBizException.class, () -> retrieve(11L)).getMessage().contains("取数配置【File_C701】中关联取数项目可能不存在"));

        // Item 71 is loaded again without a config field, which leads to the second message.
        TestData.load("{'wtbd_scenefieldcfg': [{'id': 71, 'name': 'File name', 'number': 'name', 'uniquecode': 'FILE_NAME', 'way': '1', 'type': 'string'}]}");
        // Here the item is named as name_number, "File name_name".
        assertEquals("取数项目【File name_name】未关联取数配置。", assertThrows(KDBizException.class, () -> retrieve(11L)).getMessage());
    }

    private static List<RetrievalAttFileDateDimension> retrieve(Long... attFileBoIds) {
        List<RetrievalAttFileDateDimension> dims = Arrays.stream(attFileBoIds).map(boId -> {
            RetrievalAttFileDateDimension dim = new RetrievalAttFileDateDimension();
            dim.setAttFileBoId(boId);
            return dim;
        }).collect(Collectors.toList());
        RetrievalService<RetrievalAttFileDateDimension> service = new RetrievalService<>();
        service.addRetrievalDimension(dims);
        // FILE_NAME and FILE_STATUS come from config 701; ORG_NAME and ORG_FILES come from 702 and
        // 703 through the fetched org.
        service.addRetrievalUnicode(Set.of("FILE_NAME", "FILE_STATUS", "ORG_NAME", "ORG_FILES"));
        service.retrievalData();
        return dims;
    }

    /**
     * Expects an Object[] of maps and collects each row's "number"; any other shape throws
     * ClassCastException.
     */
    private static List<Object> numbers(Object rows) {
        return Arrays.stream((Object[]) rows).map(row -> ((Map<?, ?>) row).get("number")).collect(Collectors.toList());
    }
}
