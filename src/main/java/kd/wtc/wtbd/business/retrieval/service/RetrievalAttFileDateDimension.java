/*
 * Holds one attendance dimension: an attendance-file business id plus a date, along with related
 * person, employee and organization-person ids. These are typed accessors over the inherited
 * unicodeValues map, keyed by parameter-enum codes. Setters write into that map and getters read
 * back and cast, so a getter for a long value only works after its setter has run; otherwise
 * unboxing the missing entry fails. The cache key combines only the attendance-file business id
 * and the owning date.
 */
package kd.wtc.wtbd.business.retrieval.service;

import java.util.Date;

import kd.wtc.wtbd.common.enums.retrieval.AffiliationParamsEnum;
import kd.wtc.wtbd.common.enums.retrieval.PersonParamsEnum;
import kd.wtc.wtbs.business.rulecondition.RuleConditionValues;
import kd.wtc.wtbs.common.util.WTCDateUtils;

/**
 * 考勤档案(人员档案id和日期)维度
 *
 */
public class RetrievalAttFileDateDimension extends RetrievalDimension implements RuleConditionValues {

    public void setAttPersonId(long attPersonId){
        this.unicodeValues.put(PersonParamsEnum.PARAM_ATTPEROSN.getCode(), attPersonId);
    }

    public void setAttFileId(long attfileId) {
        this.unicodeValues.put(PersonParamsEnum.PARAM_ATTFILEFID.getCode(), attfileId);
    }

    public void setAttFileBoId(long attfileBoId) {
        this.unicodeValues.put(PersonParamsEnum.PARAM_ATTFILEBOID.getCode(), attfileBoId);
    }

    public void setPersonBoId(long personId) {
        this.unicodeValues.put(PersonParamsEnum.PARAM_PERSON.getCode(), personId);
    }

    public void setEmployeeBoId(long employeeId) {
        this.unicodeValues.put(PersonParamsEnum.PARAM_EMPLOYEE.getCode(), employeeId);
    }

    public void setDepempBoId(long dempempId) {
        this.unicodeValues.put(PersonParamsEnum.PARAM_ORGPERSON.getCode(), dempempId);
    }

    public void setOwnDate(Date ownDate) {
        // The date is normalized by WTCDateUtils.getZeroDate before it is stored, so getOwnDate
        // and the cache key see the normalized value, not the one passed in.
        Date date = WTCDateUtils.getZeroDate(ownDate);
        this.unicodeValues.put(AffiliationParamsEnum.PARAM_AFFILIATION.getCode(), date);
    }

    public long getAttFileId() {
        return (long) this.unicodeValues.get(PersonParamsEnum.PARAM_ATTFILEFID.getCode());
    }

    public long getAttFileBoId() {
        return (long) this.unicodeValues.get(PersonParamsEnum.PARAM_ATTFILEBOID.getCode());
    }

    public long getPersonBoId() {
        return (long) this.unicodeValues.get(PersonParamsEnum.PARAM_PERSON.getCode());
    }

    public long getEmployeeBoId() {
        return (long) this.unicodeValues.get(PersonParamsEnum.PARAM_EMPLOYEE.getCode());
    }

    public long getDepempBoId() {
        return (long) this.unicodeValues.get(PersonParamsEnum.PARAM_ORGPERSON.getCode());
    }

    public Date getOwnDate() {
        return (Date) this.unicodeValues.get(AffiliationParamsEnum.PARAM_AFFILIATION.getCode());
    }

    public long getAttPersonId() {
        return (long) this.unicodeValues.get(PersonParamsEnum.PARAM_ATTPEROSN.getCode());
    }

    @Override
    protected String cacheKey() {
        // Two dimensions with the same attendance-file business id and normalized date share a
        // key, for example "1001-" followed by the Date's toString text. The other ids play no
        // part in it.
        return this.getAttFileBoId()+"-"+this.getOwnDate();
    }
}
