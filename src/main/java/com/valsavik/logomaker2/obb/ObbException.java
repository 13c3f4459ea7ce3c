/*
 * Checked exception that carries only a message, thrown when the expansion archive has no manifest
 * entry.
 */
package com.valsavik.logomaker2.obb;

public class ObbException extends Exception
{
    public ObbException(String message)
    {
        super(message);
    }
}
