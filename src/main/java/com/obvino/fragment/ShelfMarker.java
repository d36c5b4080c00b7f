/*
 * Marker interface with no members, implemented by BookShelfFragment.
 */
package com.obvino.fragment;

public interface ShelfMarker
{
}
