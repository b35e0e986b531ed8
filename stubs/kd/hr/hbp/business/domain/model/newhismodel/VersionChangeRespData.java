// Stand-in for the HR platform's data of a version change; the module reads none of it.
package kd.hr.hbp.business.domain.model.newhismodel;

public class VersionChangeRespData {
}
