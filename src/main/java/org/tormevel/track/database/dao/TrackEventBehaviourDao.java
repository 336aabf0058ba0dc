/*
 * Fixes BaseDao's type parameter and class token to TrackEventBehaviourBean for all inherited
 * calls.
 */
package org.tormevel.track.database.dao;

import org.tormevel.track.database.bean.TrackEventBehaviourBean;

public class TrackEventBehaviourDao extends BaseDao<TrackEventBehaviourBean> {
	public TrackEventBehaviourDao() {
		super(TrackEventBehaviourBean.class);
	}
}
