/*
 * Opaque link reference; Link implements it.
 */
package de.dordavio.obvoto.model;

public interface IHandle {

}
