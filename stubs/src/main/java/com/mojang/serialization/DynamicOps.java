// Stand-in for DataFixerUpper's DynamicOps: how values are built in and read from one format.
package com.mojang.serialization;

import java.util.Map;

public interface DynamicOps<T> {
    T createString(String value);
    T createNumeric(Number value);
    T createMap(Map<T, T> map);
    DataResult<String> getStringValue(T input);
    DataResult<Number> getNumberValue(T input);
    /** The value under a key of a map. */
    DataResult<T> get(T input, String key);
}
