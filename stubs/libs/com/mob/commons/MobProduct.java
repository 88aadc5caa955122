/*
 * Stand-in for the SDK maker's MobProduct (its own library): what a product tells the maker's
 * common services about itself.
 */
package com.mob.commons;

public interface MobProduct {

	String getProductTag();

	int getSdkver();
}
