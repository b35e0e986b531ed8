/*
 * Converts a context value to BigDecimal for retrieval expressions and raises coded
 * KDBizExceptions when it cannot.
 */
package kd.wtc.wtbd.business.retrieval.service;

import java.math.BigDecimal;

import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.wtc.wtbd.business.retrieval.RetrievalKDStringHelper;
import kd.wtc.wtbs.common.util.third.util.NumberUtils;

public class ContextRetrievalExpUtil {

    protected static BigDecimal parseToBigDecimal(Object obj) throws KDBizException {
        // A null value fails with ERR_CONTEXT_004. A Number, or a string accepted by
        // NumberUtils.isCreatable such as "12.5", is built from its text. Anything else, such as
        // "abc", fails with ERR_CONTEXT_005.
        if (obj == null) {
            throw new KDBizException(new ErrorCode("ERR_CONTEXT_004", RetrievalKDStringHelper.contextValNullErr()));
        } else if (obj instanceof Number) {
            return new BigDecimal(obj.toString());
        } else {
            String objStr = obj.toString();
            if (NumberUtils.isCreatable(objStr)) {
                return new BigDecimal(obj.toString());
            }
        }
        throw new KDBizException(new ErrorCode("ERR_CONTEXT_005", RetrievalKDStringHelper.contextValParseNumberErr()));
    }

}
