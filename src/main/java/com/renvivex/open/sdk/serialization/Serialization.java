package com.renvivex.open.sdk.serialization;

/**
 * Names the serializer of a request or response body in ParameterPosition's annotations.
 */
public interface Serialization {
}
