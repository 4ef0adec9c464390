/*
 * Callback that receives the outcome of resource loading as a flag.
 */
package com.telsario.tct.interfaces;

public interface IResourcesLoadedComplete
{
    void onResourcesLoadedCompleted(boolean success);
}
