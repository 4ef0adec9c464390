/*
 * Callback contract: implementers undo their blurred state when unBlur is called.
 */
package com.telsario.tct.interfaces;

public interface IBlurrable
{
    void unBlur();
}
