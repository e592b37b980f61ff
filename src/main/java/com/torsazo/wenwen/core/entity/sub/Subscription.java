/*
 * Pairs a user id with that user's subscription tasks; uid starts null.
 */
package com.torsazo.wenwen.core.entity.sub;

import java.util.ArrayList;
import java.util.List;

public class Subscription {

	public String uid;
	public List<SubscriptionTask> tasks = new ArrayList<SubscriptionTask>();

}
