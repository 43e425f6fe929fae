/*
 * Wraps android.util.Log under a fixed tag, adds a bracketed prefix to each message, and formats
 * arguments only when some are given. The constructor finds the lowest loggable level once, and
 * verbose calls check it; error calls always log.
 */
package app.robots;

import android.util.Log;

import java.util.Locale;

public final class TaggedLogger {
    public final int level;
    public final String tag;
    public final String prefix;

    public TaggedLogger(String tag, String... tags) {
        String prefix;
        int size = tags.length;
        // No extra tags gives an empty prefix; tags "a","b" give "[a,b] ".
        if (size == 0) {
            prefix = "";
        } else {
            StringBuilder builder = new StringBuilder();
            builder.append('[');
            for (int i = 0; i < size; i++) {
                String next = tags[i];
                // A comma is added only once something follows the bracket, so an empty first tag
                // leaves no comma before the second.
                if (builder.length() > 1) {
                    builder.append(",");
                }
                builder.append(next);
            }
            prefix = builder.append("] ").toString();
        }
        this.prefix = prefix;
        this.tag = tag;
        // Tags longer than 23 characters make the constructor throw IllegalArgumentException.
        if (tag.length() <= 23) {
            int level = 2;
            // Scans Android levels 2 (VERBOSE) to 7 (ASSERT) for the lowest loggable one; if none
            // is loggable, level ends at 8.
            while (level <= 7 && !Log.isLoggable(this.tag, level)) {
                level++;
            }
            this.level = level;
            return;
        }
        throw new IllegalArgumentException(
                String.format("tag \"%s\" is longer than the %d character maximum", tag, 23));
    }

    public void logErrorWithCause(String format, Exception cause, Object... args) {
        Log.e(tag, formatMessage(format, args), cause);
    }

    public void logError(String format, Object... args) {
        Log.e(tag, formatMessage(format, args));
    }

    public String formatMessage(String format, Object... args) {
        // With no args the format is used as given, so a literal % is not parsed; Locale.US fixes
        // number formatting.
        String message = args.length > 0 ? String.format(Locale.US, format, args) : format;
        return prefix.concat(message);
    }

    public void logVerbose(String format, Object... args) {
        // Verbose output is sent only when the tag was loggable at level 2.
        if (level <= 2) {
            Log.v(tag, formatMessage(format, args));
        }
    }

    /**
     * This constructor takes level, tag and prefix as given, with no length check or level scan.
     */
    public TaggedLogger(int level, String tag, String prefix) {
        this.level = level;
        this.tag = tag;
        this.prefix = prefix;
    }
}
