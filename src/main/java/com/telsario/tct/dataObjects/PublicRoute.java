package com.telsario.tct.dataObjects;

import java.io.Serializable;

/**
 * Element of PublicRoutes; no member of it is read anywhere.
 */
public class PublicRoute implements Serializable {
}
