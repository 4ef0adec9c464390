/*
 * An empty class with no fields, constructors or methods.
 */
package com.telsario.tct.fragments.map;

public class StopMarkerItem {
}
