// Stand-in for the host platform's data-entity property interface (the platform cannot be had).
package kd.bos.dataentity.metadata;

public interface IDataEntityProperty {
    String getName();

    Class<?> getPropertyType();
}
