/*
 * Declares no methods; GlobalView only stores and clears an instance.
 */
package com.dorrorix.animation;

public interface MapDataParseListener {
}
