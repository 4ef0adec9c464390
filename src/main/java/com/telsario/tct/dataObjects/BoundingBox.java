package com.telsario.tct.dataObjects;

import java.io.Serializable;

/**
 * Held by PrivateRoute and PublicDisplayMapRoute; no member of it is read anywhere.
 */
public class BoundingBox implements Serializable {
}
