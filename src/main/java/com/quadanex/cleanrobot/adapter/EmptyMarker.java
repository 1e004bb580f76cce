/*
 * Declares no members, so implementing it adds only the type.
 */
package com.quadanex.cleanrobot.adapter;

public interface EmptyMarker {}
