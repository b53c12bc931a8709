/*
 * Empty abstract base type with no fields or methods of its own.
 */
package com.ralsarex.mobile72.ah.datasource.localcache;

public abstract class AbstractLocalCache {
}
