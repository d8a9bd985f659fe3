package com.nokia.em.bts.coreasset.message;

import org.w3c.dom.Node;

import com.nokia.em.bts.rp.master.message.MasterMessage;

/**
 * The build-time switches of the message parsers, and the BTS's reply that reports the state of a build.
 */
public class BuildFlags extends MasterMessage {

	public static boolean enabled;
	public static boolean flowFlag;
	public static boolean debug;

	public BuildFlags(int id, Node node) {
		super(id);
	}
}
