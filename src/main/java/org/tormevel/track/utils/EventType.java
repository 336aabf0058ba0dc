/*
 * Lists six event kinds, each carrying an integer code from 1001 through 1006 and a name string,
 * both read through getters.
 */
package org.tormevel.track.utils;

public enum EventType {
	STARTUP(1001, "启动"),
	
	ACTIVATE(1002, "激活"),
	
	PAUSE(1003, "暂停"),
	
	EXIT(1004, "退出"),
	
	CRASH(1005, "异常退出"),
	
	OPERATE_EVENT(1006, "用户操作");
	
	private int type;
	private String name;
	
	private EventType(int type, String name){
		this.type = type;
		this.name = name;
	}
	
	
	public String getName() {
		return name;
	}
	public int getType() {
		return type;
	}
}
