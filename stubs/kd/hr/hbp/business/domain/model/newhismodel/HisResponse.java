// Stand-in for the HR platform's response of a history-model operation: its code ("200" when done).
package kd.hr.hbp.business.domain.model.newhismodel;

public class HisResponse<T> {
    private final String code;

    public HisResponse(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
