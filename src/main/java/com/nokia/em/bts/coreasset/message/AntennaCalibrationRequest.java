package com.nokia.em.bts.coreasset.message;

import com.nokia.em.bts.rp.master.message.BtsMessage;

/**
 * A request that the BTS calibrate an antenna: by an offset and serial data, or by gain and azimuth.
 */
public class AntennaCalibrationRequest extends BtsMessage {

	private final int antennaId;
	private final Float offset;
	private final Byte[] serialData;
	private final float gain;
	private final float azimuth;

	public AntennaCalibrationRequest(int id, int antennaId, Float offset, Byte[] serialData, float gain, float azimuth) {
		super(id);
		this.antennaId = antennaId;
		this.offset = offset;
		this.serialData = serialData;
		this.gain = gain;
		this.azimuth = azimuth;
	}
}
