package com.nokia.em.bts.coreasset.message;

import java.util.List;

import com.nokia.em.bts.rp.master.message.BtsMessage;

/**
 * A request that the BTS start (or, with start false, stop) the VSWR monitoring of the devices'
 * antennas: of all of them, or of the one of an index.
 */
public class StartScenarioMessage2 extends BtsMessage {

	private final List<Integer> deviceIds;
	private final boolean start;
	private final int antennaIndex;
	private final DestinationType destination;

	public StartScenarioMessage2(int id, List<Integer> deviceIds, boolean start, DestinationType destination) {
		this(id, deviceIds, start, -1, destination);
	}

	public StartScenarioMessage2(int id, List<Integer> deviceIds, boolean start, int antennaIndex,
			DestinationType destination) {
		super(id);
		this.deviceIds = deviceIds;
		this.start = start;
		this.antennaIndex = antennaIndex;
		this.destination = destination;
	}
}
