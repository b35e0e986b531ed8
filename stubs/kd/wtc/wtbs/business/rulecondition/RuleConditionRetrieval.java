// Stand-in for the sibling module's rule-condition match unit: one bill (or one entry row of it)
// of one attendance file on one day, tested against one access rule. The host fills it; the
// match service adds the values and results of the conditions and sets the match result, which
// stays null while nothing was matched.
package kd.wtc.wtbs.business.rulecondition;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.business.daterange.access.AccessDto;
import kd.wtc.wtbs.business.util.ext.LimitConditionExpBundle;

public class RuleConditionRetrieval {
    private boolean needExecuteMatch = true;
    private AccessDto accessDto;
    private final Map<String, Boolean> paramResultMap = new HashMap<>();
    private final Map<String, Object> paramValueMap = new HashMap<>();
    private List<RuleConditionStandardRetrieval> standardRetrievals = new ArrayList<>();
    private Boolean matchResult;
    private String dimensionKey;
    private String billBusType;
    private LimitConditionExpBundle expDataBundle;
    private Object extData;
    private long attPersonId;
    private long attFileBoId;
    private long attFileVId;
    private long employeeId;
    private long personId;
    private long dempempId;
    private Date ownDate;
    private DynamicObject billDy;
    private String entryKey;
    private int index;

    public boolean isNeedExecuteMatch() {
        return needExecuteMatch;
    }

    public void setNeedExecuteMatch(boolean needExecuteMatch) {
        this.needExecuteMatch = needExecuteMatch;
    }

    public AccessDto getAccessDto() {
        return accessDto;
    }

    public void setAccessDto(AccessDto accessDto) {
        this.accessDto = accessDto;
    }

    public Map<String, Boolean> getParamResultMap() {
        return paramResultMap;
    }

    public Map<String, Object> getParamValueMap() {
        return paramValueMap;
    }

    public void addParamResult(String key, Boolean result) {
        paramResultMap.put(key, result);
    }

    public void addParamValue(String key, Object value) {
        paramValueMap.put(key, value);
    }

    public List<RuleConditionStandardRetrieval> getStandardRetrievals() {
        return standardRetrievals;
    }

    public void setStandardRetrievals(List<RuleConditionStandardRetrieval> standardRetrievals) {
        this.standardRetrievals = standardRetrievals;
    }

    public Boolean getMatchResult() {
        return matchResult;
    }

    public void setMatchResult(boolean matchResult) {
        this.matchResult = matchResult;
    }

    public String getDimensionKey() {
        return dimensionKey;
    }

    public void setDimensionKey(String dimensionKey) {
        this.dimensionKey = dimensionKey;
    }

    public String getBillBusType() {
        return billBusType;
    }

    public void setBillBusType(String billBusType) {
        this.billBusType = billBusType;
    }

    public LimitConditionExpBundle getExpDataBundle() {
        return expDataBundle;
    }

    public void setExpDataBundle(LimitConditionExpBundle expDataBundle) {
        this.expDataBundle = expDataBundle;
    }

    public Object getExtData() {
        return extData;
    }

    public void setExtData(Object extData) {
        this.extData = extData;
    }

    public long getAttPersonId() {
        return attPersonId;
    }

    public long getAttFileBoId() {
        return attFileBoId;
    }

    public long getAttFileVId() {
        return attFileVId;
    }

    public long getEmployeeId() {
        return employeeId;
    }

    public long getPersonId() {
        return personId;
    }

    public long getDempempId() {
        return dempempId;
    }

    /** The attendance person, file (business id and version id), employee, person and post of the unit. */
    public void setIds(long attPersonId, long attFileBoId, long attFileVId, long employeeId, long personId, long dempempId) {
        this.attPersonId = attPersonId;
        this.attFileBoId = attFileBoId;
        this.attFileVId = attFileVId;
        this.employeeId = employeeId;
        this.personId = personId;
        this.dempempId = dempempId;
    }

    public Date getOwnDate() {
        return ownDate;
    }

    public void setOwnDate(Date ownDate) {
        this.ownDate = ownDate;
    }

    public DynamicObject getBillDy() {
        return billDy;
    }

    public String getEntryKey() {
        return entryKey;
    }

    public int getIndex() {
        return index;
    }

    /** The bill and the row (entry and index) of it that the unit stands for. */
    public void setBill(DynamicObject billDy, String entryKey, int index) {
        this.billDy = billDy;
        this.entryKey = entryKey;
        this.index = index;
    }
}
