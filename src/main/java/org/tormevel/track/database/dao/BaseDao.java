package org.tormevel.track.database.dao;

import java.util.List;

import org.tormevel.base.BaseApplication;
import org.tormevel.base.database.BaseBean;
import org.tormevel.base.database.DatabaseUtils;

public class BaseDao<T extends BaseBean> {

	/**
	 * One instance shared by every DAO. It is built once, when this class first loads, so the
	 * application must already exist by then.
	 */
	public static final DatabaseUtils mDatabaseUtils = DatabaseUtils.create(BaseApplication.getApplication());

	public Class<T> mClazz;

	/**
	 * Every construction calls setAutoCreateTable(true) again on the shared instance, not once per class.
	 */
	public BaseDao(Class<T> clazz) {
		mClazz = clazz;
		mDatabaseUtils.setAutoCreateTable(true);
	}

	/**
	 * 创建表
	 */
	public void createTable() {
		mDatabaseUtils.createTable(mClazz);
	}

	/**
	 * 根据对象id删除对象
	 * 
	 * @param t
	 *            删除的对象，根据该对象里的ID删除
	 */
	public void delete(T t) {
		mDatabaseUtils.delete(t);
	}

	/**
	 * 删除整张表
	 */
	public void deleteAll() {
		mDatabaseUtils.deleteAll(mClazz);
	}

	/**
	 * 删除多条数据
	 * 
	 * @param list
	 *            根据集合里每个对象ID删除数据库
	 */
	public void deleteAll(List<T> list) {
		mDatabaseUtils.deleteAll(list);
	}

	/**
	 * 查询全部数据
	 * 
	 * @return 查询到的全部结果
	 */
	public List<T> findAll() {
		// Passes null where findByWhere passes its condition.
		return mDatabaseUtils.findAllByWhere(mClazz, null);
	}

	/**
	 * 根据Id值查询数据
	 * 
	 * @param id
	 *            查询对象ID
	 * @return 查询到的对象
	 */
	public T findById(String id) {
		return mDatabaseUtils.findById(mClazz, id);
	}

	/**
	 * 根据where条件查询
	 * 
	 * @param where
	 *            查询条件
	 * @return 查询结果
	 */
	public List<T> findByWhere(String where) {

		return mDatabaseUtils.findAllByWhere(mClazz, where);
	}

	/**
	 * 保存一个对象
	 * 
	 * @param t
	 *            保存的对象
	 */
	public void save(T t) {
		mDatabaseUtils.save(t);
	}

	/**
	 * 保存全部列表数据到数据库
	 * 
	 * @param list
	 *            保存的列表
	 */
	public void saveAll(List<T> list) {
		mDatabaseUtils.saveAll(list);
	}

	/**
	 * 修改数据
	 * 
	 * @param t
	 *            修改的新对象
	 */
	public void update(T t) {
		mDatabaseUtils.update(t, null);
	}

}
