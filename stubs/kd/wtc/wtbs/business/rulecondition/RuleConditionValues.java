// Stand-in for the sibling module's marker of objects that carry rule-condition values.
package kd.wtc.wtbs.business.rulecondition;

public interface RuleConditionValues {
}
