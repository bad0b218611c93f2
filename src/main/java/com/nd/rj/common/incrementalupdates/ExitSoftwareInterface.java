/*
 * Single callback through which the implementer exits the software.
 */
package com.nd.rj.common.incrementalupdates;

public interface ExitSoftwareInterface {
    void exitSoftware();
}
