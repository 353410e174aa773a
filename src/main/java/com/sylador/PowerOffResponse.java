/*
 * Empty type returned by power-off calls; it carries no data.
 */
package com.sylador;

public final class PowerOffResponse {
}
