/*
 * Marker annotation kept at runtime and allowed only on types; it has no members, so its presence
 * alone can be checked by reflection.
 */
package org.quarovo.lib.dd.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE })
public @interface YaJeService {

}
