package com.jalrino.common.base;

/**
 * Marker for the model (data) layer of an MVP screen.
 */
public interface BaseModel {
}
