/*
 * Fixes BaseDao's class token to TrackCrashLogBean for every inherited operation.
 */
package org.tormevel.track.database.dao;

import org.tormevel.track.database.bean.TrackCrashLogBean;

public class TrackCrashLogDao extends BaseDao<TrackCrashLogBean> {
	public TrackCrashLogDao() {
		super(TrackCrashLogBean.class);
	}
}
