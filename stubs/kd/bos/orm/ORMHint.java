// Stand-in for the host platform's query hints. The store answers multi-language text in the
// current language, so the language hint changes nothing here.
package kd.bos.orm;

import kd.bos.lang.Lang;

public class ORMHint {
    public void setLang(Lang lang) {
        // see the class comment
    }
}
