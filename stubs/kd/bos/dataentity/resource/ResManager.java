// Stand-in for the host platform's resource manager: the text in the code is the text shown,
// with {0}, {1}, ... replaced by the arguments.
package kd.bos.dataentity.resource;

import java.text.MessageFormat;

public class ResManager {
    private ResManager() {
    }

    /**
     * Here resId and project are ignored and the text in the code is always the text shown; the
     * platform looks the text up by resId for the user's language.
     */
    public static String loadKDString(String text, String resId, String project, Object... args) {
        return args == null || args.length == 0 ? text : MessageFormat.format(text, args);
    }
}
