// Stand-in for the sibling module's rule-condition match interface, which this module implements.
package kd.wtc.wtbs.business.rulecondition;

import java.util.List;

public interface IRuleConditionMatchService {
    void matchRuleCondition(List<RuleConditionRetrieval> retrievals);
}
