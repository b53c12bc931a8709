/*
 * An empty class with no fields or methods, so its instances carry nothing beyond their type.
 */
package com.ralsarex.mobile72.ah.data;

public class ProgressData {
}
