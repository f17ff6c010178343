// Stand-in for the vendor SDK (not in the repository): receives the warnings a statement raises.
package com.brameto.presto.support;

/**
 * Receives warnings posted while a statement runs; the host supplies it.
 */
public interface IWarningListener
{
    void postWarning(Warning in_warning);
}
