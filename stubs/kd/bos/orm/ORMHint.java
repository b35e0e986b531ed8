// Stand-in for the host platform's query hints: the language in which a query gives its
// multi-language text (none: the current language).
package kd.bos.orm;

import kd.bos.lang.Lang;

public class ORMHint {
    private Lang lang;

    public void setLang(Lang lang) {
        this.lang = lang;
    }

    Lang getLang() {
        return lang;
    }
}
