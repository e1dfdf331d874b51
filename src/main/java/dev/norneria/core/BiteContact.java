/*
 * Immutable three-float point used as one bite's contact position.
 */
package dev.norneria.core;

public record BiteContact(float x, float y, float z) {}
