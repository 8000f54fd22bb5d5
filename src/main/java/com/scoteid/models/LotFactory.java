/*
 * Creates the Lot object for each new lot break in a reading stream.
 */
package com.scoteid.models;

public interface LotFactory {

	Lot createLot();
}
