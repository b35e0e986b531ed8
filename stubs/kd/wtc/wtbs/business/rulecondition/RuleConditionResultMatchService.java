// Stand-in for the sibling module's evaluation of rule conditions: the match function of each
// parameter type compares a retrieved value with the condition's operator and value and puts the
// outcome under the condition's name; the access rule's expression ("( T01 and ( T02 or T03 ) )",
// and before or) then combines those outcomes. A condition without an outcome counts as false.
package kd.wtc.wtbs.business.rulecondition;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.business.daterange.access.ConditionDto;

public class RuleConditionResultMatchService {
    private RuleConditionResultMatchService() {
    }

    /** The match function of "string", "dynamicObject", "number" and "boolean" parameters; null for other types. */
    public static ThreeFunction<ConditionDto, Object, Map<String, Boolean>> getParamMatchFunc(String paramType) {
        if (!Arrays.asList("string", "dynamicObject", "number", "boolean").contains(paramType)) {
            return null;
        }
        boolean numeric = "number".equals(paramType);
        return (condition, value, results) -> results.put(condition.getName(), match(condition, plain(value), numeric));
    }

    private static String plain(Object value) {
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? "1" : "0";
        }
        return value == null ? null : value.toString();
    }

    private static boolean match(ConditionDto condition, String value, boolean numeric) {
        String operator = condition.getOperators();
        List<String> expected = new ArrayList<>();
        for (String one : String.valueOf(condition.getValue()).split(",")) {
            expected.add("true".equalsIgnoreCase(one.trim()) ? "1" : "false".equalsIgnoreCase(one.trim()) ? "0" : one.trim());
        }
        if ("!=".equals(operator) || "not in".equals(operator)) {
            return value == null || expected.stream().noneMatch(one -> compare(value, one, numeric) == 0);
        }
        if (value == null) {
            return false;
        }
        if ("==".equals(operator) || "in".equals(operator)) {
            return expected.stream().anyMatch(one -> compare(value, one, numeric) == 0);
        }
        int compared = compare(value, expected.get(0), numeric);
        switch (operator) {
            case ">":
                return compared > 0;
            case ">=":
                return compared >= 0;
            case "<":
                return compared < 0;
            case "<=":
                return compared <= 0;
            default:
                return false;
        }
    }

    private static int compare(String value, String expected, boolean numeric) {
        return numeric ? new BigDecimal(value).compareTo(new BigDecimal(expected)) : value.compareTo(expected);
    }

    /** The expression over the outcomes; a blank expression asks that every outcome be true. */
    public static boolean getMatchResult(String conditionExpressStr, Map<String, Boolean> matchResultMap) {
        if (conditionExpressStr == null || conditionExpressStr.trim().isEmpty()) {
            return matchResultMap.values().stream().allMatch(Boolean.TRUE::equals);
        }
        String[] tokens = conditionExpressStr.replace("(", " ( ").replace(")", " ) ").trim().split("\\s+");
        int[] position = {0};
        boolean result = or(tokens, position, matchResultMap);
        if (position[0] != tokens.length) {
            throw new IllegalArgumentException("Unexpected " + tokens[position[0]] + " in " + conditionExpressStr);
        }
        return result;
    }

    private static boolean or(String[] tokens, int[] position, Map<String, Boolean> results) {
        boolean result = and(tokens, position, results);
        while (position[0] < tokens.length && "or".equalsIgnoreCase(tokens[position[0]])) {
            position[0]++;
            result = and(tokens, position, results) | result;
        }
        return result;
    }

    private static boolean and(String[] tokens, int[] position, Map<String, Boolean> results) {
        boolean result = operand(tokens, position, results);
        while (position[0] < tokens.length && "and".equalsIgnoreCase(tokens[position[0]])) {
            position[0]++;
            result = operand(tokens, position, results) & result;
        }
        return result;
    }

    private static boolean operand(String[] tokens, int[] position, Map<String, Boolean> results) {
        String token = tokens[position[0]++];
        if (!"(".equals(token)) {
            return Boolean.TRUE.equals(results.get(token));
        }
        boolean result = or(tokens, position, results);
        if (position[0] >= tokens.length || !")".equals(tokens[position[0]++])) {
            throw new IllegalArgumentException("Missing ) in " + String.join(" ", tokens));
        }
        return result;
    }
}
