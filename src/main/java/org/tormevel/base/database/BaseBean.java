/*
 * Base data holder exposing a public string id to subclasses.
 */
package org.tormevel.base.database;

public class BaseBean {
    public String id;
}
