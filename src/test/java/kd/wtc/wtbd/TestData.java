package kd.wtc.wtbd;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

import kd.bos.orm.impl.MemoryStore;

/** Empties the store and loads a data set written as {"entity": [{field: value}]}. */
public final class TestData {
    private TestData() {
    }

    public static void load(String json) {
        MemoryStore.clear();
        try {
            MemoryStore.loadJson(new ByteArrayInputStream(json.replace('\'', '"').getBytes(StandardCharsets.UTF_8)));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
