/*
 * Keeps an ordered list of ModbusSlave instances and hands each request to the first slave whose
 * ID matches the request's unit ID. Unit ID 0 is a broadcast: every slave processes the request,
 * their results and exceptions are dropped, and the reply is built from the request itself. A
 * request for an ID that no slave has fails with code 0x0A and help ID "S101".
 */
package uk.co.norrotec.modbus;

import java.util.LinkedList;
import java.util.List;

/**
 * Routes a Request to the appropriate slave ID, or returns a response from the
 * request itself for slave ID 0.
 * 
 */
public final class SlaveRouter {

	/** LinkedList of ModbusSlave instances. */
	private final List<ModbusSlave> slaves;

	/**
	 * Create a new slave router.
	 */
	public SlaveRouter() {
		this.slaves = new LinkedList<>();
	}

	/**
	 * Add a new slave to the router.
	 * 
	 * @param slave
	 *            Slave to add.
	 */
	public void addSlave(ModbusSlave slave) {
		this.slaves.add(slave);
	}

	/**
	 * Add a list of slaves to the router.
	 * 
	 * @param newSlaves
	 *            Slaves to add.
	 */
	public void addSlaves(List<ModbusSlave> newSlaves) {
		for (ModbusSlave slave : newSlaves) {
			this.slaves.add(slave);
		}
	}

	/**
	 * Remove an existing slave from the router.
	 * 
	 * @param slave
	 *            Slave to remove.
	 */
	public void removeSlave(ModbusSlave slave) {
		// Removes the first element equal to slave.
		this.slaves.remove(slave);
	}

	/**
	 * Remove all slaves.
	 */
	public void clearSlaves() {
		this.slaves.clear();
	}

	/**
	 * Dispatch a request to the appropriate slave. A request for slave ID 0 is
	 * passed to every slave, ignoring their exceptions.
	 * 
	 * @param req
	 *            Request as a valid Modbus PDU.
	 * @return The response generated.
	 * @throws ModbusException
	 *             if the slave fails, or no slave has the requested ID.
	 */
	public ResponsePdu dispatch(RequestFrame req) throws ModbusException {
		int slaveId = req.getUnitId();

		for (ModbusSlave slave : this.slaves) {

			if (slaveId == 0) {
				try {
					// Broadcast processing carries on past failing slaves, and any response a
					// slave returns is discarded.
					slave.process(req);
				} catch (ModbusException e) {
					// Exceptions from slaves are ignored for slave ID 0
				}

			} else if (slaveId == slave.getSlaveId()) {
				// The first slave with a matching ID handles the request.
				return slave.process(req);
			}
		}

		if (slaveId == 0) {
			return req.createResponse();
		}

		// Also reached with a non-zero ID when the list is empty.
		throw new ModbusException(0x0a, "S101", "No such slave ID");
	}
}
