// Stand-in for the host platform's log factory: messages with {} placeholders go to standard
// error, from the level named by the system property kd.log.level (debug, info, warn; default
// warn) upwards.
package kd.bos.logging;

import java.util.Arrays;
import java.util.List;

public class LogFactory {
    private static final List<String> LEVELS = Arrays.asList("debug", "info", "warn", "error");

    private LogFactory() {
    }

    public static Log getLog(Class<?> type) {
        return new Log() {
            private boolean enabled(String level) {
                return LEVELS.indexOf(level) >= Math.max(0, LEVELS.indexOf(System.getProperty("kd.log.level", "warn")));
            }

            private void log(String level, String message, Object... args) {
                if (!enabled(level)) {
                    return;
                }
                StringBuilder text = new StringBuilder();
                int from = 0;
                int arg = 0;
                for (int at = message.indexOf("{}"); at >= 0 && args != null && arg < args.length; at = message.indexOf("{}", from)) {
                    text.append(message, from, at).append(args[arg++]);
                    from = at + 2;
                }
                text.append(message.substring(from));
                System.err.println("[" + level.toUpperCase() + "] " + type.getSimpleName() + " - " + text);
                if (args != null && args.length > 0 && args[args.length - 1] instanceof Throwable) {
                    ((Throwable) args[args.length - 1]).printStackTrace();
                }
            }

            @Override
            public boolean isDebugEnabled() {
                return enabled("debug");
            }

            @Override
            public boolean isInfoEnabled() {
                return enabled("info");
            }

            @Override
            public void debug(String message, Object... args) {
                log("debug", message, args);
            }

            @Override
            public void info(String message, Object... args) {
                log("info", message, args);
            }

            @Override
            public void warn(String message, Object... args) {
                log("warn", message, args);
            }

            @Override
            public void warn(String message, Throwable throwable) {
                log("warn", message, throwable);
            }

            @Override
            public void error(String message, Throwable throwable) {
                log("error", message, throwable);
            }
        };
    }
}
