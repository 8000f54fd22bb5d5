package com.scoteid.models;

// Takes each lot from the base factory and fills the fields it left empty from the defaults.
public class AugmentingLotFactory implements LotFactory {

	private final LotFactory base;
	private final Lot defaults;

	public AugmentingLotFactory(LotFactory base, Lot defaults) {
		this.base = base;
		this.defaults = defaults;
	}

	public Lot createLot() {
		Lot lot = base.createLot();
		if (lot.getLocation() == null || lot.getLocation().isEmpty()) {
			lot.setLocation(defaults.getLocation());
		}
		return lot;
	}
}
