package kd.wtc.wtbd;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

import kd.bos.orm.impl.MemoryStore;

/** Empties the store and loads a data set written as {"entity": [{field: value}]}. */
public final class TestData {
    private TestData() {
    }

    public static void load(String json) {
        // Single quotes become double quotes so JSON can be written inside Java strings. As a
        // result, no value can contain a literal single quote.
        load(new ByteArrayInputStream(json.replace('\'', '"').getBytes(StandardCharsets.UTF_8)));
    }

    /** Empties the store and loads the data set of a classpath file. */
    public static void loadResource(String name) {
        // A missing resource gives a null stream.
        load(TestData.class.getClassLoader().getResourceAsStream(name));
    }

    private static void load(InputStream json) {
        // Clearing first makes each load replace the previous data set rather than add to it.
        MemoryStore.clear();
        try {
            MemoryStore.loadJson(json);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
