/* Stand-in for the IM SDK's message-type annotation (local replacement, see README). */
package io.rong.imlib;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a message content class with its type name and storage flags:
 * bit 0 (1) = stored, bit 1 (2) = counted as unread; 3 = both, 0 = neither.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface MessageTag {
    /** Type name, e.g. "RC:TxtMsg". */
    String value();

    int flag();
}
