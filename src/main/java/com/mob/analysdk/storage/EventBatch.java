package com.mob.analysdk.storage;

import java.util.ArrayList;

/**
 * One batch of stored events: the row ids of its events and the JSON array text of the events.
 */
public class EventBatch {
	public ArrayList<String> ids = new ArrayList<String>();
	public String data;
}
