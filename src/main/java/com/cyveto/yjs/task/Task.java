/*
 * Contract for a unit of work run through one no-argument execute call.
 */
package com.cyveto.yjs.task;

public interface Task {
	
	public void execute();
	
}
