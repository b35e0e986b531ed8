// Stand-in for the host platform's data-entity property interface (the platform cannot be had).
package kd.bos.dataentity.metadata;

import kd.bos.dataentity.entity.LocaleString;

public interface IDataEntityProperty {
    String getName();

    /** The name shown to users; the definition files give none, so it is the field name. */
    LocaleString getDisplayName();

    /** The column alias; the definition files give none, so it is the field name. */
    String getAlias();

    Class<?> getPropertyType();
}
