package com.renvivex.open.sdk.serialization;

/**
 * The default serializer named by ParameterPosition's annotations: fastjson, which OpenApiParam
 * and OpenApiResult use.
 */
public class FastjsonSerialization implements Serialization {
}
