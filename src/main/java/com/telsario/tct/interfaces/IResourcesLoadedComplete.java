package com.telsario.tct.interfaces;

public interface IResourcesLoadedComplete
{
    void onResourcesLoadedCompeted(boolean success);
}
