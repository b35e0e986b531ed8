// Stand-in for the host platform's query filter, evaluated on the objects of the in-memory store.
// and/or append to this filter in place and are applied left to right: ((a and b) or c).
// A dotted property walks base-data references and entry rows; a filter on an entry field holds
// when any row matches. An unset reference has the id 0; a number as the property ("1" = 1) is
// that literal. Operators: = != <> > >= < <= in, not in, like, not like, is null,
// is not null.
package kd.bos.orm.query;

import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.orm.impl.MemoryStore;

public class QFilter {
    private final String property;
    private final String cp;
    private final Object value;
    private final BigDecimal literal;
    private final List<Object[]> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase(Locale.ROOT);
        this.value = value;
        this.literal = property.matches("-?\\d+") ? new BigDecimal(property) : null;
    }

    public QFilter and(QFilter filter) {
        nests.add(new Object[]{"and", filter});
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter filter) {
        nests.add(new Object[]{"or", filter});
        return this;
    }

    public QFilter or(String property, String cp, Object value) {
        return or(new QFilter(property, cp, value));
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    /** Whether the object meets this filter and those joined to it. */
    public boolean test(DynamicObject object) {
        boolean result = testSelf(object);
        for (Object[] nest : nests) {
            boolean next = ((QFilter) nest[1]).test(object);
            result = "and".equals(nest[0]) ? result && next : result || next;
        }
        return result;
    }

    private boolean testSelf(DynamicObject object) {
        List<Object> actuals = literal != null ? List.of(literal) : values(object, property);
        switch (cp) {
            case "!=":
            case "<>":
            case "not in":
            case "not like":
            case "is not null":
                return !matches(actuals, negate(cp));
            default:
                return matches(actuals, cp);
        }
    }

    private static String negate(String cp) {
        return "is not null".equals(cp) ? "is null" : cp.startsWith("not ") ? cp.substring(4) : "=";
    }

    private boolean matches(List<Object> actuals, String op) {
        for (Object actual : actuals) {
            if (matches(actual, op)) {
                return true;
            }
        }
        return false;
    }

    private boolean matches(Object actual, String op) {
        switch (op) {
            case "is null":
                return actual == null || "".equals(actual);
            case "in":
                return expected().stream().anyMatch(one -> compare(actual, one) == 0);
            case "like":
                return actual != null && likePattern(String.valueOf(value)).matcher(actual.toString()).matches();
            case "=":
                return compare(actual, value) == 0;
            case ">":
                return actual != null && compare(actual, value) > 0;
            case ">=":
                return actual != null && compare(actual, value) >= 0;
            case "<":
                return actual != null && compare(actual, value) < 0;
            case "<=":
                return actual != null && compare(actual, value) <= 0;
            default:
                throw new IllegalArgumentException("Unknown compare operator " + cp);
        }
    }

    private Collection<?> expected() {
        if (value instanceof Collection) {
            return (Collection<?>) value;
        }
        if (value != null && value.getClass().isArray()) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < Array.getLength(value); i++) {
                list.add(Array.get(value, i));
            }
            return list;
        }
        return Collections.singletonList(value);
    }

    private static Pattern likePattern(String like) {
        StringBuilder regex = new StringBuilder();
        for (char c : like.toCharArray()) {
            regex.append(c == '%' ? ".*" : c == '_' ? "." : Pattern.quote(String.valueOf(c)));
        }
        return Pattern.compile(regex.toString(), Pattern.DOTALL);
    }

    /**
     * The values at a dotted path of the object: one per entry row crossed, a referenced object
     * stands for its primary key, multi-language text for its text in the current language.
     */
    public static List<Object> values(DynamicObject object, String path) {
        return values(object, path, null);
    }

    /** The same, with multi-language text in the given language (null: the current one). */
    public static List<Object> values(DynamicObject object, String path, String lang) {
        List<Object> result = new ArrayList<>();
        collect(object, path, lang, result);
        return result;
    }

    private static void collect(Object current, String path, String lang, List<Object> result) {
        if (current instanceof DynamicObjectCollection) {
            for (DynamicObject row : (DynamicObjectCollection) current) {
                collect(row, path, lang, result);
            }
            return;
        }
        if (path == null) {
            result.add(current instanceof DynamicObject ? ((DynamicObject) current).getPkValue() : plain(current, lang));
            return;
        }
        if (current == null) {
            result.add("id".equals(path) ? (Object) 0L : null);
            return;
        }
        DynamicObject object = (DynamicObject) current;
        if (object.getDynamicObjectType().getProperties().containsKey(path)) {
            collect(object.get(path), null, lang, result);
            return;
        }
        int dot = path.indexOf('.');
        if (dot < 0) {
            collect(object.get(path), null, lang, result);
            return;
        }
        collect(object.get(path.substring(0, dot)), path.substring(dot + 1), lang, result);
    }

    private static Object plain(Object value, String lang) {
        if (value instanceof ILocaleString) {
            return lang == null ? value.toString() : ((ILocaleString) value).get(lang);
        }
        return value;
    }

    /** Compares two stored or given values: numbers, booleans (1/0), dates and text. */
    public static int compare(Object left, Object right) {
        if (left == null || right == null) {
            return left == right ? 0 : left == null ? -1 : 1;
        }
        if (left instanceof Date || right instanceof Date) {
            return Long.compare(millis(left), millis(right));
        }
        if (left instanceof String && right instanceof String) {
            // Text is compared here with Java's String.compareTo, which is case-sensitive and goes
            // by UTF-16 code units. The platform turns a filter into SQL, so there the database's
            // collation decides the order.
            return ((String) left).compareTo((String) right);
        }
        BigDecimal l = number(left);
        BigDecimal r = number(right);
        if (l != null && r != null) {
            return l.compareTo(r);
        }
        return left.toString().compareTo(right.toString());
    }

    private static BigDecimal number(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value ? BigDecimal.ONE : BigDecimal.ZERO;
        }
        String text = value.toString().trim();
        if ("true".equalsIgnoreCase(text) || "false".equalsIgnoreCase(text)) {
            return "true".equalsIgnoreCase(text) ? BigDecimal.ONE : BigDecimal.ZERO;
        }
        try {
            return new BigDecimal(text);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static long millis(Object value) {
        return (value instanceof Date ? (Date) value : MemoryStore.parseDate(value.toString())).getTime();
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder("(" + property + " " + cp + " " + value + ")");
        for (Object[] nest : nests) {
            text.insert(0, "(").append(" ").append(nest[0]).append(" ").append(nest[1]).append(")");
        }
        return text.toString();
    }
}
