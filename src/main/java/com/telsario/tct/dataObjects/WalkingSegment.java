package com.telsario.tct.dataObjects;

/**
 * Element of PublicResult; no member of it is read anywhere.
 */
public class WalkingSegment {
}
