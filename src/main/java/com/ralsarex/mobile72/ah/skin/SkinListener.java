/*
 * Declares an empty interface for the skin package, with no methods or constants.
 */
package com.ralsarex.mobile72.ah.skin;

public interface SkinListener {
}
