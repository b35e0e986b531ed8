// Stand-in for the SDK's extension point of custom limit conditions on bills.
package kd.sdk.wtc.wtbs.business.limitcond;

public interface OnLimitConditionExpPlugin {
    /** Decides the condition of the event through OnLimitConditionEvent.setResult; by default it holds. */
    default void onLimitConditionEvent(OnLimitConditionEvent event) {
    }
}
