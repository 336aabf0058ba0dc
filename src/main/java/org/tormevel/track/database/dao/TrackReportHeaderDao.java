/*
 * Fixes BaseDao's type parameter and class token to TrackReportHeaderBean for all inherited calls.
 */
package org.tormevel.track.database.dao;

import org.tormevel.track.database.bean.TrackReportHeaderBean;

public class TrackReportHeaderDao extends BaseDao<TrackReportHeaderBean> {
	public TrackReportHeaderDao() {
		super(TrackReportHeaderBean.class);
	}
}
